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
 * Displays and plays audio.
 */
public class Audioplayer_1592590857_663deccee6 extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{

    /**
     * Intent extra flag; when true, onCreate leaves autoPlayFirst false, so opening the activity
     * only shows the current track instead of starting the first one.
     */
    private final static String EXTRA_FROM_NOTIFICATION = "fromNotification";

    // Index of the track to play automatically.
    private final static String EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";

    private static boolean initialFlag = true;
    /**
     * One checker held statically and shared by every instance of this activity; isParentReachable
     * asks it about the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Background color of the music controls.
     */
    private int swatchColor;

    /**
     * Passed to AppLabels.getLabel to build the fallback "listening to" text used by both share
     * actions when no track text can be built.
     */
    int sourceId = -1;
    /**
     * Both fields carry a ringtone request across the permission dialog, the system settings
     * screen and the permission callback; -1 means nothing is pending, and every finishing or
     * refusing path resets both together.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;

    /**
     * True if the playlist has to be expanded by the playlist manager.
     */
    private boolean playlistExpandable;

    /**
     * True if the first track should play once the service is bound.
     */
    private boolean autoPlayFirst;

    /**
     * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingInstance;

    /**
     * Starts as STREAM and is replaced from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static checker, passing this activity and the fixed "material"
        // key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // The parent class names come from a string-array resource, so they can be changed without
        // touching this code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1592590857_663deccee6_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * A single Toast is created lazily by showToast and reused, so each new message replaces the
     * text of the same toast.
     */
    private Toast toast = null;

    /**
     * Color of the player controls and text.
     */
    private int primaryColor = -536870913;

    /**
     * Color of the shuffle and repeat indicators when they are off.
     */
    private int secondaryColor = -536870913;

    /**
     * serviceBound becomes true only in onServiceConnected; serviceStarting is set as soon as a
     * bind is requested, so onStart does not issue a second bindService while the first is still
     * connecting.
     */
    private boolean serviceBound = false;
    /**
     * Reset to false in onStop after unbinding, which lets the next onStart bind again.
     */
    private boolean serviceStarting = false;

    /**
     * Whether the context menu offers setting a track as ringtone.
     */
    private boolean ringtoneEnabled = false;

    /**
     * Whether the context menu offers setting a track as notification sound.
     */
    private boolean notificationEnabled = false;
    /**
     * Whether the context menu offers setting a track as alarm sound.
     */
    private boolean alarmEnabled = false;
    /**
     * Whether the context menu offers sharing a track.
     */
    private boolean shareEnabled = false;
    /**
     * Whether the options menu shows the share item.
     */
    private boolean shareMenuEnabled = false;

    /**
     * The three receivers are non-null only between onStart and onStop; the null checks in onStart
     * keep each from being registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Taken from the binder in onServiceConnected and cleared in onDestroy; every use checks it
     * for null because the connection may not have completed yet.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * Holds the return value of bindService from onStart, so true means the bind was accepted even
     * before onServiceConnected has run.
     */
    private boolean cacheBound;
    /**
     * Each tick flips the current-time label between visible and invisible, so the elapsed time
     * blinks; it is started when playback of this playlist is paused and stopped through
     * stopBlink.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // The label may not have been looked up yet; the toggle is skipped until
            // setTimeCurrent has found it.
            if (timeCurrentView != null) {
                if (blinkState) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                // Flipped after each tick, so visibility alternates on every call.
                blinkState = !blinkState;
            }
        }
    });
    private boolean blinkState = false;
    /**
     * Created while the activity is constructed on the main thread, so its posts run on the user
     * interface thread even when onTrackInfoReady is called from elsewhere.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Polls the service once a second while it is playing, moving the seek bar and the
     * current-time label; it stops rescheduling itself as soon as the service is no longer
     * playing, or when onStop has cleared seekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar == null) {
                return;
            }
            // getPosition returns -1 when no position is known; that case shows 0:00 instead of a
            // formatted time.
            int pos = audioService.getPosition();
            if (pos != -1) {
                seekBar.setProgress(pos);
                setTimeCurrent(TimeFormatter.format(pos));
            }
            else {
                seekBar.setProgress(pos);
                setTimeCurrent("0:00");
            }
            // Rescheduling only while playing ends the loop by itself on pause or stop;
            // refreshSeekBar starts it again.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };
    /**
     * Runs once the audio service binding completes: it stores the service, refreshes the
     * controls, reconciles the local playlist with the service's, performs any pending auto-play
     * and refreshes the shuffle and repeat indicators.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is expected to be this app's ServiceBinder; its serviceRef yields the
            // service instance, which can be null, so later steps check it again.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Called before the playlist is reconciled, so controls reflect the service as it was
            // when connected.
            refreshSeekBar();
            if (audioService != null) {
                // When the service is paused on this same playlist, blinking resumes after the
                // activity comes back.
                if (isPlayingPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }

            if (playlist != null) {
                if (audioService != null) {
                    Playlist plist = audioService.getPlaylist();
                    if (plist != null && plist.size() != 0) {
                        // The service already holds the same playlist, so the activity adopts the
                        // service's instance, keeping the service's current index and track states
                        // in the list.
                        if (playlist.isSamePlaylist(plist)) {
                            playlist = plist;
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);
                            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(plist);
                            }
                        }
                    } else {
                        // The service has no playlist or an empty one, so it receives the local
                        // playlist and starts the next track from position zero.
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                    }

                    // Compared after the exchange above, so isSame is true when either branch made
                    // both sides hold the same playlist.
                    boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Auto-play may start only when the service is stopped, or paused on a
                    // different playlist. Example: the service is paused on this playlist, so
                    // canAutoPlay is false and the paused track is not restarted.
                    boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !isSame);
                    // An explicit track index from the intent wins over auto-playing the first
                    // track; both are cleared afterwards so a later reconnect does not start
                    // playback again.
                    if (autoPlayIndex >= 0) {
                        if (canAutoPlay) {
                            playTrack(autoPlayIndex);
                        }
                        autoPlayIndex = -1;
                        autoPlayFirst = false;
                    } else if (autoPlayFirst) {
                        if (canAutoPlay) {
                            playTrack(0);
                        }
                        autoPlayFirst = false;
                    }
                }
            }
            // The indicators are only refreshed here, once the controls are inflated and the
            // service is known.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };
    /**
     * Binding to the cache service sets the current cache file and starts loading this activity's
     * cache file; on disconnect the metadata loader reference is dropped.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // The two calls run in this order on every connection; both file names are fixed
            // strings.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_663deccee6_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag and the loader are cleared here; audioCacheService itself is cleared
            // in onStop.
            cacheBound = false;
            trackInfoLoader = null;
        }
    };
    /**
     * The list shown by the adapter; it is replaced when the playlist manager delivers a loaded or
     * expanded list, or by the service's own instance in onServiceConnected.
     */
    private Playlist playlist;
    /**
     * The index of the track that will start playing when binding to service is complete.
     * If there was no autoplay intent, this is set to -1.
     */
    private int autoPlayIndex = -1;
    /**
     * Layout manager of the track list.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * The track list.
     */
    protected RecyclerView recyclerView;
    /**
     * Non-null only while the options menu includes the refresh item, which onCreateOptionsMenu
     * keeps only when needRefreshAction is true.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that the refresh action view should be expanded once the options menu exists;
     * saved in the instance state so a pending expansion survives recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; set for expandable playlists in onCreate and
     * saved in the instance state.
     */
    private boolean needRefreshAction;
    /**
     * Text last shown in the track title view.
     */
    private String statusText;
    /**
     * Views are looked up lazily by their setters; trackTitleView and seekBar are cleared in
     * onStop and playTrack so they are looked up again.
     */
    private TextView trackTitleView;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The track info dialog content; filled by onTrackInfoReady, read by onPrepareDialog and saved
     * in onSaveInstanceState so the dialog can be rebuilt after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the info text, saved only while the dialog shows and restored by a
     * post in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The running track info lookup; cancelled when the progress dialog is cancelled or the
     * activity is destroyed, and cleared when a result arrives.
     */
    TrackInfoTask metadataTask;
    /**
     * The track whose info was requested; set before showing the progress dialog, read by
     * onPrepareDialog to start the lookup, and saved so a lookup in progress starts again after
     * recreation.
     */
    AudioItem pendingTrack;
    /**
     * Compared by isNewBadHtml: a live stream whose uri equals this value is not looked up and
     * gets an empty result instead; restored from and saved to the instance state.
     */
    volatile String lastBadHtml;

    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GET_TRACK_INFO_DIALOG = 3;

    /**
     * These three values double as permission request codes, so onRequestPermissionsResult can map
     * the code straight back to the ringtone type.
     */
    private static final int RINGTONE_TYPE_RINGTONE = 1;
    private static final int RINGTONE_TYPE_NOTIFICATION = 2;
    private static final int RINGTONE_TYPE_ALARM = 3;

    /**
     * Request code for the system write-settings screen, distinct from the ringtone codes 1 to 3
     * so onActivityResult can tell it apart.
     */
    private static final int WRITE_SETTINGS = 50;

    /**
     * Inflated in onCreateDialog and kept so onPrepareDialog can fill it and onSaveInstanceState
     * can read its scroll offset.
     */
    private View trackInfoView;
    private MetadataTask trackInfoLoader;

    /**
     * Task that brings the cache states of the playlist's tracks up to date.
     */
    private CacheSyncTask syncTask;

    /**
     * Every receiver in this activity is registered with and unregistered from this local manager.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Builds the controls and list, restores saved dialog and refresh state, reads the auto-play
     * extras, and then obtains the playlist either directly or through the playlist manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_663deccee6_activity_title);

        // The controls layout is inflated into a stub; if inflation yields nothing the stub is
        // hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated view keeps the id set in its own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // The play and pause buttons are stored because updatePlayPause swaps their visibility
        // later.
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
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }
        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }

        // The recycler view is used without a null check here and in several later methods, so the
        // layout must contain it.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // True when the info dialog was showing or a lookup was pending; it decides below whether
        // the saved playlist may be up to a day old.
        boolean trackInfoOpenOrPending = false;
        if (savedInstanceState != null) {
            // onCreateDialog and onPrepareDialog later rebuild the info dialog from this flag and
            // the restored fields.
            trackInfoOpenOrPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoOpenOrPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A restored pending track means a lookup was interrupted, which also counts as track
            // info pending.
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                trackInfoOpenOrPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The last status text is shown at once, before the service reconnects and
            // refreshSeekBar updates it.
            statusText = savedInstanceState.getString("StatusText");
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
            // The auto-play index is read only on a fresh start, so a rotation with the same
            // intent does not start the track again.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra(EXTRA_AUTO_PLAY_TRACK, -1) : -1;
            fromNotification = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        }
        // fromNotification == true tells us that we were called to just play the current track.
        autoPlayFirst = savedInstanceState == null && !fromNotification;
        // When the manager is not already busy, decide here how to get the playlist; otherwise the
        // manager's broadcast will deliver it.
        if (Audioplayer_1592590857_663deccee6_PlaylistManager.isLoadingOrExpanding(this) == false) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_663deccee6_track_types, R.array.Audioplayer_1592590857_663deccee6_track_files);
            if (playlistExpandable) {
                // Load the saved playlist; it may be at most a day old unless track info is being shown.
                needRefreshAction = true;
                // 86400000 ms is 24 × 60 × 60 × 1000, one day; 0 is passed instead while the info
                // dialog is open or pending.
                long maxAge = (!showingTrackInfo && !trackInfoOpenOrPending) ? 86400000L : 0L;
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays,
                // using the same id as expandPlaylist.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_663deccee6/playlist_61";
                Playlist.PlaylistExpander builder = expander.addTracks(this,
                        R.array.Audioplayer_1592590857_663deccee6_track_files,
                        R.array.Audioplayer_1592590857_663deccee6_track_titles,
                        R.array.Audioplayer_1592590857_663deccee6_track_descriptions,
                        R.array.Audioplayer_1592590857_663deccee6_track_types);
                // Shuffle and repeat come from getShuffleMode and getRepeatMode, which read the
                // saved preferences first.
                builder.loadMode = Playlist.LoadMode.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.creatorId = getClass().getName();
                playlist = builder.build();
                // The playlist exists now, so the adapter can be set up without waiting for a
                // broadcast.
                setupAdapter();
            }
        } else {
            // Only on a fresh start are the flags recomputed; after recreation the restored values
            // are kept.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_663deccee6_track_types, R.array.Audioplayer_1592590857_663deccee6_track_files);
            }
            // Just update our UI and let the Receiver set up the adapter.
            if (Audioplayer_1592590857_663deccee6_PlaylistManager.isExpanding(this)) {
                // Expands the refresh action view while the manager is still expanding, or
                // remembers to do so when the menu is created.
                updateRefreshAction();
            }
        }

        // Let the volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout bannerContainer = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, bannerContainer);

        // The current display rotation is recorded in lastRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyColors to take the primary color from the toolbar theme.
        applyColors(-1);
    }

    /**
     * Tints the controls: play, pause, previous, next and the three text views take the primary
     * color, while the shuffle and repeat buttons take the secondary color until the indicator
     * methods recolor them for an active mode.
     */
    private void applyColors(int color)
    {
        // Set the icon tint to the correct color.
        if (color == -1) {
            // If no toolbar theme is found, primaryColor keeps its previous value, which at first
            // is the field's initial value.
            int themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeId));
            }
        }
        else {
            primaryColor = color;
        }
        // secondaryColor starts equal to primaryColor and is replaced by a theme-derived value
        // only when a toolbar theme exists.
        secondaryColor = primaryColor;
        int themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeId), primaryColor);
        }
        // Each view is looked up and tinted only if present, so a controls layout lacking any of
        // them still works.
        ImageView playSwatch = (ImageView) findViewById(R.id.play);
        if (playSwatch != null) {
            playSwatch.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseSwatch = (ImageView) findViewById(R.id.pause);
        if (pauseSwatch != null) {
            pauseSwatch.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleSwatch = (TextView) findViewById(R.id.track_title);
        if (titleSwatch != null) {
            titleSwatch.setTextColor(primaryColor);
        }
        TextView timeCurSwatch = (TextView) findViewById(R.id.time_current);
        if (timeCurSwatch != null) {
            timeCurSwatch.setTextColor(primaryColor);
        }
        ImageView prevSwatch = (ImageView) findViewById(R.id.prev);
        if (prevSwatch != null) {
            prevSwatch.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextSwatch = (ImageView) findViewById(R.id.next);
        if (nextSwatch != null) {
            nextSwatch.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        // The shuffle and repeat tints set here are overwritten by updateShuffleIndicator and
        // updateRepeatIndicator when those run.
        ImageView shuffleSwatch = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleSwatch != null) {
            shuffleSwatch.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatSwatch = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatSwatch != null) {
            repeatSwatch.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotSwatch = (TextView) findViewById(R.id.time_total);
        if (timeTotSwatch != null) {
            timeTotSwatch.setTextColor(primaryColor);
        }
    }

    /**
     * When the {@code swatchTone} is other than the default value,
     * a swatch for the user's chosen toolbar color is ready.
     *
     * {@inheritDoc}
     */
    @Override
    protected void onToolbarSwatchReady(int swatchTone, int color) {
        // A swatchTone of -1 leaves the controls' background unchanged, but the colors are still
        // applied with the given color.
        if (swatchTone != -1) {
            swatchColor = swatchTone;
            LinearLayout styledBackdrop = (LinearLayout) findViewById(R.id.music_controls);
            if (styledBackdrop != null) {
                styledBackdrop.setBackgroundColor(swatchColor);
            }
        }
        applyColors(color);
    }

    /**
     * Returns the analytics event name of this activity.
     */
    private static String getEventName()
    {
        // Lowercases "Audio" and appends "_event", so the result is always "audio_event".
        StringBuilder sb = new StringBuilder("Audio");
        return sb.toString().toLowerCase() + "_event";
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Read on every start, so a change in preferences takes effect when the activity returns.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds only when neither bound nor already binding; BIND_AUTO_CREATE creates the service
        // if it is not running, and the result arrives in audioServiceConnection.
        if (!serviceBound) {
            if (!serviceStarting) {
                serviceStarting = true;
                Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
                // Player type 0 is the fixed value this activity puts into every start and play
                // intent.
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!cacheBound) {
            // cacheBound is set from the bind result right away, so a failed bind leaves it false
            // and is retried on the next start.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The receiver is listed for state, now-playing text, position, track and error broadcasts
        // from the audio service; each registration here is undone in onStop.
        if (audioServiceReceiver == null) {
            // Setup and register broadcast receiver.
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
        // Listens for the ringtone service's success and error broadcasts.
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        // Listens for the playlist manager's loaded, not loaded, saved, expanded and error
        // broadcasts, which PlaylistManagerReceiver handles.
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_663deccee6.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_663deccee6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_663deccee6.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_663deccee6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_663deccee6.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // We may in fact be connected to the service already.
        refreshSeekBar();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists are refreshed on restart; a built-in playlist stays as
        // onCreate left it.
        if (playlistExpandable) {
            AdManager.refresh();
            // The manager's stored status picks the step: EXPANDED runs the expansion again, and
            // SAVED reloads the saved file if it is under a day old; other statuses do nothing.
            PlaylistStatus status = Audioplayer_1592590857_663deccee6_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                // Load a saved playlist that is less than a day old.
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onPause()
    {
        // The scroll position and playback state are written to preferences on every pause, so
        // they survive even if onStop never runs.
        super.onPause();
        saveListState();
        // Cleared here; only onRetainCustomNonConfigurationInstance sets it again.
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout bannerContainer = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, bannerContainer);
    }

    /**
     * Overridden with an empty body that does not call super.
     */
    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The playlist is saved only when the manager is neither saving nor expanding, so the save
        // does not run alongside another manager job.
        if (playlistExpandable) {
            if (Audioplayer_1592590857_663deccee6_PlaylistManager.isSavingOrExpanding(this) == false) {
                savePlaylistState();
            }
        }
        // A running cache sync is cancelled; its doInBackground checks isCancelled between items
        // and onPostExecute skips the redraw.
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        // Unbinding resets both flags, so the next onStart binds again from scratch.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        // The cache service reference is dropped along with the binding, so later code falls back
        // to sending intents to the cache service.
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

        // The views are looked up again when the activity comes back.
        trackTitleView = null;
        // With seekBar null, a progressUpdater that is already posted returns without
        // rescheduling, which ends the once-a-second loop.
        seekBar = null;
        // Collapses the refresh action view and drops any pending request to expand it.
        hideRefreshAction();
    }

    @Override
    public void onDestroy()
    {
        // A running lookup is cancelled so it is not left working for a destroyed activity.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrack = null;
        // The service reference is dropped so nothing touches it after destruction.
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that a configuration change is retaining state; the base class still supplies the
        // retained object.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The pending track is stored only when a lookup is running, so after restore a null value
        // means nothing was pending.
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // If showing track info, we store the scroll position of its text.
        if (showingTrackInfo) {
            // The scroll offset is taken from the live dialog view only while the info dialog is
            // showing.
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // These keys must match the ones read in onCreate, or the flags come back false after
        // recreation.
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Call StartService with ACTION_EXPAND.
     */
    private void expandPlaylist()
    {
        // Starts the playlist manager's expand action: the manager is seeded with a playlist
        // carrying the id and modes, told which resource arrays and file to use, and asked to save
        // after expanding; the result comes back as a PLAYLIST_EXPANDED or ERROR broadcast.
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_663deccee6.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1592590857_663deccee6_PlaylistManager.class);
        // Only id, load mode, modes and creator are set; no tracks are added here, since the
        // manager builds them from the arrays named in the extras.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_663deccee6/playlist_61";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = getClass().getName();
        Audioplayer_1592590857_663deccee6_PlaylistManager.setPlaylist(expander.build());
        // The four arrays are passed as resource ids, not contents.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_663deccee6_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_663deccee6_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_663deccee6_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_663deccee6_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_663deccee6_playlist.json");

        // With this flag the manager writes the expanded playlist to the same file name that
        // loadPlaylist later reads.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Expands the refresh action view until the expanded or error broadcast arrives.
        updateRefreshAction();
    }

    /**
     * Sets up the adapter for the track list.
     */
    private void setupAdapter()
    {
        // Creates the adapter once and afterwards only swaps in the current playlist, then
        // restores the scroll position and, if the service is bound, performs any pending
        // auto-play.
        if (recyclerView == null) {
            return;
        }
        // The adapter gets this activity as its item click and context menu listener.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1592590857_663deccee6)
            );
        }
        else {
            PlaylistAdapter adapter;
            // The playlist may have been reloaded, so hand it to the adapter again.
            adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scrolls to the first visible row stored by saveListState.
        restoreListScroll();

        if (playlist == null) {
            return;
        }
        // Without a bound service the auto-play request stays pending until onServiceConnected
        // handles it.
        if (audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else if (autoPlayFirst) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {
                    playTrack(0);
                }
            }
            // autoPlayFirst is cleared whenever the service is bound, even when the list was
            // already playing.
            autoPlayFirst = false;
        }
    }

    @Override
    public final void onItemClick(int position)
    {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_663deccee6");
    }

    private void playTrack(int position)
    {
        // The local selection moves first, so the list shows the chosen row even if the service is
        // not bound yet.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The track is taken from the adapter; a null adapter or track stops here, before the
        // service is touched.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem track = (adapter != null) ? adapter.getItem(position) : null;
        if (track == null) {
            return;
        }
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            // Plays a single track, send the track index as one of the extras.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            // The service receives the whole playlist plus the chosen index, so next and previous
            // work within this list.
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the title view makes refreshSeekBar look it up again and set the title from
            // the service.
            trackTitleView = null;
            // If the service is not bound, the same intent binds it; otherwise the controls are
            // refreshed straight away.
            if (serviceBound == false) {
                serviceStarting = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                refreshSeekBar();
            }
        }
    }

    private SharedPreferences getPrefs()
    {
        // A named preferences file for the shuffle and repeat modes, separate from the
        // per-activity preferences used for list state.
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", MODE_PRIVATE);
    }

    private void setRepeatMode(final Playlist.RepeatMode mode, final String msg)
    {
        // The mode is applied to the service, the local playlist and the indicator before it is
        // stored, so all three agree.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so the next getSavedRepeatMode sees the new mode.
                editor.commit();
            }
        }
        // Menu items pass null and show no toast; the indicator button passes a message.
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private void setShuffleMode(final Playlist.ShuffleMode mode, final String msg)
    {
        // Shuffling reorders the local playlist immediately; switching to SEQUENTIAL only sets the
        // mode and does not restore the order.
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service's playlist gets the same mode; with no service or no service playlist this
        // part is skipped.
        Playlist plist = (audioService != null) ? audioService.getPlaylist() : null;
        if (plist != null) {
            plist.shuffleMode = mode;
            // Shuffle the service's playlist unless it shares the order of the local playlist.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if ((playlist != null) ? !plist.hasSameOrder(playlist) : true) {
                    plist.shuffle();
                }
            }
        }
        // The indicator is updated before the mode is stored, then the mode is committed under
        // PLAYLIST_MODE.
        updateShuffleIndicator(mode);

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

    private Playlist.RepeatMode getRepeatMode()
    {
        // Whenever preferences exist a mode comes back, defaulting to OFF, so the fallback chain
        // runs only when no preferences object is returned.
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            // Without a saved mode, look at the playlist or the service.
            if (playlist != null) {
                mode = playlist.repeatMode;
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * 
     * @return The shuffle mode that should be used for playlists.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        // Same order as getRepeatMode: saved value first, then playlist, then service, then
        // SEQUENTIAL.
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            // Without a saved mode, look at the playlist or the service.
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private Playlist.RepeatMode getSavedRepeatMode()
    {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
            // constant name.
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Defaults to SEQUENTIAL when nothing was saved; valueOf throws if the stored name is
            // not a ShuffleMode constant.
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    private void restoreListScroll()
    {
        // Reads the index from the activity's own preferences, defaulting to the first row.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListState()
    {
        if (layoutManager == null) {
            return;
        }
        // The first fully visible row is stored; NO_POSITION, as with an empty list or no fully
        // visible row, becomes 0.
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == RecyclerView.NO_POSITION) {
            index = 0;
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                if (playlist != null) {
                    // The player state name and current index are stored only when a playlist
                    // exists.
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * @param menu
     *            The main menu to inflate
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // With sharing enabled the share item is always shown as an action with the share icon;
        // otherwise it is removed.
        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only when needed; a refresh requested before the menu existed
        // is started now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                updateRefreshAction();
            }
        } else {
            // Clearing the field keeps updateRefreshAction and hideRefreshAction from touching a
            // removed item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuItem;
        SubMenu subMenu;
        // Check the radio buttons that match the current modes.
        menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                // Any shuffle mode other than SEQUENTIAL checks the "on" radio item.
                int targetModeId = R.id.shuffle_mode_on;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    targetModeId = R.id.shuffle_mode_off;
                }
                menuItem = subMenu.findItem(targetModeId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                // OFF is the fallback, so a mode not listed in the switch checks the "off" item.
                int targetModeId = R.id.repeat_mode_off;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        targetModeId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        targetModeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        targetModeId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                menuItem = subMenu.findItem(targetModeId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            // This item always shows the "no current track" message.
            case R.id.goto_current_track:
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }

            case R.id.refresh:
            {
                // The scroll position is saved before the expand starts, so the list can return to
                // it when the new playlist is set.
                saveListState();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_663deccee6");

                handled = true;
                break;
            }
            
            case R.id.stop:
            {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            
            // The two shuffle items leave handled false, so the item is also passed to the
            // superclass.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
                
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            // The repeat items act only when a playlist exists; otherwise they fall through to the
            // superclass.
            case R.id.repeat_mode_off:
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
            
            // Builds the share text from the service's current track, else from the selected
            // track, else from the app label.
            case R.id.share:
            {
                String now = "";
                // The now-playing text is used only when non-empty and not the "no track" string;
                // for a stream the uri is appended after a space.
                if (audioService != null && audioService.hasTrack()) {
                    // Share the currently playing track.
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        now = getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem track = audioService.getCurrentItem();
                    if (track != null) {
                        if (track.isStream()) {
                            if (now.length() > 0) {
                                now += " ";
                            }
                            now += track.uri;
                        }
                    }
                }
                else {
                    // Without a service track, the selected row of the local playlist supplies the
                    // text through getListeningText.
                    if (playlist != null) {
                        int pos = playlist.getCurrentIndex();
                        if (pos != -1) {
                            // Use the selected track as the now playing.
                            AudioItem track = playlist.getCurrentItem();
                            now = getListeningText(track);
                        }
                    }
                }
                // An empty text falls back to "listening to" with the app label.
                if (now.length() == 0) {
                    now = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, now);
                startActivity(intent);

                handled = true;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    private boolean isPlayingPlaylist()
    {
        // True only when the service is bound and holds the same playlist as this activity; it
        // gates every control update that reflects playback.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * @param menu
     *            The context menu that is being built
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position)
    {
        // The item id of every entry is the row position and the group id picks the action: 6
        // info, 1 ringtone, 2 notification, 3 alarm, 4 share.
        if (playlist == null) {
            return;
        }
        // An invalid position leaves the menu empty.
        if (playlist.isValidIndex(position) == false) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            // The info entry is offered only when the row has an item.
            menu.setHeaderTitle(item.title);
            menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
        }
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry needs both the flag and a device that reports a phone.
        if (ringtoneEnabled && hasTelephony()) {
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

    /**
     * @param item
     *            The item that was clicked in the context menu
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id carries the row position set in onCreateContextMenu; -1 is treated as not
        // ours and passed to the superclass.
        int id = item.getItemId();
        int pos = id;

        if (pos == -1) {
            return super.onContextItemSelected(item);
        }

        AudioItem track = null;

        Intent share;
        // id is reassigned to the group id here, so the nested switch in the default branch also
        // sees the group.
        switch (id = item.getGroupId())
        {
            // Groups 1 to 3 set a sound: when system settings are already writable they go
            // straight to the storage permission step, otherwise they first send the user to the
            // write-settings screen.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        ensureWritePermission(RINGTONE_TYPE_RINGTONE, pos);
                    }
                    else {
                        ensureWriteSettings(RINGTONE_TYPE_RINGTONE, pos);
                    }
                }
                break;
            
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        ensureWritePermission(RINGTONE_TYPE_NOTIFICATION, pos);
                    }
                    else {
                        ensureWriteSettings(RINGTONE_TYPE_NOTIFICATION, pos);
                    }
                }
                break;

            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        ensureWritePermission(RINGTONE_TYPE_ALARM, pos);
                    }
                    else {
                        ensureWriteSettings(RINGTONE_TYPE_ALARM, pos);
                    }
                }
                break;

            // Builds "listening to" text for the row's track and opens a plain-text send chooser;
            // a missing playlist or item shows an error instead.
            case 4:
                if (shareEnabled) {
                    if (playlist != null) {
                        track = playlist.getItem(pos);
                        if (track != null) {
                            String message = getListeningText(track);
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                            }
                            share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            share = null;
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        share = null;
                    }
                    if (share != null) {
                        startActivity(share);
                    }
                }
                break;

            default:
                // The remaining group ids are handled here; an unknown one is passed to the
                // superclass.
                switch (id) {
                    // The row's track becomes the pending track, and showing the progress dialog
                    // makes onPrepareDialog start the lookup.
                    case 6:
                        if (playlist != null) {
                            track = playlist.getItem(pos);
                            if (track != null) {
                                pendingTrack = track;
                                showDialog(GET_TRACK_INFO_DIALOG);
                            }
                        }
                        break;

                    // Downloads a downloadable, non-live track and has it played afterwards: a
                    // PLAY intent for the audio service is wrapped in a PendingIntent and given to
                    // the cache service.
                    case 11:
                        if (playlist != null) {
                            track = playlist.getItem(pos);
                            if (track != null) {
                                // Only for downloadable items.
                                if (track.isDownloadable()) {
                                    // Not for a live stream.
                                    if (!track.type.isLive()) {
                                        // Separate request codes from RequestCodes.next keep the
                                        // PLAY and LOAD PendingIntents distinct.
                                        int requestId = RequestCodes.next();

                                        Playlist plist = playlist;
                                        String title = track.title;
                                        // Plays the track once it has been downloaded.
                                        Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", pos);
                                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                                        if (plist != null) {
                                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", plist.id);
                                        }
                                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_663deccee6_PlaylistManager.getActionPrefix());
                                        if (title != null && !title.isEmpty()) {
                                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                                        }
                                        // A pending intent that loads the saved playlist file
                                        // travels with the play intent.
                                        Intent loadIntent = Audioplayer_1592590857_663deccee6_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_663deccee6_playlist.json");
                                        // The load intent is wrapped in its own PendingIntent with
                                        // flag 0.
                                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                        PendingIntent pendingIntent = PendingIntent.getService(this, requestId, intent, 0);
                                        if (pendingIntent != null) {
                                            // With the cache service bound the download is
                                            // enqueued directly; otherwise a DOWNLOAD intent with
                                            // AUTOPLAY true carries the same PendingIntent.
                                            if(audioCacheService != null) {
                                                audioCacheService.enqueueDownload(track.uri, false, true, pendingIntent);
                                            }
                                            else {
                                                // Sent with the application context so it does not
                                                // depend on this activity.
                                                intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingIntent);
                                                startService(intent);
                                            }
                                            getEventName();
                                            getActivityTitleForAnalytics();
                                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_663deccee6");
                                        }
                                        else {
                                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                        break;

                    // Downloads the track without playing it; the unbound fallback sends AUTOPLAY
                    // false.
                    case 12:
                        if (playlist != null) {
                            track = playlist.getItem(pos);
                            if (track != null) {
                                // Only for downloadable items.
                                if (track.isDownloadable()) {
                                    // Not for a live stream.
                                    if (!track.type.isLive()) {
                                        // Same conditions as the download-and-play case:
                                        // downloadable and not live.
                                        if (audioCacheService != null) {
                                            audioCacheService.download(track.uri);
                                        }
                                        else {
                                            Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                            startService(intent);
                                        }
                                    }
                                }
                            }
                        }
                        break;

                    // Cancelling needs the bound cache service; there is no intent fallback.
                    case 13:
                        if (playlist != null && audioCacheService != null) {
                            track = playlist.getItem(pos);
                            if (track != null) {
                                audioCacheService.cancelDownload(track.uri);
                            }
                        }
                        break;

                    // Groups 14 and 15 both play the row through playTrack and log the same event.
                    case 14:
                        playTrack(pos);

                        getEventName();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_663deccee6");

                        break;

                    case 15:
                        playTrack(pos);

                        getEventName();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_663deccee6");

                        break;

                    // Pause the given track if it is the current one.
                    case 16:
                        // Pause and stop act only when the service holds this playlist and the row
                        // is its current track.
                        if (audioService != null && playlist != null) {
                            boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
                            // A row that is not current is left alone, so pausing another row
                            // cannot stop playback.
                            if (isPlayingList && playlist.isCurrentIndex(pos)) {
                                audioService.startPosition = 0;
                                audioService.setKeepPosition(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                        break;

                    // Stop the given track if it is the current one.
                    case 17:
                        if (audioService != null && playlist != null) {
                            boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
                            if (isPlayingList && playlist.isCurrentIndex(pos)) {
                                audioService.startPosition = 0;
                                audioService.setKeepPosition(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                        break;

                    // Restarts the row from the beginning: the current track is sought to 0 and
                    // its stored progress reset; any other row has only its stored progress reset.
                    case 18:
                        if (audioService != null && playlist != null) {
                            boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
                            boolean dirty = false;
                            if (isPlayingList && playlist.isCurrentIndex(pos)) {
                                audioService.startPosition = 0;
                                audioService.setKeepPosition(false);
                                // Continue from zero milliseconds.
                                audioService.seekTo(0);
                                // Stored progress can be reset only while the cache service is
                                // bound.
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(pos), 0);
                                }
                                dirty = true;
                            }
                            else if (audioCacheService != null) {
                                // A row that is not current needs no seek; only its stored
                                // progress goes back to zero.
                                audioCacheService.setProgress(playlist.getUri(pos), 0);
                                dirty = true;
                            }
                            // Rows are redrawn only when something changed.
                            if (dirty) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;

                    // Delete the cached file of the given track.
                    case 19:
                        if (playlist != null) {
                            track = playlist.getItem(pos);
                            if (track != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.deleteCached(track.uri);
                                }
                                else {
                                    Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                                    startService(intent);
                                }
                            }
                        }
                        break;

                    // An unknown group returns the superclass result directly, skipping the final
                    // return.
                    default:
                        return super.onContextItemSelected(item);
                }
                break;
        }
        // Each group handled above returns true, including those whose feature flag was off.
        return true;
    }

    /**
     * Asks for the WRITE_EXTERNAL_STORAGE permission on Android 6.0 and later.
     * @param type The desired ringtone type.
     * @param pos The position of the current item.
     */
    private void ensureWritePermission(final int type, final int pos) {
        // The request is stored first so the dialog and the permission callback can finish it
        // later.
        pendingRingtoneType = type;
        pendingItemIndex = pos;
        // WRITE_EXTERNAL_STORAGE is checked; only when it is granted does the sound get set
        // immediately.
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown, the dialog asks first and OK sends the system
            // request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is the ringtone type, 1 to 3, which
                                        // onRequestPermissionsResult maps back.
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_663deccee6.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // User decided not to grant the permission.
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
            else {
                // Without a rationale the system request goes out directly, again with the type as
                // request code.
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
            }
        }
        else {
            // Maps the local type to the RingtoneManager type; for example 2 becomes
            // TYPE_NOTIFICATION.
            switch (type) {
                case RINGTONE_TYPE_RINGTONE:
                    setRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                    break;

                case RINGTONE_TYPE_NOTIFICATION:
                    setRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case RINGTONE_TYPE_ALARM:
                    setRingtone(pos, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }
            // The request is finished, so the pending values are cleared.
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument;
     * cancelling calls the separate cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        // The dialog is created and shown at once and not kept in a field.
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The request code is the ringtone type passed when requesting; a granted first result
        // sets the sound for the stored row.
        switch (requestCode) {
            case RINGTONE_TYPE_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case RINGTONE_TYPE_NOTIFICATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case RINGTONE_TYPE_ALARM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                // Any other request code goes to the superclass, but the pending ringtone values
                // below are still cleared.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The pending values are cleared for every request code.
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    private void ensureWriteSettings(final int type, final int pos)
    {
        // The request is kept so onActivityResult can continue it after the settings screen
        // closes.
        pendingRingtoneType = type;
        pendingItemIndex = pos;

        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Opens the system screen that lets this package write settings;
                                // the result returns with request code WRITE_SETTINGS.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                                // startActivityForResult is called on the activity, since this
                                // runs inside the listener.
                                Audioplayer_1592590857_663deccee6.this.startActivityForResult(intent, WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // User decided not to enable the setting.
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

    private boolean canWriteSettings()
    {
        boolean canWrite = true;
        // Below Android 6.0 (API 23) no check is needed and writing is assumed allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    private void onTrackInfoReady(final AudioItem item, final LoadResult result)
    {
        // The task and pending track are cleared before posting, so a recreation at this point
        // does not start the lookup again.
        metadataTask = null;
        pendingTrack = null;
        if (uiHandler == null) {
            return;
        }
        // Post to the user interface thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is removed, not just dismissed, so onCreateDialog builds a
                // fresh one next time.
                Audioplayer_1592590857_663deccee6.this.removeDialog(GET_TRACK_INFO_DIALOG);
                // A null result, or the very object returned by LoadResult.empty() compared by
                // reference, gives a title-only dialog with no status section.
                if (result == null || result == LoadResult.empty()) {
                    trackInfoTitle = item.title;
                    trackInfoShoutcast = "";
                } else {
                    // Sections are joined with the platform line separator.
                    String ls = System.getProperty("line.separator");
                    // A non-empty song title from the result goes below the item title after a
                    // blank line.
                    if (result.getSongTitle().length() > 0) {
                        trackInfoTitle = item.title + ls + ls + result.getSongTitle();
                    } else {
                        trackInfoTitle = item.title;
                    }
                    int resId;
                    int status = result.status;
                    // Any non-zero status counts as online and zero as offline.
                    if (status != 0) {
                        resId = R.string.metadata_status_online;
                    } else {
                        resId = R.string.metadata_status_offline;
                    }
                    // The status line is followed by listener, peak, maximum and bitrate lines,
                    // each formatted from the result's numbers.
                    trackInfoShoutcast = getString(resId) + ls
                            + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + ls
                            + getString(R.string.metadata_peak_listeners, result.peakListeners) + ls
                            + getString(R.string.metadata_max_listeners, result.maxListeners) + ls
                            + getString(R.string.metadata_bitrate, result.bitrate);
                }
                // Artist, album and year are always emptied, so onPrepareDialog hides those
                // sections.
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = item.description;

                // A new dialog starts at the top of its text.
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(TRACK_INFO_DIALOG);
                isNewBadHtml(item.uri);
            }
        });
    }

    private boolean isNewBadHtml(String html)
    {
        // True for any non-null uri that differs from lastBadHtml; with lastBadHtml null, every
        // non-null uri counts as new.
        return html != null && !html.equals(lastBadHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case TRACK_INFO_DIALOG:
            {
                // The view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // OK and cancel both clear the flag, so the dialog is not rebuilt
                                // after a rotation.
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
            }

            case GET_TRACK_INFO_DIALOG:
            {
                // An indeterminate progress dialog shown while the lookup runs.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the task, drops the pending track and removes the
                        // dialog, but only while a task is running.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrack = null;
                            Audioplayer_1592590857_663deccee6.this.removeDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                });
                break;
            }

            default:
                // Other ids are built by the superclass.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Runs before every show of a managed dialog, so it fills the views from the current
        // fields and starts the lookup for the progress dialog.
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
        case TRACK_INFO_DIALOG:
            // The info dialog is filled only while it should be showing and its view exists.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView trackInfoTitleView;
                TextView trackInfoArtistView;
                TextView trackInfoAlbumView;
                TextView trackInfoYearView;
                TextView trackInfoShoutcastView;
                TextView trackInfoDescriptionView;

                // Title of the track.
                trackInfoTitleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (trackInfoTitleView != null)
                {
                    // An empty or missing title shows the "track has no title" text.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        trackInfoTitleView.setText(trackInfoTitle);
                    }
                    else
                    {
                        // Could not load or track had no title.
                        trackInfoTitleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Artist of the track.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                // Each section has a heading, a divider line and a text view; all three are shown
                // only when the field is non-empty and hidden otherwise.
                View line = trackInfoView.findViewById(R.id.artist_line);
                trackInfoArtistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // The same show-or-hide pattern repeats for album, year, status and description.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);

                    if (trackInfoArtistView != null)
                    {
                        trackInfoArtistView.setText(trackInfoArtist);
                        trackInfoArtistView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);

                    if (trackInfoArtistView != null)
                    {
                        trackInfoArtistView.setVisibility(View.GONE);
                    }
                }

                // Album of the track.
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                trackInfoAlbumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);

                    if (trackInfoAlbumView != null)
                    {
                        trackInfoAlbumView.setText(trackInfoAlbum);
                        trackInfoAlbumView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);

                    if (trackInfoAlbumView != null)
                    {
                        trackInfoAlbumView.setVisibility(View.GONE);
                    }
                }

                // Year of the track.
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                trackInfoYearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);

                    if (trackInfoYearView != null)
                    {
                        trackInfoYearView.setText(trackInfoYear);
                        trackInfoYearView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);

                    if (trackInfoYearView != null)
                    {
                        trackInfoYearView.setVisibility(View.GONE);
                    }
                }

                // Shoutcast info of the track.
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                trackInfoShoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);

                    if (trackInfoShoutcastView != null)
                    {
                        trackInfoShoutcastView.setText(trackInfoShoutcast);
                        trackInfoShoutcastView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);

                    if (trackInfoShoutcastView != null)
                    {
                        trackInfoShoutcastView.setVisibility(View.GONE);
                    }
                }

                // Description of the track.
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                trackInfoDescriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    
                    if (trackInfoDescriptionView != null)
                    {
                        trackInfoDescriptionView.setText(trackInfoDescription);
                        trackInfoDescriptionView.setVisibility(View.VISIBLE);
                        // Restore the saved scroll position.
                        final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so it runs after the text has been laid out.
                        if (scroll != null) {
                            // The field is read when the post runs, so it uses the restored
                            // offset.
                            scroll.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroll.scrollTo(0, Audioplayer_1592590857_663deccee6.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);

                    if (trackInfoDescriptionView != null)
                    {
                        trackInfoDescriptionView.setVisibility(View.GONE);
                    }
                }
            }
            break;

        case GET_TRACK_INFO_DIALOG:
        {
            // The lookup is chosen by track kind: live streams, assets and other uris each have
            // their own task.
            final AudioItem item = pendingTrack;
            if (item != null) {
                // A live stream is looked up only if its uri differs from lastBadHtml; otherwise
                // an empty result opens a title-only dialog.
                if (item.type.isLive()) {
                    // StreamInfoTask2 handles live streams, with onTrackInfoReady as its callback.
                    if (isNewBadHtml(item.uri)) {
                        pendingTrack = item;
                        StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult result) {
                                onTrackInfoReady(item, result);
                            }
                        };
                        StreamInfoTask2 task = new StreamInfoTask2(callback);
                        metadataTask = task;
                        task.execute(item.uri);
                    }
                    else {
                        // Called directly, which removes the progress dialog and opens the info
                        // dialog.
                        onTrackInfoReady(item, LoadResult.empty());
                    }
                }
                else {
                    // Non-live tracks keep the pending track set while the task runs.
                    pendingTrack = item;
                    StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
                        @Override
                        public void onResult(LoadResult result) {
                            onTrackInfoReady(item, result);
                        }
                    };
                    // Asset tracks are opened from the APK's assets, while other tracks go to
                    // StreamInfoTask by uri.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        metadataTask = task;
                        try {
                            String path = item.uri;
                            // When the playlist has a non-empty folder it prefixes the path; for
                            // example folder "music" and uri "a.mp3" give "music/a.mp3".
                            String dir = playlist != null ? playlist.folder : null;
                            if (dir != null && !"".equals(dir)) {
                                path = dir + "/" + path;
                            }
                            // openFd throws IOException if the asset is missing or cannot be
                            // opened as a file descriptor.
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            task.execute(afd);
                        } catch (IOException e) {
                            // On failure the lookup is abandoned and an empty result is posted, so
                            // the user still gets a title-only dialog.
                            e.printStackTrace();
                            metadataTask = null;
                            pendingTrack = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onTrackInfoReady(item, LoadResult.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        // Non-asset, non-live tracks are read from their uri by StreamInfoTask.
                        StreamInfoTask task = new StreamInfoTask(callback);
                        metadataTask = task;
                        task.execute(item.uri);
                    }
                }
            }
            else {
                // Nothing is pending, as after a restore with no lookup running, so the progress
                // dialog is removed.
                if (uiHandler != null) {
                    // Post to the user interface thread to make sure dialog dismissed properly.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(GET_TRACK_INFO_DIALOG);
                        }
                    });
                }
            }
            break;
        }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // After the settings screen closes: if writing is now allowed and a request is still
        // pending, it continues to the storage permission step; otherwise the request is dropped.
        switch (requestCode) {
            case WRITE_SETTINGS:
                if (canWriteSettings()) {
                    // Both values must still be set; a request already cleared by a dialog is not
                    // resumed.
                    if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                        ensureWritePermission(pendingRingtoneType, pendingItemIndex);
                    }
                }
                else {
                    // Writing is still not allowed, so the pending request is discarded.
                    pendingRingtoneType = -1;
                    pendingItemIndex = -1;
                }
                break;
            default:
                break;
        }
        // The superclass sees every result, including WRITE_SETTINGS.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false only if the device reports that it has no phone.
     */
    private boolean hasTelephony()
    {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE returns false.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Sets the ringtone to the given type.
     *
     * @param pos
     *            Zero based position of the item being pointed at.
     * @param type
     *            RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM
     */
    private void setRingtone(int pos, int type)
    {
        // Checks run in order: mounted storage, a playlist, a valid item, not a live stream, and a
        // phone for the ringtone type; each failure shows a toast naming the sound type and stops.
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        String folder = playlist != null ? playlist.folder : null;
        // An invalid position gives a null item and the "could not get item" message.
        AudioItem item = (playlist.isValidIndex(pos)) ? playlist.getItem(pos) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLive()) {
            // We cannot set the ringtone to a live stream.
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        // Notification and alarm sounds are allowed without a phone; only the ringtone type needs
        // one.
        if (hasTelephony() == false && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        // The work is done by SetRingtoneService, which receives the item, the playlist folder and
        // the RingtoneManager type; its result comes back as a broadcast to SetRingtoneReceiver.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", folder);
        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }            

    private String getTypeName(int type)
    {
        String name = null;
        // Only the three RingtoneManager types have names; the callers shown here always pass one
        // of them.
        switch (type)
        {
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
                // Any other type throws IllegalArgumentException with the value in the message.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /* Checks if external storage is mounted */
    private static boolean isExternalStorageMounted()
    {
        // Only MEDIA_MOUNTED passes; read-only storage reports MEDIA_MOUNTED_READ_ONLY and counts
        // as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private String getListeningText(AudioItem item)
    {
        // A null item yields the "listening to" text with an empty name.
        String text = "";
        // Construct the message about what the user is listening to.
        if (item != null)
        {
            // With an empty title the uri is used instead, returned without album, artist or year.
            text = item.title;
            if (text == null || text.length() <= 0)
            {
                // An empty or null uri becomes the empty string.
                text = item.uri;
                if (text != null && text.length() > 0)
                    text = item.uri;
                else
                    text = "";
                return getString(R.string.listening_to, text);
            }
            String album = item.album;
            String artist = item.artist;
            String year = item.year;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            // Album, artist and year are added in brackets, comma-separated, skipping empty ones;
            // for example title "Song", artist "Band", year "1999" and no album give "Song (Band,
            // 1999)".
            if (hasAlbum || hasArtist || hasYear)
            {
                text += " (";
                if (hasAlbum)
                {
                    text += album;
                    if (hasArtist)
                        text += ", " + artist;
                    if (hasYear)
                        text += ", " + year;
                }
                else if (hasArtist)
                {
                    text += artist;
                    if (hasYear)
                        text += ", " + year;
                }
                else if (hasYear)
                {
                    text += year;
                }
                text += ")";
            }
            // For a stream, the uri follows after a space.
            if (item.isStream())
            {
                if (text.length() > 0)
                    text += " ";
                text += item.uri;
            }
        }
        // The built text is wrapped in the "listening to" format string.
        return getString(R.string.listening_to, text);
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches on the clicked view's id: play, pause and stop go to the service; previous
        // and next go to the service when it holds this playlist and move the local selection
        // otherwise; the indicator buttons cycle the modes.
        if (view == null) {
            return;
        }
        int id = view.getId();
        // Play hands the local playlist to the service and starts its current index, or 0 when
        // there is no playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Unlike playTrack, setKeepPosition is not called here.
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                startService(intent);

                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_663deccee6");

            }
        }
        else if (id == R.id.pause) {
            // Pauses the current track.
            if (audioService != null) {
                // Pause does nothing until the service is bound.
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == R.id.prev) {
            // When the service holds this playlist it moves the track; the broadcasts then update
            // the controls.
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else {
                // Otherwise only the local selection moves and the rows are redrawn, without
                // starting playback.
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.next) {
            // Same as previous; next is given the MANUAL reason.
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode mode = getRepeatMode();
            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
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

                default:
                    break;
            }
        }
    }

    private void updateRefreshAction()
    {
        // Expands the refresh item's action view if the menu exists; otherwise sets
        // startProgressWhenReady so onCreateOptionsMenu does it.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else {
            // Handle when the options menu gets created later.
            startProgressWhenReady = true;
        }
    }

    private void hideRefreshAction()
    {
        // Collapsing works only on an existing item, but the pending flag is cleared either way.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // Clearing the flag keeps a later onCreateOptionsMenu from expanding the action view
        // again.
        startProgressWhenReady = false;
    }

    private void refreshSeekBar()
    {
        // Looked up again on every call, because onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Without a service, or when the service holds another playlist, the controls reset to
            // a disabled, empty state showing "no track".
            if (audioService == null || isPlayingPlaylist() == false) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPause(false);
                setTimeCurrent("0:00");
                setTimeTotal("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                // Reflect changes in the items in the current View.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            seekBar.setEnabled(true);
            // With no current track in the service only the progress is reset.
            if (audioService.hasTrack()) {
                // The seek bar's range is the track duration, so progress and seekTo share the
                // same units.
                seekBar.setMax(audioService.getDuration());
                // The title is replaced only when the view is not cached or the status is empty or
                // "no track", so a status already shown is kept.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();

                // A position of -1 shows 0 and 0:00.
                if (pos != -1 )
                {
                    seekBar.setProgress(pos);
                    setTimeCurrent(TimeFormatter.format(pos));
                }
                else
                {
                    seekBar.setProgress(0);
                    setTimeCurrent("0:00");
                }
                int dur = audioService.getDuration();
                // A duration of -1 shows 0:00 as the total.
                if (dur != -1 )
                {
                    setTimeTotal(TimeFormatter.format(dur));
                }
                else
                {
                    setTimeTotal("0:00");
                }
                // Starts the once-a-second progress loop while playing.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else {
                seekBar.setProgress(0);
            }
            // A new listener is set on each refresh; user drags seek the service only when it
            // holds this playlist, but always update the time label.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
            
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Changes made by code, such as setProgress from the updater, have fromUser
                    // false and are ignored.
                    if (fromUser && audioService != null) {
                        if (isPlayingPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setTimeCurrent(TimeFormatter.format(progress));
                    }
                }
            });
            // Play or pause is chosen from the service's playing state.
            updatePlayPause(audioService.isPlaying());
        }
    }

    private void loadPlaylist(long maxAgeMillis)
    {
        // Asks the playlist manager to load the saved file; it answers with PLAYLIST_LOADED, or
        // with PLAYLIST_NOT_LOADED, which makes the receiver expand instead.
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_663deccee6.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_663deccee6_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_663deccee6_playlist.json");
        // The maximum age in milliseconds is passed to the manager.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }  

    private void savePlaylistState()
    {
        // Write the playlist to a file.
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_663deccee6.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_663deccee6_PlaylistManager.class);
        // Uses the same file name that loadPlaylist reads and expandPlaylist saves to.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_663deccee6_playlist.json");
        // The manager writes the playlist placed in its static slot, so the slot is filled before
        // the intent starts.
        Audioplayer_1592590857_663deccee6_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    private void updatePlayPause(boolean playing)
    {
        // The pause button shows only while the service plays this playlist; in every other case
        // play shows, and exactly one of the two is visible.
        boolean showPause = playing && isPlayingPlaylist();

        // Both buttons are looked up lazily if onCreate did not find them.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the shuffle image and color filter on the shuffle indicator button.
     * @param mode The shuffle mode to show.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode)
    {
        ImageButton shuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            // SEQUENTIAL and any unknown mode show the shuffle icon in the secondary color.
            switch (mode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                // SHUFFLE only changes the tint to the primary color and keeps the icon already
                // set.
                case SHUFFLE:
                    shuffle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode mode)
    {
        ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            // OFF and any unknown mode use the secondary color; ONE_TRACK and ALL_TRACKS use the
            // primary color.
            switch (mode) {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    // ONE_TRACK swaps in the repeat-one icon.
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    // The next setColorFilter replaces this filter, so the primary color is what
                    // is shown.
                    repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Creates or reuses a toast.
     * 
     * @param statusMsg The toast message.
     */
    private void showToast(String statusMsg)
    {
        // Empty messages are ignored.
        if (statusMsg == null || statusMsg.length() == 0) {
            return;
        }
        // The toast is created once with empty text and reused afterwards.
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(statusMsg);
            toast.show();
        }
    }

    private void setTimeTotal(String formatted)
    {
        // Looked up once and kept; unlike the title view it is not cleared in onStop.
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(formatted);
        }
    }

    private void setTimeCurrent(String formatted)
    {
        // This view is also the one the blink timer toggles.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(formatted);
        }
    }

    private void setTrackTitle(String title)
    {
        // This is the status text, not necessarily the track title.
        statusText = title;

        // statusText is stored even when the view is missing, so later comparisons still see the
        // last value.
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    private void stopBlink()
    {
        // Acts only when the label exists.
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            // The label is forced visible, so a blink stopped in its hidden phase does not leave
            // the time hidden.
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true if the cached file with the given name exists.
     */
    private boolean isCachedFileAvailable(String fileName)
    {
        // True only when the cache service is bound, the name is non-empty and the file at the
        // path it reports exists.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Hands the given playlist to the service, keeping the service's current track selected.
     */
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Copies the service's current track and state onto a new playlist, then hands that list
        // to the service; a service with no playlist just receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // Callers assign the new list to playlist first, so this compares the service's
                // list with the new instance; if it is the same object, no index mapping is
                // needed.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // A service playing a different playlist is left alone and nothing is handed
                    // over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Get the index of the current audio item for both playlists.
                    int curIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is used only if its item matches the service's current
                    // track; otherwise the track is found in the new list by item, then by uri.
                    if (curIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(curIndex), audioService.getCurrentItem())) {
                        AudioItem curItem = audioService.getCurrentItem();
                        if (curItem != null) {
                            curIndex = newPlaylist.indexOf(curItem);
                            if (curIndex == -1) {
                                curIndex = newPlaylist.indexOfUri(curItem.uri);
                            }
                        } else {
                            curIndex = -1;
                        }
                    }
                    // If no valid index was found, for example the track is absent from the new
                    // list, the new list keeps its own index. Example: the service's track sits at
                    // index 3 of the old list and at 5 of the new one, so the new list is set to
                    // 5.
                    if (newPlaylist.isValidIndex(curIndex)) {
                        newPlaylist.setCurrentIndex(curIndex);
                    }
                }
                // The service's playback state is copied so the new list reports it correctly.
                newPlaylist.playerState = audioService.getState();
            }
            // The new list always replaces the service's playlist, and the next track starts from
            // position zero.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * The last rotation of the device display.
     */
    private int lastRotation = -1;

    /**
     * Turns audio service broadcasts into control updates; each broadcast is ignored unless the
     * service holds this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The check comes first, so broadcasts about another playlist never change these
            // controls.
            if (!isPlayingPlaylist()) {
                // The screen only changes if we are playing the current playlist.
                return;
            }

            // Detect whether the audio service state changed.
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                // The state name must match a PlaybackState constant; valueOf throws for an
                // unknown or missing name.
                String stateStr = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
                switch (state) {
                    // Preparing shows the service's text, switches to the pause button, stops
                    // blinking and resets progress to 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPause(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        break;

                    // Playing runs a full refresh, which also restarts the progress loop.
                    case Playing:
                        refreshSeekBar();
                        updatePlayPause(true);
                        stopBlink();
                        break;

                    // Paused shows the play button and starts blinking the elapsed time.
                    case Paused:
                        updatePlayPause(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;

                    // Stopped resets progress and buttons; the seek bar is looked up again if
                    // onStop cleared it.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeCurrent("0:00");
                        updatePlayPause(false);
                        stopBlink();
                        // The title is blanked unless it already shows "no track".
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }
                // Reflect changes in the items in the current View.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates apply only while the seek bar is known; a missing extra counts
                // as 0.
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setTimeCurrent(TimeFormatter.format(pos));
                }
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // An empty text shows "no track"; while the service is stopped and something other
                // than "no track" is shown, the new text is blanked instead.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a missing message leaves it unchanged.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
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
     * Registered in onStart for the ringtone service's success and error actions; both branches
     * are empty.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Handles the playlist manager's answers: a loaded or expanded list replaces the local one and
     * is handed to the service, an unloaded list triggers an expand, and an expand error collapses
     * the refresh action view.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Loaded means the saved file was read.
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_663deccee6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the list is replaced: true when the service is bound and has no
                // playlist or the same one as the old local list; a null service makes it false.
                boolean isServicePlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    isServicePlaylist = false;
                }
                // The modes are read before replacing the list and carried over to the new one.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The manager keeps the result in a static slot; a null slot leaves everything
                // unchanged.
                Playlist newPlaylist = Audioplayer_1592590857_663deccee6_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Keeps the service's current track selected in the new list before the
                    // adapter shows it.
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Saves the loaded list again through the manager.
                    savePlaylistState();

                    // When the service was playing the old list, it gets the new instance and
                    // keeps playing without stopping.
                    if (isServicePlaylist) {
                        // Set the playlist and continue to play without stopping.
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    // Refreshed after the service has the new list, so isPlayingPlaylist sees the
                    // match.
                    refreshSeekBar();

                    if (audioService != null) {
                        if (isPlayingPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinkTimer != null) {
                                    blinkTimer.start();
                                }
                            }
                        }
                    }
                }
            }
            // No usable saved playlist, so expand it.
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_663deccee6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_663deccee6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as the loaded case, without saving or refreshing the seek bar,
                // followed by collapsing the refresh action view.
                boolean isServicePlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    isServicePlaylist = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1592590857_663deccee6_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (isServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // Collapsed even when the manager returned no playlist.
                hideRefreshAction();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_663deccee6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_663deccee6.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The error status arrives as a PlaylistStatus name.
                String statusMessage = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (statusMessage != null) {
                    // valueOf throws if the status is not a PlaylistStatus constant name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusMessage);
                    // Only an expand error changes the screen, by collapsing the refresh action
                    // view.
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;

                        case ERROR_LOADING:
                            break;

                        case ERROR_SAVING:
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Brings the cache states of the playlist's tracks up to date
     * and reports whether anything changed.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Must be set before execute, since doInBackground reads the playlist and both services
         * through it.
         */
        Audioplayer_1592590857_663deccee6 activity;

        /**
         * Runs on a worker thread, walking the playlist and reconciling each track's cache entry
         * with the cache setting and the file on disk; with the audio service bound it also queues
         * downloads and marks playback states. Returns a Boolean telling whether anything changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            // Becomes true as soon as any entry is changed, and is returned as a Boolean.
            boolean hasChanges = false;
            // Without a playlist or a bound cache service nothing is checked and false is
            // returned.
            if (activity.playlist != null && activity.audioCacheService != null) {
                String uri;
                CacheItem cacheItem;
                CacheItem.CacheState cacheState;
                // Both settings are read once per run.
                boolean cachingEnabled = CacheSettings.isEnabled();
                boolean autoCacheEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // Playback states are applied only when the service holds this playlist;
                    // otherwise the empty item is used, so no row counts as current.
                    boolean sameLists = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // AudioItem.empty() matches no track in the list.
                    AudioItem curitem =  sameLists ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    AudioItem listitem = null;
                    boolean isCurrent;
                    int size = activity.playlist.size();
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        if ((listitem = activity.playlist.getItem(i)) == null) {
                            continue;
                        }
                        uri = listitem.uri;
                        isCurrent = listitem.isSameTrack(curitem);

                        // Only tracks already known to the cache service are reconciled.
                        if (activity.audioCacheService.isInMap(uri)) {
                            cacheItem = activity.audioCacheService.getItem(uri);
                            // A partial entry loses its flag when caching is off or its file is
                            // gone.
                            if (cacheItem.partial) {
                                if (!(cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                    activity.audioCacheService.setFlag(uri, false);
                                    hasChanges = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // A downloaded entry keeps its flag when the file is there and
                                // falls back to NONE otherwise; either way it counts as a change.
                                if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                    activity.audioCacheService.setFlag(uri, true);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                hasChanges = true;
                            }
                            cacheState = cacheItem.state;
                            // A queued track is downloaded when auto-download is on and the track
                            // is downloadable and not live.
                            if (autoCacheEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                if (listitem.isDownloadable()) {
                                    // Not for a live stream.
                                    if (!listitem.type.isLive()) {
                                        activity.audioCacheService.download(listitem.uri);
                                    }
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!sameLists || !isCurrent)) {
                                // A row marked PLAYING or STREAMING that is not the service's
                                // current track is set back to STOPPED.
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                hasChanges = true;
                            }
                        }
                        // The current track is marked STREAMING or PLAYING while playing, PAUSED
                        // while paused, and left as it is otherwise.
                        if (sameLists && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                }
                                hasChanges = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                hasChanges = true;
                            }
                        }
                    }
                } else {
                    String trackUri;
                    AudioItem track;
                    int size = activity.playlist.size();
                    // Without the audio service only the file reconciliation runs; unchanged
                    // entries skip via continue and do not count as changes.
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        if ((track = activity.playlist.getItem(i)) == null) {
                            continue;
                        }
                        trackUri = track.uri;
                        if (activity.audioCacheService.isInMap(trackUri)) {
                            cacheItem = activity.audioCacheService.getItem(trackUri);
                            // A partial entry whose file is present with caching on needs no
                            // change and is skipped.
                            if (cacheItem.partial) {
                                if (!(cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                    activity.audioCacheService.setFlag(trackUri, false);
                                } else {
                                    continue;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                    activity.audioCacheService.setFlag(trackUri, true);
                                } else {
                                    activity.audioCacheService.setState(trackUri, CacheItem.CacheState.NONE);
                                }
                            } else {
                                continue;
                            }
                            hasChanges = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            // Autoboxed to a Boolean, which onPostExecute unboxes.
            return hasChanges;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is always the Boolean returned by doInBackground.
            boolean hasChanges = ((Boolean) result).booleanValue();
            // Rows are redrawn only when the run was not cancelled, something changed and the list
            // still exists.
            if (!isCancelled() && hasChanges && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
