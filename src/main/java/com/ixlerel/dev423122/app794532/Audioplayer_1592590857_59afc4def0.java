/*
 * Runs an audio playlist screen: it builds or loads a playlist, binds to AudioService for playback
 * and to AudioCacheService for downloads, and mirrors the player in transport buttons, a seek bar
 * and a list. onCreate either builds the playlist from resource arrays or asks the playlist
 * manager service to load or expand it, and onStart binds both services and registers three local
 * broadcast receivers. The receivers swap in loaded or expanded playlists and redraw controls from
 * playback broadcasts, and onStop unbinds and unregisters whatever onStart set up. The playlist
 * field, the bound service references and a set of flags saved in the instance Bundle are the
 * state shared by these paths. Ringtone, notification and alarm actions chain a write-settings
 * check, a storage permission request and SetRingtoneService.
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
 * Implements the adapter's item click and context menu listeners, so list rows call back into
 * onItemClick and onCreateContextMenu here. One View.OnClickListener serves every transport and
 * indicator button, and onClick tells them apart by view id.
 */
public class Audioplayer_1592590857_59afc4def0 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean initialFlag = true;
    /**
     * One checker is shared by every instance of this activity, because the field is static.
     * isParentReachable asks it with the key "material".
     */
    private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * True while the track info dialog (id 2) is meant to be on screen. It is saved and restored
     * across recreation, and the dialog's OK and cancel handlers clear it.
     */
    boolean showingTrackInfo;
    /**
     * These track info fields hold the text for the info dialog. fillTrackInfo writes them and
     * onPrepareDialog reads them, and they are persisted so a recreated activity can redraw the
     * dialog. fillTrackInfo always sets artist, album and year to empty strings, so those rows
     * only show when a restored state carries text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog's scroll view. It is captured only while the dialog shows
     * and is reset to 0 whenever new info arrives.
     */
    int trackInfoScrollY;
    /**
     * The item whose info is being fetched; non-null means progress dialog 3 should start or
     * continue a fetch. It is parcelled into the saved state, and onCreate treats its presence as
     * a fetch in progress.
     */
    AudioItem pendingTrack;
    /**
     * The running metadata fetch. It is cancelled when the progress dialog is cancelled or the
     * activity is destroyed, and cleared as soon as a result arrives.
     */
    MetadataTask metadataTask;
    /**
     * Uri of a live stream whose info should not be requested again. isNewBadHtml compares track
     * uris against it; it is saved under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    int sourceId = -1;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Group (1 ringtone, 2 notification, 3 alarm) and list index of a sound request, held while
     * the write-settings screen or the permission dialog is open; -1 in both means nothing is
     * pending.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private PlayerType playerType = PlayerType.STREAM;
    private TextView trackTitleView;
    private Toast toast = null;
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int swatchColor;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * serviceBound is true between onServiceConnected and onStop or a disconnect. serviceStarting
     * stops onStart from binding a second time while a bind is still waiting for its callback.
     */
    private boolean serviceBound = false;
    private boolean serviceStarting = false;
    /**
     * These flags gate the context menu entries and the share action bar item. onCreateContextMenu
     * and onContextItemSelected both check them, so an entry can only act while its flag is true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    private boolean shareAvailable = false;
    /**
     * True when the track arrays need expansion by the playlist manager. In that case the playlist
     * is loaded from, and saved to, the JSON file instead of being built in onCreate.
     */
    private boolean playlistExpandable;
    /**
     * Requests that the first track play once the service and playlist are both ready. It is true
     * only on a fresh launch that did not come from the notification, and it is cleared after the
     * first attempt.
     */
    private boolean autoPlayFirst;
    private boolean needRefreshAction;
    /**
     * Set when the refresh spinner is asked for before the options menu exists;
     * onCreateOptionsMenu starts the spinner later and clears the flag through
     * startRefreshProgress.
     */
    private boolean startProgressWhenReady;
    private MenuItem refreshMenuItem;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Decides what the next blink tick does: true shows the current-time label and false hides it,
     * flipping on every tick.
     */
    private boolean blinkState = false;
    /**
     * Bound to the looper of the thread that creates the activity, so runnables posted from task
     * callbacks touch dialogs on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    private CacheSyncTask syncTask;
    private Playlist playlist;
    private int lastRotation = -1;
    /**
     * Track index taken from the "AutoPlayTrack" extra on first creation. It is reset to -1 after
     * one attempt, whether or not that attempt played, so a later rebind does not replay it.
     */
    private int autoPlayIndex = -1;
    private MetadataTask trackInfoLoader;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean configChanging;
    private View trackInfoView;
    /**
     * Last text written to the title label, kept even when the label is missing so it can be saved
     * and restored.
     */
    private String statusText;
    /**
     * On connect, reconciles the activity's playlist with whatever the service already holds, and
     * then may autoplay a track.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            // The binder carries a reference whose get() may give null, which is why the code
            // below checks audioService before using it.
            audioService = (AudioService) serviceBinder.serviceRef.get();
            serviceBound = true;
            // Refreshes the seek bar before any playlist reconciliation, so the controls first
            // match the service's current state.
            updateSeekBar();
            // Blink the current time while the current playlist is paused
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // When the service already holds an equal playlist, the activity adopts the
                    // service's instance so both sides share one current index and state. A
                    // different non-empty service list is left alone, and the activity keeps its
                    // own.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // Playing the same list, don't start playing from the beginning
                        playlist = servicePlaylist;
                        // Every path here that adopts or hands over a playlist also zeroes the
                        // service's startPosition and turns keepPosition off.
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // Nothing playing yet
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this reads stopped, or paused on another list.
                // Example: paused on this same list gives false, so reopening the screen does not
                // restart a paused track.
                boolean canAutoPlay = audioService.isStopped() || audioService.isPaused() && !samePlaylist;
                // An explicit autoplay index wins over autoPlayFirst. Both are cleared whether or
                // not playback started, so later rebinds never trigger autoplay again.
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
            // Runs last, so the shuffle and repeat icons reflect the prefs and the playlist that
            // was just settled.
            updateIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; the audioService reference stays until onDestroy, so later
            // calls may still reach the old object.
            serviceBound = false;
        }
    };
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) serviceBinder.serviceRef.get();
            cacheBound = true;
            // Passes the two cache file names right after binding; the second name is specific to
            // this activity.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_59afc4def0_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Marks the cache service as gone; the audioCacheService reference itself is dropped
            // only in onStop.
            cacheBound = false;
            trackInfoLoader = null;
        }
    };
    /**
     * Each tick flips the current-time label between visible and invisible, which gives the
     * paused-state blink. stopBlinking stops it and leaves the label visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // The label is looked up lazily by setCurrentTime, so ticks that arrive before that
            // lookup do nothing.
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
     * Updates the seek bar and current time, then reposts itself on the seek bar every 1000 ms
     * while the service reports playing. It stops rescheduling the first time isPlaying is false,
     * and updateSeekBar is what starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means the service has none, so the time label shows 0:00
                    // instead of a formatted value.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Repeat in a second
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The candidate parent activity class names come from a string array resource rather than
        // from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_59afc4def0_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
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
    protected void onUserLeaveHint() {
    }

    /**
     * A statusbarColor of -1 means no swatch was found, so the controls keep their background.
     * applyColors still runs, and a -1 text color there means the theme's color is used.
     */
    @Override
    protected void onToolbarSwatchReady(int statusbarColor, int toolbarTextIconColor) {
        if (statusbarColor != -1) {
            swatchColor = statusbarColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(swatchColor);
            }
        }
        applyColors(toolbarTextIconColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1592590857_59afc4def0_activity_title);
        // Setup controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View stubbedView = stub.inflate();
            if (stubbedView == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // The play and pause buttons are cached in fields, and setPlayPauseVisible looks them up
        // again if they are still null.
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        // Fixed size lets RecyclerView skip relayout of the whole list when items change but the
        // list's own size does not.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Becomes true when a fetch was pending at save time. The playlist file is then loaded
        // with max age 0, not one day, so the info dialog can be reopened.
        boolean isGettingTrackInfo = false;
        // These keys mirror onSaveInstanceState one for one. Missing strings come back as null,
        // and the scroll offset defaults to 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                isGettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restoring through setTrackTitle both records statusText and redraws the label.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean fromNotification = false;
        Intent i = getIntent();
        if (i != null) {
            // The autoplay extra is honoured only when there is no saved state, so a rotation of a
            // screen opened with "AutoPlayTrack" does not start the track again.
            autoPlayIndex = savedInstanceState == null ? i.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = i.getBooleanExtra("fromNotification", false);
        }
        // Examples: launched from the launcher gives true, opened from the playback notification
        // gives false, and recreated after rotation gives false.
        autoPlayFirst = ((savedInstanceState == null) && !fromNotification);

        // Chooses a playlist source only when the manager is not already busy for this activity;
        // otherwise the activity waits for the manager's broadcast and at most shows the refresh
        // spinner.
        if (!Audioplayer_1592590857_59afc4def0_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_59afc4def0_track_types, R.array.Audioplayer_1592590857_59afc4def0_track_files);
            if (playlistExpandable) {
                // Setup a menu item for refresh
                needRefreshAction = true;
                // Start loading the playlist from file (async)
                loadPlaylistFromFile(isGettingTrackInfo || showingTrackInfo ? 0L : 86400000L);
            } else {
                // Create a basic playlist from built-in assets
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // expandPlaylist uses the same id string, so the built-in and the expanded
                // playlists carry one identity.
                expander.id = "Audioplayer_1592590857_59afc4def0/playlist_125";
                Playlist.PlaylistExpander withTracks = expander.addTracks(this,
                        R.array.Audioplayer_1592590857_59afc4def0_track_files, R.array.Audioplayer_1592590857_59afc4def0_track_titles,
                        R.array.Audioplayer_1592590857_59afc4def0_track_descriptions, R.array.Audioplayer_1592590857_59afc4def0_track_types);
                withTracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                // The modes come from getShuffleMode and getRepeatMode, so the saved preference
                // wins over any default.
                withTracks.shuffleMode = getShuffleMode();
                withTracks.repeatMode = getRepeatMode();
                withTracks.creatorId = getClass().getName();
                playlist = withTracks.build();
                // On a fresh creation audioService is still null here, because binding starts in
                // onStart, so setupAdapter only fills the list and autoplay waits for
                // onServiceConnected.
                setupAdapter();
            }
        } else {
            // While the manager is busy, the expandable flag is computed only on a fresh start;
            // after recreation it was already restored from the Bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_59afc4def0_track_types, R.array.Audioplayer_1592590857_59afc4def0_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The spinner is shown only for an expansion in progress, not for a plain load.
            if (Audioplayer_1592590857_59afc4def0_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // Applies theme colors at once; onToolbarSwatchReady repaints later if a swatch color
        // arrives.
        applyColors(-1);
    }

    /**
     * A textColor of -1 resolves primaryColor from the toolbar theme, and any other value is used
     * as is. If the theme attribute is missing and -1 is passed, primaryColor keeps its previous
     * value. secondaryColor starts equal to primaryColor and is then derived from it through the
     * theme when one exists.
     */
    private void applyColors(int textColor) {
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

        // Play, pause, previous, next, title and both time labels take primaryColor, while shuffle
        // and repeat take secondaryColor. updateShuffleIcon and updateRepeatIcon later retint
        // those two by mode.
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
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
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(primaryColor);
        }
    }

    private static String getEventName() {
        // Produces "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is reread on every start, so a changed preference applies the next time
        // the screen comes to the front.
        playerType = PodcastPreferences.getPlayerType(this);
        // Bind to the service
        if (!serviceBound) {
            // Binds only once per start cycle; onStop clears both flags after unbinding so the
            // next onStart binds again.
            if (!serviceStarting) {
                serviceStarting = true;
                // The START action and PLAYER_TYPE 0 are sent as the bind intent, and
                // BIND_AUTO_CREATE creates the service if it is not running.
                Intent startIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
                startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!cacheBound) {
            // cacheBound holds bindService's result, so a failed bind is retried on the next
            // onStart.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Listen for broadcasts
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
        // Listen for broadcasts
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        // Listen for playlist manager broadcasts
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Redraws controls from whatever service reference is still held, before the new binding
        // has connected.
        updateSeekBar();
    }

    /**
     * Only expandable playlists react here. An EXPANDED status triggers a fresh expansion and
     * returns, a SAVED status reloads the file with a one-day max age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_59afc4def0_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylistFromFile(86400000L);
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
        // Saves the scroll position and playback cursor each time the screen leaves the
        // foreground.
        saveListState();
        configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // Don't save it if already queued for saving
            if (!Audioplayer_1592590857_59afc4def0_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistToFile();
            }
        }
        // Stops any cache reconciliation still running, since it reads this activity's playlist
        // and services.
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        // Unbinding resets serviceStarting as well, so the next onStart binds again. audioService
        // keeps pointing at the old object until onDestroy.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            // The cache reference is dropped so isCachedFileAvailable and the context actions fall
            // back to start-service intents while unbound.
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
        // The title view and seek bar are forgotten so the next setTrackTitle and updateSeekBar
        // look them up again.
        trackTitleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    @Override
    public void onDestroy() {
        // Cancels an unfinished info fetch so its callback does not post dialog work for a
        // destroyed activity.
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
        // Marks that the instance is being kept across a configuration change; onPause sets it
        // back to false.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The track is stored only while a fetch is pending, and onCreate reads its presence back
        // as isGettingTrackInfo.
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the dialog shows; otherwise the key is absent
        // and onCreate falls back to 0.
        if (showingTrackInfo) {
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    /**
     * Asks the playlist manager to build the playlist from the four resource arrays and save it
     * after expanding. The result arrives as a PLAYLIST_EXPANDED or ERROR broadcast to
     * PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
        final Intent plmIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Audioplayer_1592590857_59afc4def0_PlaylistManager.class);
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.id = "Audioplayer_1592590857_59afc4def0/playlist_125";
        pe.loadMode = Playlist.LoadMode.AUTOMATIC;
        pe.shuffleMode = getShuffleMode();
        pe.repeatMode = getRepeatMode();
        pe.creatorId = getClass().getName();
        // A playlist built without addTracks, carrying the id, the modes and the creator, is
        // handed over through the manager's static setter before the service is started.
        Audioplayer_1592590857_59afc4def0_PlaylistManager.setCurrentPlaylist(pe.build());
        plmIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_59afc4def0_track_files);
        plmIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_59afc4def0_track_titles);
        plmIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_59afc4def0_track_descriptions);
        plmIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_59afc4def0_track_types);
        plmIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_59afc4def0_playlist.json");
        plmIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(plmIntent);

        // The spinner runs until PLAYLIST_EXPANDED, an ERROR_EXPANDING status or onStop stops it.
        startRefreshProgress();
    }

    /**
     * Creates the adapter once and later only swaps its playlist, then restores the saved scroll.
     * After that it runs the same autoplay rules as onServiceConnected, but only when the service
     * is already bound.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_59afc4def0));
        } else {
            PlaylistAdapter recyclerAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (recyclerAdapter != null) {
                recyclerAdapter.setPlaylist(playlist);
            }
        }
        restoreListIndex();

        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                // From item selection or app shortcut
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Plays only when the service is stopped, or paused on a different list, so a
                // paused session of this same list is never restarted.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else {
                // With no explicit index and no first-track request, it returns early and leaves
                // all autoplay state as it is.
                if (!autoPlayFirst) {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            // Cleared after either branch, so a later playlist reload does not autoplay again.
            autoPlayFirst = false;
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as the -1 RecyclerView uses for a row without a position, are
        // ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_59afc4def0");
    }

    /**
     * Moves the activity playlist's cursor first, then looks the row up through the adapter. A
     * missing row returns before the service is contacted, and the cursor stays moved.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = adapter.getItem(position);
        }
        if (audioItem == null) {
            return;
        }
        // Nothing is sent while no service reference exists, so taps made before the first bind do
        // not start playback.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            // Start the player with a new playlist
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view forces updateSeekBar to fetch the now-playing text
            // again.
            trackTitleView = null;
            // If the connection flag was lost while a service reference remains, it binds again
            // with the same intent.
            if (!serviceBound) {
                serviceStarting = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * This preferences file holds the shuffle and repeat modes; the list scroll position goes to
     * the separate activity-private preferences from getPreferences.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Pushes a repeat mode to the service, the playlist, the icon and the preferences, in that
     * order. commit writes synchronously, and a toast appears only for a non-empty message, so
     * menu selections pass null and stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        // Update the playlist object in the service
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        // Update the indicator in the UI
        updateRepeatIcon(mode);
        // Update the preferences with the new mode
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        // Show a little hint about the new repeat state
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shuffles the activity playlist when SHUFFLE is chosen. The service's list is shuffled only
     * when hasSameOrder reports an order different from the activity list, so a list already
     * reordered by the first shuffle is not shuffled again.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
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
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        // Update the shuffle indicator in the UI
        updateShuffleIcon(mode);
        // Update the preferences with the new mode
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Show a little hint about the new shuffle state
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The stored preference wins. loadRepeatModePref falls back to OFF's name when the key is
     * absent, so the playlist and service fallbacks here run only when the preferences object is
     * null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatModePref();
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
        // The stored name must match a ShuffleMode constant, because valueOf throws for any other
        // string; an absent key yields SEQUENTIAL.
        Playlist.ShuffleMode mode = loadShuffleModePref();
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

    private Playlist.RepeatMode loadRepeatModePref() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String setting = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            // The stored name must match a RepeatMode constant, because valueOf throws for any
            // other string.
            mode = Playlist.RepeatMode.valueOf(setting);
        }
        return mode;
    }

    private Playlist.ShuffleMode loadShuffleModePref() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String setting = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(setting);
        }
        return mode;
    }

    /**
     * The saved index defaults to 0 and is applied as a scroll, not as a selection.
     */
    private void restoreListIndex() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int scrollPos = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollPos);
            }
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // Saves the first fully visible row; if none is fully visible, NO_POSITION is stored
            // as 0. Example: rows 7 and 8 showing with 7 cut off saves 8.
            int scrollPos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (scrollPos == RecyclerView.NO_POSITION) {
                scrollPos = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", scrollPos);
                    if (playlist != null) {
                        // The player state name and current index are stored alongside the scroll
                        // position in the same commit.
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
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is kept, shown as an action, only when shareAvailable is set, and is
        // removed from the menu otherwise.
        if (shareAvailable) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // Remove the item if not available
            menu.removeItem(R.id.share);
        }
        // Add an action to refresh the playlist
        if (needRefreshAction) {
            // The refresh item is remembered so startRefreshProgress can expand it, and a spinner
            // requested before the menu existed is started now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Calls the superclass's three-argument overload rather than the platform method.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // See if there is a shuffle mode menu item
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                // Any mode other than SEQUENTIAL checks the "on" entry.
                int currentShuffleModeId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem currentShuffleMenuItem = shuffleSubMenu.findItem(currentShuffleModeId);
                if (currentShuffleMenuItem != null) {
                    currentShuffleMenuItem.setChecked(true);
                }
            }
        }
        // See if there is a repeat mode menu item
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
                int currentRepeatModeId = R.id.repeat_mode_off;
                Playlist.RepeatMode mode = getRepeatMode();
                // ONE_TRACK and ALL_TRACKS map to their entries; every other mode leaves the "off"
                // entry checked.
                switch (mode) {
                    case ONE_TRACK:
                        currentRepeatModeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        currentRepeatModeId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem currentRepeatMenuItem = repeatSubMenu.findItem(currentRepeatModeId);
                if (currentRepeatMenuItem != null) {
                    currentRepeatMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // This item always shows the "no current track" message and never scrolls the list.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before the expansion replaces the list.
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_59afc4def0");
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                // Repeat entries count as handled only when a playlist exists; otherwise the item
                // falls through to the superclass.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            // Share text prefers the service: now-playing text in the listening_to string, plus a
            // space and the uri for streams. Without a service track it describes the activity's
            // current item, and with neither it names the app label from sourceId.
            case R.id.share: {
                String sharedText = "";
                if (audioService != null && audioService.hasTrack()) {
                    final String playingTitle = audioService.getNowPlayingText();
                    // The placeholder "no track" text is not shared as a title.
                    if (playingTitle != null && playingTitle.length() > 0 && !playingTitle.equals(getString(R.string.no_track))) {
                        sharedText = getString(R.string.listening_to, playingTitle);
                    }
                    AudioItem playlistTrack = audioService.getCurrentItem();
                    if (playlistTrack != null && playlistTrack.isStream()) {
                        if (sharedText.length() > 0) {
                            sharedText += " ";
                        }
                        sharedText += playlistTrack.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    sharedText = describeItem(playlist.getCurrentItem());
                }
                if (sharedText.length() == 0) {
                    sharedText = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            // The shuffle entries leave handled false, so after changing the mode the item is also
            // passed to the superclass.
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            default:
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * True only when both sides exist and isSamePlaylist matches them, so a service playing
     * another screen's list gives false.
     */
    private boolean isPlayingCurrentPlaylist() {
        boolean playingCurrentPlaylist = false;
        if (audioService != null) {
            if (playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    playingCurrentPlaylist = true;
                }
            }
        }
        return playingCurrentPlaylist;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // Invalid or missing positions produce no menu. Every entry carries the row position as
        // its item id, and its group number selects the action in onContextItemSelected.
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            // Track info (group 6) is offered only when the row has an item.
            menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also requires telephony, while notification and alarm entries do not.
        if (ringtoneEnabled && isPhoneDevice()) {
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
        Intent intent = null;
        // The item id is the list position that onCreateContextMenu stored, so -1 marks an item
        // that did not come from that menu.
        int selectedIndex = item.getItemId();
        if (selectedIndex == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // Groups 1 to 3 share one flow. With write-settings access they go straight to the
            // storage permission step; otherwise they open the write-settings screen first, whose
            // return lands in onActivityResult with code 50.
            case 1: // Ringtone
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, selectedIndex);
                    } else {
                        requestWriteSettings(1, selectedIndex);
                    }
                }
                break;
            case 2: // Notification sound
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, selectedIndex);
                    } else {
                        requestWriteSettings(2, selectedIndex);
                    }
                }
                break;
            case 3: // Alarm sound
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, selectedIndex);
                    } else {
                        requestWriteSettings(3, selectedIndex);
                    }
                }
                break;
            case 4: // Share
                if (shareEnabled) {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(selectedIndex);
                        if (audioItem != null) {
                            String sharedText = describeItem(audioItem);
                            if (sharedText.length() == 0) {
                                sharedText = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                            }
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, sharedText);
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
            // Stores the track and opens progress dialog 3; its onPrepareDialog starts the actual
            // fetch.
            case 6: { // Track info
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null) {
                        pendingTrack = audioItem;
                        showDialog(3);
                    }
                }
                break;
            }
            // Download-then-play: a PLAY intent for AudioService, carrying index, playlist id,
            // manager prefix, title and a pending playlist-load intent, is wrapped in a
            // PendingIntent and handed to the cache service to fire when the download completes.
            case 11: { // Download and play when ready
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        // Each PendingIntent gets its own request code from RequestCodes.next, so
                        // the load and the play PendingIntents do not replace each other.
                        final int requestCode = RequestCodes.next();
                        final Playlist currentPlaylist = this.playlist;
                        final String mediaTitle = audioItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", selectedIndex);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1592590857_59afc4def0_PlaylistManager.getActionPrefix());
                        if (mediaTitle != null && !mediaTitle.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", mediaTitle);
                        }
                        Intent load = Audioplayer_1592590857_59afc4def0_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1592590857_59afc4def0_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), load, 0));

                        PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (playPendingIntent != null) {
                            // Play when downloaded
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(audioItem.uri, false, true, playPendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                // Start playback when ready
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_59afc4def0");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: { // Download
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(selectedIndex);
                    // Live items and items that are not downloadable are skipped without any
                    // message.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                            // Don't start playback when ready
                            downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            }
            case 13: { // Cancel download
                // Cancelling works only while the cache service is bound; there is no intent
                // fallback.
                if (playlist != null && audioCacheService != null) {
                    final AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Groups 14 and 15 both play the chosen row.
            case 14:
            case 15: { // Play
                playTrack(selectedIndex);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_59afc4def0");
                break;
            }
            case 16: { // Pause
                // Pause and stop act only when the row is the current track of the list the
                // service is playing.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 17: { // Stop
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 18: { // Rewind to start
                if (audioService != null && playlist != null) {
                    boolean positionReset = false;
                    // For the current track, playback seeks to 0 and the cached progress is reset.
                    // For other rows only the cached progress is reset, which requires a bound
                    // cache service. The list redraws when either happened.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
                        }
                        positionReset = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
                        positionReset = true;
                    }
                    if (positionReset) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: { // Delete the cached file
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(audioItem.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        // Every listed group reports handled even when its feature flag was off and nothing ran.
        return true;
    }

    /**
     * Records the pending request, then either asks for storage permission or, when it is already
     * granted, applies the sound at once. Groups 1, 2 and 3 map to ringtone, notification and
     * alarm types.
     */
    private void requestStoragePermission(final int requestCode, final int selectedIndex) {
        pendingRingtoneType = requestCode;
        pendingItemIndex = selectedIndex;
        // Should we show an explanation?
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog comes first only when the platform says one should be shown;
            // its OK button issues the same permission request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_59afc4def0.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingItemIndex = -1;
                                        return;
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
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            switch (requestCode) {
                case 1:
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            // Once the sound has been set directly, the pending request is cleared.
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * The same listener serves both buttons and tells them apart by the which argument; a
     * dismissal reaches onCancelListener instead.
     */
    private void showConfirmDialog(final String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener onCancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(onCancelListener);
        Dialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, counts as denied.
        // Pending state is cleared after every code, including those passed to the superclass.
        switch (requestCode) {
            case 1: // Ringtone
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // Notifications
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // Alarm
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Explains the need and, on OK, opens the system write-settings page for this package with
     * request code 50. Cancel or dismissal clears the pending request.
     */
    private void requestWriteSettings(final int requestCode, final int selectedIndex) {
        pendingRingtoneType = requestCode;
        pendingItemIndex = selectedIndex;
        String requestMessage = getString(R.string.write_settings_permission_request);
        showConfirmDialog(requestMessage,
                new DialogInterface.OnClickListener() {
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
                                return;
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

    private boolean canWriteSettings() {
        boolean hasPermission = true;
        // Below API 23 there is no runtime check, so write access counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = Settings.System.canWrite(this);
        }
        return hasPermission;
    }

    /**
     * Called with a fetch result, or directly with the empty result. Task state is cleared at once
     * so cancel and onSaveInstanceState no longer see a pending fetch. The dialog swap is posted
     * to the UI handler.
     */
    private void onTrackInfoLoaded(final AudioItem track, final LoadResult result) {
        metadataTask = null;
        pendingTrack = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Must be called before any other call to showDialog()
                    removeDialog(3);
                    fillTrackInfo(track, result);
                    // A freshly loaded dialog starts at the top, not at any saved scroll.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(track.uri);
                }
            });
        }
    }

    private void fillTrackInfo(AudioItem track, LoadResult result) {
        // LoadResult.empty() is compared by identity, as the "no metadata" result. Only the track
        // title and description are shown then.
        if (result != null && result != LoadResult.empty()) {
            String separator = System.getProperty("line.separator");
            // Example: a track titled "Station" whose parsed song title is "Artist - Song" gets
            // "Station", two line separators, then "Artist - Song".
            if (result.getSongTitle().length() > 0) {
                // Title and artist info could be parsed
                trackInfoTitle = track.title + separator + separator + result.getSongTitle();
            } else {
                // Only the title is available
                trackInfoTitle = track.title;
            }
            // Builds five lines: online or offline, where any non-zero status counts as online;
            // current and unique listeners; peak listeners; max listeners; and bitrate.
            trackInfoShoutcast = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator
                    + getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)) + separator
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)) + separator
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)) + separator
                    + getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
        } else {
            trackInfoTitle = track.title;
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on every load, so onPrepareDialog hides those rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.description;
    }

    /**
     * True only for a non-null uri that differs from lastBadHtml; a null uri gives false, so that
     * stream gets the empty result without a fetch.
     */
    private boolean isNewBadHtml(String trackUri) {
        boolean newHtml = false;
        if (trackUri != null) {
            if (!trackUri.equals(lastBadHtml)) {
                newHtml = true;
            }
        }
        return newHtml;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach its child views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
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
                        });
                dialog = builder.create();
                break;
            case 3:
                ProgressDialog loadDialog = new ProgressDialog(this);
                dialog = loadDialog;
                loadDialog.setMessage(getString(R.string.getting_track_info));
                loadDialog.setIndeterminate(true);
                // Cancelling the progress dialog cleans up only when a fetch is running; without
                // one, the dialog is simply dismissed.
                loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (text != null) {
                            // An empty or null title shows the "no title" placeholder rather than
                            // a blank line.
                            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                                text.setText(trackInfoTitle);
                            } else {
                                text.setText(getString(R.string.track_has_no_title));
                            }
                        }
                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        // Each of the artist, album, year, shoutcast and description sections
                        // shows or hides its heading, divider and text together, depending on
                        // whether its field holds text.
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            // Show artist info
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (text != null) {
                                text.setText(trackInfoArtist);
                                text.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Hide artist info
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (text != null) {
                                text.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        text = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            // Show album info
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (text != null) {
                                text.setText(trackInfoAlbum);
                                text.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Hide album info
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (text != null) {
                                text.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        text = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            // Show year info
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (text != null) {
                                text.setText(trackInfoYear);
                                text.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Hide year info
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (text != null) {
                                text.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            // Show shoutcast info
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (text != null) {
                                text.setText(trackInfoShoutcast);
                                text.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Hide shoutcast info
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (text != null) {
                                text.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        text = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            // Show description info
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (text != null) {
                                text.setText(trackInfoDescription);
                                text.setVisibility(View.VISIBLE);
                                // The scroll is posted so it runs after the new description text
                                // has been laid out, and it reapplies the offset saved before
                                // recreation.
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
                        } else {
                            // Hide description info
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (text != null) {
                                text.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            case 3: // Getting track info
                // A pending track starts a fetch, and without one the progress dialog is removed.
                // Live streams use StreamInfoTask2 unless their uri matches lastBadHtml. Assets
                // are read through an AssetFileDescriptor, and other tracks use StreamInfoTask.
                if (pendingTrack != null) {
                    final AudioItem track = pendingTrack;
                    if (track.type.isLive()) {
                        if (isNewBadHtml(track.uri)) {
                            // Load the info from the stream
                            pendingTrack = track;
                            final StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                                @Override
                                public void onResult(LoadResult result) {
                                    onTrackInfoLoaded(track, result);
                                }
                            };
                            StreamInfoTask2 task = new StreamInfoTask2(listener);
                            metadataTask = task;
                            task.execute(new String[]{track.uri});
                        } else {
                            // Do not try to get the info again from the same stream
                            onTrackInfoLoaded(track, LoadResult.empty());
                        }
                    } else {
                        pendingTrack = track;
                        final StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult result) {
                                onTrackInfoLoaded(track, result);
                            }
                        };

                        if (track.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            metadataTask = task;
                            try {
                                String url = track.uri;
                                String folderPath = playlist != null ? playlist.folder : null;
                                // Example: folder "audio" and uri "a.mp3" give "audio/a.mp3"; a
                                // null or empty folder uses the uri alone.
                                String assetName = (folderPath != null && !"".equals(folderPath)) ?
                                        folderPath + "/" + url : url;
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetName)});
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
                            StreamInfoTask task = new StreamInfoTask(listener);
                            metadataTask = task;
                            task.execute(new String[]{track.uri});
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
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not used; the write permission is checked again directly. On success
        // with a pending request, the flow continues to the storage permission step, and otherwise
        // the pending request is dropped.
        switch (requestCode) {
            case 50: // Returning from the write settings screen
                if (canWriteSettings()) {
                    if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                        requestStoragePermission(pendingRingtoneType, pendingItemIndex);
                    }
                } else {
                    pendingRingtoneType = -1;
                    pendingItemIndex = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isPhoneDevice() {
        boolean isPhone = false;
        // A missing telephony manager counts as a phone; otherwise any phone type other than NONE
        // does.
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            // No telephony manager: assume phone
            isPhone = true;
        } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            isPhone = true;
        }
        return isPhone;
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid index, not live, and for
     * ringtones a phone device. Only then does it start SetRingtoneService with the item, the
     * playlist folder and the RingtoneManager type.
     */
    private void setAsRingtone(int selectedIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(selectedIndex)) {
                    audioItem = playlist.getItem(selectedIndex);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLive()) {
                        // A live stream can not be a ringtone
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(Audioplayer_1592590857_59afc4def0.this, SetRingtoneService.class);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the three RingtoneManager types and throws for any other; every caller in this
     * class passes one of those three.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = "";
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
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }

        return typeName;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the title with any album, artist and year in parentheses, then the uri for streams.
     * Example: title "Song", album "LP", year "1999" and no artist give "Song (LP, 1999)". With no
     * title, only the uri is used. The result is always wrapped in listening_to.
     */
    private String describeItem(AudioItem audioItem) {
        String sharedString = "";
        if (audioItem != null) {
            sharedString = audioItem.title;
            if (sharedString == null || sharedString.length() <= 0) {
                sharedString = "";
                if (audioItem.uri != null && audioItem.uri.length() > 0) {
                    sharedString = audioItem.uri;
                }
            } else {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = false;
                boolean hasArtist = false;
                boolean hasYear = false;
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }
                if (hasAlbum || hasArtist || hasYear) {
                    // Add details about the track
                    sharedString += " (";
                    if (hasAlbum) {
                        sharedString += album;
                        if (hasArtist) {
                            sharedString += ", " + artist;
                        }
                        if (hasYear) {
                            sharedString += ", " + year;
                        }
                    } else if (hasArtist) {
                        sharedString += artist;
                        if (hasYear) {
                            sharedString += ", " + year;
                        }
                    } else if (hasYear) {
                        sharedString += year;
                    }
                    sharedString += ")";
                }
                // Append the track address
                if (audioItem.isStream()) {
                    if (sharedString.length() > 0) {
                        sharedString += " ";
                    }
                    sharedString += audioItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, sharedString);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        // Hands the activity playlist to the service and plays its current index, or 0 without a
        // playlist. Unlike playTrack, it does not touch keepPosition.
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
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_59afc4def0");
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
            // When the service plays this list, the service steps; otherwise only the local cursor
            // moves and the list redraws. A true result from isPlayingCurrentPlaylist guarantees
            // audioService is non-null.
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                // Not playing the current playlist - simply move back in the playlist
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
                // Not playing the current playlist - simply advance the playlist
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
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast
            // for each step.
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
     * Expands the refresh item's action view when the menu exists; before that, the request is
     * remembered in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    private void updateSeekBar() {
        // Looks the seek bar up on every call, because onStop drops the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Disable the seek bar if there's no track
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayPauseVisible(false);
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
                if (audioService.hasTrack()) {
                    // The maximum is set to the service duration, so progress values are in the
                    // same units as getPosition and seekTo.
                    seekBar.setMax(audioService.getDuration());
                    // The title is refreshed only when the label is not cached, statusText is
                    // null, or it shows the placeholder, so an error text set by a broadcast stays
                    // visible.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // Starts the one-second progressUpdater loop only while playing.
                    if (audioService.isPlaying()) {
                        // Repeat in a second
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on each call. Only user drags seek, and only while this
                // list is playing, but the time label follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // Track the state of the player for the main play/pause button
                setPlayPauseVisible(audioService.isPlaying());
            }
        }
    }

    /**
     * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which the receiver
     * turns into an expansion.
     */
    private void loadPlaylistFromFile(long maxAgeMillis) {
        Intent plmIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1592590857_59afc4def0_PlaylistManager.class);
        plmIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_59afc4def0_playlist.json");
        plmIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(plmIntent);
    }

    private void savePlaylistToFile() {
        Intent plmIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1592590857_59afc4def0_PlaylistManager.class);
        plmIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_59afc4def0_playlist.json");
        // The playlist is handed over through the static setter before the SAVE intent goes out,
        // the same way expandPlaylist hands over its template.
        Audioplayer_1592590857_59afc4def0_PlaylistManager.setCurrentPlaylist(playlist);
        startService(plmIntent);
    }

    private void setPlayPauseVisible(boolean isPlaying) {
        // Pause shows only while playing this screen's list; in every other case play shows, so
        // exactly one of the two is visible.
        boolean playing = isPlaying && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateIndicators() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * SHUFFLE tints the icon with primaryColor and keeps the current drawable; SEQUENTIAL and any
     * other mode reset the drawable and use secondaryColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK has its own drawable. ALL_TRACKS reuses the OFF drawable, and setColorFilter
     * replaces any earlier filter, so the primaryColor SRC_IN tint is what remains.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            switch (repeatMode) {
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One Toast is reused, so quick toggles replace its text instead of queuing several toasts.
     */
    private void showToast(String message) {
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

    private void setTotalTime(String duration) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(duration);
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

    /**
     * statusText is recorded before the view lookup, so the text survives into the saved state
     * even without a label.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    // Stops the blink timer and leaves the current time visible
    private void stopBlinking() {
        // Does nothing until the current-time label has been looked up.
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isCachedFileAvailable(String fileName) {
        // False while unbound, for a null or empty name, or when no file exists at the path the
        // cache service reports.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    // Keeps the current track index of a newly loaded playlist in sync with the service
    private void syncWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // When the service still holds the old playlist instance, index matching is
                // skipped. A different service list makes the method return without handing over
                // the new one.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The index is recomputed when the service index is -1 or points at a
                    // different item than getCurrentItem. Matching is by item first, then by uri.
                    // Example: current item now at row 5 of the new list gives 5.
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        // The current item is out of sync with the current index
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                // Compare by path if no match is found
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index that is not valid in the new list leaves its cursor as it was.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                newPlaylist.playerState = audioService.getState();
            }
            // Also runs when the service had no playlist at all, so the new list becomes the
            // service's.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Reconciles each track's cache entry with the files on disk and with the player's state, off
     * the UI thread. It returns whether anything changed so onPostExecute can redraw the list. The
     * activity field must be set before execute.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
        Audioplayer_1592590857_59afc4def0 activity;

        @Override
        protected final Boolean doInBackground(Object[] args) {
            Playlist currentPlaylist = activity.playlist;
            boolean needsUpdate = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CacheSettings.isEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isPlayingCurrentList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // AudioItem.empty() stands in when this list is not playing, so no row matches
                    // as the current track.
                    AudioItem playingTrack = isPlayingCurrentList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int listSize = activity.playlist.size();
                    for (int i = 0; i < listSize && !isCancelled(); i++) {
                        final AudioItem curTrack = activity.playlist.getItem(i);
                        if (curTrack != null) {
                            String currentTrackUri = curTrack.uri;
                            final boolean isCurrentTrack = curTrack.isSameTrack(playingTrack);
                            if (activity.audioCacheService.isInMap(currentTrackUri)) {
                                CacheItem cacheTrack = activity.audioCacheService.getItem(currentTrackUri);
                                // Partial entries lose their flag unless caching is on and the
                                // file exists. Downloaded entries are flagged when their file
                                // exists and reset to NONE otherwise, and both cases count as a
                                // change.
                                if (cacheTrack.partial) {
                                    if (!(cachingEnabled && activity.isCachedFileAvailable(cacheTrack.fileName))) {
                                        activity.audioCacheService.setFlag(currentTrackUri, false);
                                        needsUpdate = true;
                                    }
                                } else if (cacheTrack.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && activity.isCachedFileAvailable(cacheTrack.fileName)) {
                                        activity.audioCacheService.setFlag(currentTrackUri, true);
                                    } else {
                                        activity.audioCacheService.setState(currentTrackUri, CacheItem.CacheState.NONE);
                                    }
                                    needsUpdate = true;
                                }
                                CacheItem.CacheState trackState = cacheTrack.state;
                                // Queued entries start downloading only when auto-download is
                                // enabled and the track is downloadable and not live.
                                if (autoDownload && trackState == CacheItem.CacheState.QUEUED) {
                                    if (curTrack.isDownloadable() && !curTrack.type.isLive()) {
                                        activity.audioCacheService.download(curTrack.uri);
                                    }
                                } else if ((trackState == CacheItem.CacheState.PLAYING || trackState == CacheItem.CacheState.STREAMING)
                                        && (!isPlayingCurrentList || !isCurrentTrack)) {
                                    activity.audioCacheService.setState(currentTrackUri, CacheItem.CacheState.STOPPED);
                                    needsUpdate = true;
                                }
                            }
                            // The current track takes its state from the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused, and no change otherwise.
                            if (isPlayingCurrentList && isCurrentTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(currentTrackUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(currentTrackUri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setState(currentTrackUri, CacheItem.CacheState.PAUSED);
                                }
                                needsUpdate = true;
                            }
                        }
                    }
                } else {
                    // Without a playback service, only the file checks run; playback states are
                    // left untouched.
                    final int listSize = activity.playlist.size();
                    for (int i = 0; i < listSize && !isCancelled(); i++) {
                        final AudioItem curTrack = activity.playlist.getItem(i);
                        if (curTrack != null) {
                            String currentTrackUri = curTrack.uri;
                            if (activity.audioCacheService.isInMap(currentTrackUri)) {
                                CacheItem cacheTrack = activity.audioCacheService.getItem(currentTrackUri);
                                if (cacheTrack.partial) {
                                    if (cachingEnabled && activity.isCachedFileAvailable(cacheTrack.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setFlag(currentTrackUri, false);
                                } else {
                                    if (cacheTrack.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && activity.isCachedFileAvailable(cacheTrack.fileName)) {
                                        activity.audioCacheService.setFlag(currentTrackUri, true);
                                    } else {
                                        activity.audioCacheService.setState(currentTrackUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                needsUpdate = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return needsUpdate;
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            // The list redraws only when the task finished without cancellation and reported a
            // change.
            if (!isCancelled() && result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored unless the service plays this screen's list.
            if (!isPlayingCurrentPlaylist()) {
                // Not playing anything yet or not playing the current playlist
                return;
            }
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant, because valueOf throws for
                // anything else.
                AudioService.PlaybackState playerState = AudioService.PlaybackState.valueOf(state);
                switch (playerState) {
                    // Preparing shows the pause button and zeroes progress, Stopped clears a real
                    // title, Playing restarts the seek loop, and Paused shows play and starts
                    // blinking.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayPauseVisible(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        resetProgress();
                        setPlayPauseVisible(false);
                        stopBlinking();
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        updateSeekBar();
                        setPlayPauseVisible(true);
                        stopBlinking();
                        break;
                    }
                    case Paused: {
                        setPlayPauseVisible(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Redraws rows after any state change so per-row playback indicators follow the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // Empty now-playing text shows the placeholder; while stopped with a real title
                // showing, the label is cleared even if the service sends text.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {
                    // Clear the text even if the service reports any content
                    nowPlaying = "";
                }
                setTrackTitle(nowPlaying);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // A service error message replaces the title, and updateSeekBar leaves it in place
                // because statusText is no longer the placeholder.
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

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // No action is taken on these broadcasts
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Remember if the service plays the current list (or nothing)
                boolean isPlayingCurrentPlaylist = true;
                // Checked before the swap, against the old playlist: true when the service holds
                // nothing or an equal list, false when there is no service or a different list.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    isPlayingCurrentPlaylist = false;
                }
                // Don't lose the repeat and shuffle settings
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Replace old playlist object
                Playlist newPlaylist = Audioplayer_1592590857_59afc4def0_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Order matters: sync with the service, fill the adapter (which may autoplay),
                    // repaint the icons, save the list back to file, and then hand the new
                    // instance to the service.
                    syncWithService(playlist);
                    setupAdapter();
                    updateIndicators();
                    savePlaylistToFile();
                    if (isPlayingCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateSeekBar();
                    // Start blinking if the player is active and paused
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved file could be loaded, so the playlist is built by expansion instead.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Follows the same swap as PLAYLIST_LOADED, but without saving or a seek bar
                // refresh, and then it stops the refresh spinner.
                boolean isPlayingCurrentPlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    isPlayingCurrentPlaylist = false;
                }
                // Don't lose the repeat and shuffle settings
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Replace old playlist object
                Playlist newPlaylist = Audioplayer_1592590857_59afc4def0_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithService(playlist);
                    setupAdapter();
                    updateIndicators();
                    if (isPlayingCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshProgress();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to update
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must name a PlaylistStatus constant. Only an expansion error
                // changes the UI, by stopping the spinner.
                String status = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            // Stop refresh even if there was an error
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
