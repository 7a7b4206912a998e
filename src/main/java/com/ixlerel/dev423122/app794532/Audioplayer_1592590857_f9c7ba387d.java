/*
 * Shows one screen's audio playlist with play, pause, previous, next, shuffle and repeat controls,
 * and drives a separately bound audio service through intents rather than direct playback calls.
 * In onCreate the playlist is either built directly from resource arrays or requested from the
 * playlist manager service, whose PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast later hands it
 * over. In onStart the activity binds the audio and cache services and registers three local
 * broadcast receivers; onStop undoes each step. The playlist, audioService and audioCacheService
 * fields are shared by all callbacks and can be null at any point, because both bindings finish
 * asynchronously. Shuffle and repeat modes persist in shared preferences, and context menu actions
 * set ringtones, show track information through managed dialogs, and manage cached downloads.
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
 * Acts as its own listener in three roles: the control buttons report clicks to onClick, and the
 * PlaylistAdapter reports row clicks to onItemClick and long presses to onCreateContextMenu. All
 * three land in the same instance, so they share the playlist, audioService and pending-request
 * fields.
 */
public class Audioplayer_1592590857_f9c7ba387d extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_f9c7ba387d_activity_title);
    }

    /**
     * Because the field is static, one checker is shared by every instance of this activity.
     * isParentReachable asks it about this activity under the "material" key.
     */
    private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Returns the class names listed in a string array resource. The superclass reads them
        // through this override.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    // region override methods

    @Override
    protected void setContentView() {
        // Inflates audio_main, which must supply the recycler, the music_controls stub and the
        // control ids that onCreate and applyColors look up.
        setContentView(R.layout.audio_main);
    }

    /**
     * This is the gate for most playback UI: it is true only when the service reference exists, a
     * local playlist exists, and the service's playlist passes isSamePlaylist against it.
     * AudioServiceReceiver drops every broadcast while it is false, and prev/next switch to moving
     * only the local cursor, so playback belonging to another playlist never drives these
     * controls.
     */
    private boolean isPlaylistPlaying() {
        return (audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    // endregion

    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Starts at -1. It is passed to AppLabels.getLabel to build the "listening to" fallback text
     * when a share action has nothing more specific to say.
     */
    int sourceId = -1;
    /**
     * Holds the sound type (1 ringtone, 2 notification, 3 alarm) across the asynchronous
     * permission dialog, the runtime permission request and the system write-settings screen. The
     * same values serve as context menu group ids and permission request codes. The value -1 means
     * nothing is pending, and every outcome resets it.
     */
    private int pendingRingtoneType = -1;
    /**
     * The playlist row chosen for the pending sound request. It is set and cleared together with
     * pendingRingtoneType, and onActivityResult resumes only when both are not -1.
     */
    private int pendingItemIndex = -1;

    /**
     * Reread from PodcastPreferences on every onStart, so a preference change takes effect the
     * next time the screen becomes visible.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Cached lazily by setTrackTitle. onStop and playTrackAt set it back to null, which both
     * forces a fresh findViewById and makes refreshPlaybackUi rewrite the title from the service's
     * now-playing text.
     */
    private TextView trackTitleView;
    /**
     * refreshPlaybackUi looks this up again on each call, and onStop clears it. While it is null,
     * POSITION_CHANGED broadcasts and progressUpdater ticks leave the bar alone.
     */
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    /**
     * One Toast is created on first use and then reused by showToast with new text, so repeated
     * shuffle or repeat taps update a single toast instead of creating a new one each time.
     */
    private Toast toast = null;

    /**
     * Both colors start at the same default and are replaced by applyColors. Primary tints the
     * main controls and active indicators, and secondary tints inactive shuffle and repeat
     * indicators.
     */
    private int primaryColor = 0xdfffffff;
    private int secondaryColor = 0xdfffffff;
    /**
     * The dark vibrant swatch last received in onToolbarSwatchReady. It is kept only when it is
     * not -1.
     */
    private int swatchColor;

    /**
     * serviceBound becomes true in onServiceConnected and false on unbind or disconnect.
     * serviceStarting is set when bindService is issued, so onStart does not bind a second time
     * while a bind is still pending. onStop clears both flags, which allows a fresh bind on the
     * next start.
     */
    private boolean serviceBound = false;
    private boolean serviceStarting = false;

    /**
     * Holds the boolean result of bindService for the cache service, so onStop unbinds only a
     * connection that the system accepted.
     */
    private boolean cacheBound;

    /**
     * Each flag gates both adding one context menu entry and acting on it in
     * onContextItemSelected. All four start false.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;

    /**
     * Chooses between pinning the share action to the toolbar with an icon and removing it from
     * the options menu.
     */
    private boolean showShareOption = false;

    /**
     * The visibility phase toggled by the blinkTimer runnable. When true, the next tick shows the
     * current-time label.
     */
    private boolean blinkState = false;

    private static boolean initialFlag = true;

    /**
     * Created while the activity is being constructed on the main thread, so its looper is the
     * main one. Background metadata callbacks post through it before touching dialogs or toasts.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy. After onStop
     * unbinds, the old reference therefore stays in place until the next connection replaces it.
     */
    private AudioService audioService;
    /**
     * The playlist this screen displays. It is replaced wholesale by the manager broadcasts, and
     * it can become the very same object as the service's playlist in onServiceConnected.
     */
    private Playlist playlist;

    /**
     * Non-null only between cacheServiceConnection connecting and onStop. Every cache action
     * checks it first and, when it is null, falls back to sending an intent to AudioCacheService.
     */
    private AudioCacheService audioCacheService;
    private TrackInfoTask trackInfoLoader;
    /**
     * The last text passed to setTrackTitle. It is saved and restored with the instance state and
     * compared with the no_track string to decide whether the title may be overwritten or cleared.
     */
    private String statusText;

    /**
     * This receiver and the two beside it are created and registered in onStart and unregistered
     * and set to null in onStop. A null field therefore means "not registered".
     */
    private SetRingtoneReceiver ringtoneReceiver;

    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Any running cache-state sync is cancelled and dropped in onStop, so it cannot post results
     * to a stopped screen.
     */
    private CacheStateUpdateTask syncTask;

    /**
     * Root view of dialog 2, inflated in onCreateDialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads the scroll offset from it.
     */
    private View trackInfoView;
    /**
     * These fields hold what dialog 2 shows. All of them are written to the saved state, so after
     * recreation the dialog can be refilled without fetching the data again.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The item whose information is being fetched for progress dialog 3. It is saved as a
     * Parcelable, and a restored non-null value makes onCreate request the playlist with a maximum
     * age of 0.
     */
    AudioItem pendingTrack;
    /**
     * The running info task. Cancelling dialog 3 or destroying the activity cancels it, and every
     * task callback sets it back to null.
     */
    TrackInfoTask metadataTask;
    /**
     * Declared volatile so that a value written on one thread is visible to reads on another.
     * isNewBadHtml compares stream URLs against it.
     */
    volatile String lastBadHtml;

    /**
     * True when the playlist comes through the playlist manager service instead of being built
     * directly. It decides whether onRestart, onStop and the options menu deal with loading,
     * saving and refreshing.
     */
    private boolean playlistExpandable;
    /**
     * Requests playing the first track once the service and playlist are both ready. setupAdapter
     * and onServiceConnected clear it after checking it.
     */
    private boolean autoPlayFirst;
    /**
     * Set when the activity hands over a non-configuration instance and cleared in onPause.
     */
    private boolean retainingInstance;

    // menu
    private MenuItem refreshMenuItem;
    /**
     * Records that startRefresh ran before the refresh menu item existed. onCreateOptionsMenu
     * starts the progress when it sees the flag, and the flag also survives through the saved
     * state.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu. It is true for expandable playlists and saved in
     * the instance state.
     */
    private boolean needRefreshAction;

    /**
     * The playlist rows. setupAdapter, the service callbacks and the cache sync all redraw them
     * through notifyDataSetChanged.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The display rotation recorded in onCreate. It stays -1 when no display is returned.
     */
    private int lastRotation = -1;

    /**
     * The track index from the AutoPlayTrack launch extra. It is consumed once by whichever of
     * setupAdapter or onServiceConnected runs with both the playlist and the service available,
     * and then reset to -1.
     */
    private int autoPlayIndex = -1;

    /**
     * Inflates the controls, wires the buttons, restores the track-info and refresh state, and
     * then gets a playlist. When the playlist manager is idle, an expandable playlist is requested
     * asynchronously, while a fixed one is built from resource arrays and shown at once. When the
     * manager is already busy, only the refresh indicator is restored, and the outcome arrives
     * later as a broadcast. Service binding is left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_f9c7ba387d_activity_title);

        // controls
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        // The stub is present only before it is inflated, so this block runs only on the first
        // inflation. With an inflated id of View.NO_ID, the inflated root keeps the id given in
        // its own layout.
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.music_controls);
            controlStub.setInflatedId(View.NO_ID);
            View controls = controlStub.inflate();
            if (controls == null) {
                controlStub.setVisibility(View.GONE);
            }
        }

        // Buttons are looked up only while their fields are null. updatePlayButtons uses the same
        // lazy pattern, so either method can be the first to find them.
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

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // Used without a null check further down, so audio_main must contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        boolean loadTrackInfo = false;

        // Restores the track-info dialog state, the refresh flags and the title from a previous
        // instance. Every key here matches one written in onSaveInstanceState and must stay in
        // step with it.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A non-null pending item means a metadata fetch was running when the activity was
            // destroyed. loadTrackInfo then forces a fresh playlist load below.
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                loadTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Shows the restored title at once, so the screen does not flash empty while the
            // service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A vertical linear list. restoreListPosition and savePlaybackPosition both work through
        // this manager.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        Intent intent = getIntent();

        if (intent != null) {
            // Read only on a fresh launch. Example: started with AutoPlayTrack=2 gives
            // autoPlayIndex 2, but after a rotation savedInstanceState is non-null and the value
            // is -1, so playback is not restarted.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;

        // When the manager is not already loading or expanding, this screen decides how to get its
        // playlist. Otherwise it waits for the manager's broadcast and only restores the refresh
        // indicator.
        if (!Audioplayer_1592590857_f9c7ba387d_PlaylistManager.isLoadingOrExpanding(this)) {

            // isExpandable looks at the track type and file arrays and decides whether the list
            // must be filled through the playlist manager.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_f9c7ba387d_track_types,
                    R.array.Audioplayer_1592590857_f9c7ba387d_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                final long maxAge;
                // Example: with track info showing or pending, maxAge is 0. Otherwise it is
                // 86400000 ms, which is 24 * 60 * 60 * 1000. The value is sent as
                // MAX_AGE_MILLISECS with the LOAD request.
                if (showingTrackInfo || loadTrackInfo) {
                    maxAge = 0;
                } else {
                    maxAge = 86400000; // 24 hours
                }
                requestPlaylistLoad(maxAge);
            } else {
                // A fixed playlist is assembled here directly from the files, titles, descriptions
                // and types arrays, so it is ready before onStart binds the service.
                final Playlist.PlaylistExpander pe
                        = new Playlist.PlaylistExpander(this);
                // The same id string is used in expandPlaylist, so the playlist built here and the
                // one from the manager carry the same identifier.
                pe.id = "Audioplayer_1592590857_f9c7ba387d/playlist_13";
                final Playlist.PlaylistExpander expander = pe.addTracks(this, R.array.
                                Audioplayer_1592590857_f9c7ba387d_track_files,
                                R.array.
                                        Audioplayer_1592590857_f9c7ba387d_track_titles,
                                R.array.
                                        Audioplayer_1592590857_f9c7ba387d_track_descriptions,
                                R.array.
                                        Audioplayer_1592590857_f9c7ba387d_track_types);
                // Shuffle and repeat come from the saved preferences first. The fallbacks in the
                // OrDefault getters apply only when no preferences object is available.
                expander.loadMode = Playlist.LoadMode.AUTOMATIC;
                expander.shuffleMode = getShuffleModeOrDefault();
                expander.repeatMode = getRepeatModeOrDefault();
                expander.creatorId = getClass().getName();

                playlist = expander.build();

                // Sets up the adapter as soon as the fixed playlist exists. Autoplay inside
                // setupAdapter still waits for audioService, which is not yet bound here.
                setupAdapter();
            }
        } else {
            // Without a saved state, expandability has to be computed. After a restore,
            // playlistExpandable and needRefreshAction already came from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_f9c7ba387d_track_types,
                        R.array.Audioplayer_1592590857_f9c7ba387d_track_files);
                needRefreshAction = playlistExpandable;
            }
            // If an expansion is under way, the refresh progress is started now, or deferred until
            // the menu exists, so it matches the manager's state.
            if (Audioplayer_1592590857_f9c7ba387d_PlaylistManager.isExpanding(this)) {
                startRefresh();
            }
        }

        // Set hardware volume keys to control stream volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // content ad
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Get the device's current rotation
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getDefaultDisplay can return null, in which case lastRotation stays -1.
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // The argument -1 tells applyColors to take the toolbar theme's primary color instead of a
        // given one.
        applyColors(-1);
    }

    /**
     * Picks primaryColor, either from the toolbar theme when color is -1 or from the argument, and
     * derives secondaryColor from it. It then tints every control that is present. -1 is also the
     * int value of opaque white, and a passed -1 always means "use the theme". If the theme
     * attribute resolves to 0, primaryColor keeps its previous value.
     */
    private void applyColors(int color) {
        if (color == -1) {
            final int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            primaryColor = color;
        }

        // secondaryColor starts equal to primary, so the indicators still get a tint when no
        // toolbar theme is set.
        secondaryColor = primaryColor;

        // The theme is resolved a second time here because the first lookup was skipped when an
        // explicit color was passed.
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
        }

        // Play, pause, prev, next and both time and title labels use primaryColor.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle and repeat start in the secondary color. updateShuffleIndicator and
        // updateRepeatIndicator switch them to primary when a mode is active.
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * Called with colors taken from the toolbar image. A dark vibrant value of -1 leaves the
     * control background alone, and titleColor is passed on to applyColors, where -1 again means
     * the theme color.
     */
    @Override
    protected void onToolbarSwatchReady(int darkVibrantColor, int titleColor) {
        if (darkVibrantColor != -1) {
            swatchColor = darkVibrantColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(swatchColor);
            }
        }
        applyColors(titleColor);
    }

    /**
     * Always yields "audio_event", built by lower-casing the "Audio" type string.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Binds the audio and cache services and registers the broadcast receivers, each guarded so a
     * repeated onStart without onStop does not register twice. The final refreshPlaybackUi draws
     * with whatever service reference exists at that moment. On a first start that reference is
     * still null, so the idle state shows until onServiceConnected runs.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // The START intent is used only to bind here, and BIND_AUTO_CREATE creates the service if
        // needed. serviceStarting blocks a second bindService before the first connection is
        // reported.
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            // start the service
            Intent startIntent
                    = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null,
                    this, AudioService.class);
            // Player type 0 is the same value sent with PLAY intents from onClick and from the
            // cache-and-play menu action.
            startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            // Bind to AudioService
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The binding result is stored directly. A refused bind leaves cacheBound false, so the
        // next onStart tries again.
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // AudioService - For catching broadcasts from the AudioService
        if (audioServiceReceiver == null) {
            // Listens for the service's state, now-playing text, position, track and error
            // broadcasts through the local broadcast manager, so only broadcasts sent inside this
            // app's process arrive.
            IntentFilter intentFilter
                    = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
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

        // Ringtone - For catching broadcasts from the SetRingtoneService
        if (ringtoneReceiver == null) {
            // Registered for the ringtone service's RINGTONE_SET and ERROR broadcasts, which
            // SetRingtoneService sends after setSound starts it.
            IntentFilter intentFilter
                    = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        // Playlist - For catching broadcasts from the PlaylistManager
        if (playlistReceiver == null) {
            // Listens for the playlist manager's loaded, not-loaded, saved, expanded and error
            // broadcasts. PlaylistManagerReceiver turns these into playlist swaps, expansion
            // requests and refresh-indicator changes.
            IntentFilter intentFilter
                    = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9c7ba387d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9c7ba387d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9c7ba387d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9c7ba387d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9c7ba387d.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Brings seek bar, times, title and buttons up to date with whatever service reference is
        // currently set.
        refreshPlaybackUi();
    }

    /**
     * On returning to the screen, an expandable playlist is brought up to date. EXPANDED re-runs
     * the expansion, SAVED reloads the saved file with a 24-hour maximum age, and any other status
     * does nothing here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();

            // The status is read from the manager's stored state for this playlist, so it reflects
            // work done while the screen was stopped.
            final PlaylistStatus playlistStatus = Audioplayer_1592590857_f9c7ba387d_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                final long config24HoursRefreshFileAfterMilliseconds = 86400000;
                requestPlaylistLoad(config24HoursRefreshFileAfterMilliseconds);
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
     * Saves the list scroll position and the playlist's player state and current track each time
     * the screen loses focus, so restoreListPosition can return to the same row.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePlaybackPosition();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Tears down in the reverse order of onStart. It saves the playlist unless the manager is
     * already saving or expanding, cancels the cache sync, unbinds both services, unregisters the
     * receivers, drops cached views and stops the refresh indicator. The save runs first because
     * savePlaylistState publishes the current playlist to the manager.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Skipped while the manager is saving or expanding, so a second SAVE does not overlap that
        // work.
        if (playlistExpandable && !Audioplayer_1592590857_f9c7ba387d_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistState();
        }

        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        // Unbinding only when bound avoids an IllegalArgumentException from unbindService for a
        // connection that was never registered. Resetting serviceStarting lets the next onStart
        // bind again.
        if (serviceBound) {
            // Detach our existing connection.
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceStarting = false;
        }

        // audioCacheService is set to null here, so cache menu actions fall back to intents until
        // the next connection.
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

        // Dropping these makes the next use look them up again. POSITION_CHANGED updates are
        // skipped until refreshPlaybackUi finds the seek bar.
        trackTitleView = null;
        seekBar = null;

        // Collapses the refresh progress and clears startProgressWhenReady, so a stopped screen
        // does not restart the animation when its menu is recreated.
        stopRefresh();
    }

    /**
     * Cancels the metadata task before super.onDestroy, so its callbacks find metadataTask already
     * null. The service reference is dropped here, not in onStop.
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
     * Marks that the activity is handing over a retained instance. onPause resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The empty body replaces the superclass behaviour, so leaving the screen through Home runs no
     * extra step here.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Writes every field that onCreate reads back. The pending item is stored only when one
     * exists, and the dialog scroll offset is read from the live view only while dialog 2 is
     * showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the info dialog is showing and its view exists.
        // Otherwise the key is left out and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
     * Starts an asynchronous expansion. A playlist holding only id, modes and creator is published
     * to the manager, and then an EXPAND intent carries the resource ids of the four arrays, the
     * JSON file name and SAVE_AFTER_EXPANDING. The filled playlist comes back through the
     * PLAYLIST_EXPANDED broadcast, where stopRefresh ends the progress started here.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9c7ba387d.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audioplayer_1592590857_f9c7ba387d_PlaylistManager.class);

        final Playlist.PlaylistExpander pe
                = new Playlist.PlaylistExpander(this);
        pe.id = "Audioplayer_1592590857_f9c7ba387d/playlist_13";
        pe.loadMode = Playlist.LoadMode.AUTOMATIC;
        pe.shuffleMode = getShuffleModeOrDefault();
        pe.repeatMode = getRepeatModeOrDefault();
        pe.creatorId = getClass().getName();

        // Published before startService, so the manager already holds the id and modes when it
        // handles EXPAND.
        Audioplayer_1592590857_f9c7ba387d_PlaylistManager.setCurrentPlaylist(pe.build());

        // Resource ids are sent instead of the array contents, so the manager reads the arrays
        // itself.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_f9c7ba387d_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_f9c7ba387d_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_f9c7ba387d_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_f9c7ba387d_track_types);

        // The same file name is used by requestPlaylistLoad, savePlaylistState and the
        // cache-and-play load intent. All of them must agree on it.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_f9c7ba387d_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        // Starts or defers the refresh progress. PLAYLIST_EXPANDED or an ERROR_EXPANDING status
        // stops it.
        startRefresh();
    }

    /**
     * Creates the PlaylistAdapter on first call and afterwards only swaps its playlist, keeping
     * one adapter for the life of the view. It then restores the saved scroll row, and once both
     * the playlist and the service exist, it runs the pending autoplay request.
     */
    private void setupAdapter() {
        // Returns immediately when the recycler is missing, so no autoplay runs in that case
        // either.
        if (recyclerView == null) return;

        // The adapter receives this activity three times, as context, item click listener and
        // context menu listener, plus the row layout for this screen.
        if (recyclerView.getAdapter() == null) {
            final RecyclerView.Adapter adapter
                    = new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1592590857_f9c7ba387d);

            recyclerView.setAdapter(adapter);
        } else {
            final PlaylistAdapter adapter
                    = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Runs after every adapter setup, so a newly loaded playlist scrolls back to the row
        // stored by savePlaybackPosition.
        restoreListPosition();

        // If the service is not yet bound, autoPlayIndex is kept, and onServiceConnected consumes
        // it instead.
        if (playlist == null || audioService == null) return;

        // The requested track starts only if the service is stopped, or paused on a different
        // playlist. autoPlayIndex is then consumed so it fires once.
        if (autoPlayIndex >= 0) {
            final boolean isSamePlaylist
                    = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped()
                    || (audioService.isPaused() && !isSamePlaylist)) {
                playTrackAt(autoPlayIndex);
            }
            autoPlayIndex = -1;
        } else if (autoPlayFirst) {
            final boolean isSamePlaylist
                    = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped()
                    || (audioService.isPaused() && !isSamePlaylist)) {
                playTrackAt(0);
            }
        }
        // Cleared on every pass that reaches this point, whether or not a track was started.
        autoPlayFirst = false;
    }

    /**
     * Starts the clicked row through playTrackAt and logs a Play analytics event.
     */
    @Override
    public final void onItemClick(int itemPosition) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (itemPosition < 0) return;

        playTrackAt(itemPosition);

        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f9c7ba387d");
    }

    /**
     * Moves the local playlist's cursor to pos, and when the adapter has that row and the service
     * is available, gives the service this playlist with a zero start position and sends a PLAY
     * intent carrying the index. The cursor moves even when the rest is skipped.
     */
    private void playTrackAt(int pos) {
        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }

        // The adapter, not the playlist, is asked for the item, so a position outside the
        // adapter's rows yields null and nothing is played.
        final PlaylistAdapter adapter
                = (PlaylistAdapter) this.recyclerView.getAdapter();
        final AudioItem item
                = (adapter != null) ? adapter.getItem(pos) : null;

        // only assign the playlist if the selected item exists
        if (item != null && audioService != null) {
            // Reassigning the playlist on every play means the service switches to this screen's
            // list even if it was playing another one.
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", pos);
            startService(intent);

            // Clearing the title view makes refreshPlaybackUi replace the title with the service's
            // now-playing text.
            trackTitleView = null;
            // If the service is not bound yet, the PLAY intent is also used to bind, and
            // onServiceConnected refreshes the UI. Otherwise the refresh happens immediately.
            if (!serviceBound) {
                serviceStarting = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    // region Repeat and Shuffle

    private SharedPreferences getPrefs() {
        // A named preferences file that holds REPEAT_MODE and PLAYLIST_MODE. It is separate from
        // the activity-private preferences that restoreListPosition and savePlaybackPosition use.
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the repeat mode to the service and to the local playlist, updates the indicator,
     * persists the mode's name, and shows msg when it is non-empty. The menu passes null to stay
     * silent, and the button passes a message.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        // The indicator is updated even when neither the service nor the playlist exists, so it
        // always shows the mode just chosen.
        updateRepeatIndicator(repeatMode);

        // Save the repeatMode state to SharedPreferences
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so getSavedRepeatMode returns the new value
                // straight after this call.
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Applies the shuffle mode to the local playlist and to the service's playlist, shuffling each
     * when SHUFFLE is chosen, then updates the indicator, persists the mode's name and shows msg
     * when it is non-empty. SEQUENTIAL only sets the mode field.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String msg) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;

            // The local list is shuffled first. The hasSameOrder check below compares the
            // service's list with this new order.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;

            // The service playlist is reshuffled separately only if it does not already have this
            // playlist's order, so the same list is not shuffled twice.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }

        // Updated before saving, so the icon changes even if no preferences object is available.
        updateShuffleIndicator(shuffleMode);

        // Save the shuffleMode state to SharedPreferences
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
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
     * Returns the saved repeat mode. The fallbacks run only when getPrefs returns null, because
     * getSavedRepeatMode otherwise supplies OFF as the default. Example: with nothing saved the
     * result is OFF even if the playlist itself is set to ALL_TRACKS.
     */
    private Playlist.RepeatMode getRepeatModeOrDefault() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();

        // Fallback order: the local playlist, then the service, then OFF.
        if (repeatMode == null) {
            // fall back 1
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                // fall back 2
                repeatMode = audioService.getRepeatMode();
            } else {
                // fall back 3
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleModeOrDefault() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();

        if (shuffleMode == null) {
            // fall back 1
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                // fall back 2
                shuffleMode = audioService.getShuffleMode();
            } else {
                // fall back 3
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException when the stored string is not the name of a
     * RepeatMode constant. setRepeatMode always stores name(), so values written here are valid.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        final SharedPreferences prefs = getPrefs();
        return prefs != null
                ? Playlist.RepeatMode.valueOf(
                prefs.getString("REPEAT_MODE",
                        Playlist.RepeatMode.OFF.name()))
                : null;
    }

    /**
     * Same pattern as getSavedRepeatMode, with the "PLAYLIST_MODE" key and a default of
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        final SharedPreferences prefs = getPrefs();
        return prefs != null
                ? Playlist.ShuffleMode.valueOf(
                prefs.getString("PLAYLIST_MODE",
                        Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }
    // endregion

    private void restoreListPosition() {
        // Restore the playlist position from SharedPreferences
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // Uses the activity-private preferences. listIndex defaults to 0, so a first visit scrolls
        // to the top.
        if (prefs != null) {
            // scrollToPosition brings the row into view without animation. The row's final place
            // on screen depends on the layout manager.
            int index = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row for restoreListPosition, together with the playlist's
     * player state name and current index when a playlist exists.
     */
    private void savePlaybackPosition() {
        if (layoutManager != null) {
            // Example: rows 3 to 9 fully shown with row 2 cut off gives 3.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();

            // NO_POSITION means no row is fully visible, for example an empty list, so 0 is stored
            // instead.
            if (index == RecyclerView.NO_POSITION) index = 0;

            // Save the playlist position and state to SharedPreferences
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit blocks until written. The call runs in onPause and before a refresh.
                    editor.commit();
                }
            }
        }
    }

    // region Action bar menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Every item comes from audio_list_options_menu. The share and refresh items are then
        // either kept or removed from the inflated menu.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // With the share option on, the item is pinned to the toolbar with the share icon.
        // Otherwise it is removed from the menu.
        if (showShareOption) {
            final MenuItem menuItem = menu.findItem(R.id.share);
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

        // The refresh item is kept only for expandable playlists. Keeping its reference lets
        // startRefresh and stopRefresh animate it.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Runs a startRefresh that was deferred because the menu did not exist yet.
            if (startProgressWhenReady) {
                startRefresh();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Passes the inflater and menu to the superclass's three-argument overload with true as
        // the last argument.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Ticks the submenu entry that matches the current mode each time the menu opens. Example:
     * ONE_TRACK checks repeat_mode_single, any mode other than SEQUENTIAL checks shuffle_mode_on,
     * and unmatched repeat modes leave repeat_mode_off checked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shuffle Mode
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            final SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                final Playlist.ShuffleMode shuffleMode = getShuffleModeOrDefault();
                final int menuItemId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                menuItem = subMenu.findItem(menuItemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        // Repeat Mode
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            final SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                final Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();
                // repeat_mode_off is the default, and only ONE_TRACK and ALL_TRACKS change it.
                int menuItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                }
                menuItem = subMenu.findItem(menuItemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the toolbar actions. Cases that set handled return true at once, and every other
     * item, including both shuffle choices, is also passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The scroll position is saved before expanding, so the list returns to the same row
            // when the expanded playlist arrives.
            case R.id.refresh:
                savePlaybackPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_f9c7ba387d");
                handled = true;
                break;
            // These cases leave handled false, so after changing the mode the item also goes to
            // super.onOptionsItemSelected.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            // Repeat choices are applied only while a playlist exists. Without one they fall
            // through to super unhandled.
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
            // Builds share text. When the service has a track, its now-playing text is used,
            // unless that text is the no_track placeholder, and a streaming item's URI is
            // appended. Otherwise the local current item goes through buildShareText. Example: now
            // playing "Song A" on a stream gives the listening_to text for "Song A", a space, then
            // the stream URI.
            case R.id.share:
                String shareText = "";
                if (audioService != null && audioService.hasTrack()) {
                    final String nowPlaying = audioService.getNowPlayingText();

                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, nowPlaying);
                    }

                    // The URI is appended only for streams. For local files and assets a path
                    // would mean nothing to the recipient.
                    final AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.isStream()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += item1.uri;
                    }
                } else if (playlist != null
                        && playlist.getCurrentIndex() != -1) {
                    // Used when the service has no track but the local playlist has a current
                    // index.
                    shareText = buildShareText(playlist.getCurrentItem());
                }
                // Falls back to the app label only when every earlier step left the text empty.
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to,
                            AppLabels.getLabel(this, sourceId));
                }
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            // Stop is sent to whichever service class is bound, using its own stop action.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            default:
                break;
        }

        if (handled) {
            return handled;
        }

        return super.onOptionsItemSelected(item);
    }

    // endregion

    // region Context menu

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int itemPosition) {
        // Adds entries only for a valid row. The row position is passed as each item's id, which
        // onContextItemSelected reads back, and the group id picks the action: 6 info, 1 ringtone,
        // 2 notification, 3 alarm, 4 share.
        if (playlist != null && playlist.isValidIndex(itemPosition)) {
            final AudioItem item = playlist.getItem(itemPosition);
            if (item != null) {
                menu.setHeaderTitle(item.title);

                // Track info is offered only when the row has an item. Otherwise a generic title
                // is used and only the sound and share entries can appear.
                menu.add(6, itemPosition,
                        Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // A ringtone is offered only on devices with telephony, which matches the check
            // repeated in setSound.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, itemPosition,
                        Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, itemPosition,
                        Menu.NONE, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, itemPosition,
                        Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, itemPosition,
                        Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    // This gets called when the user selects a context menu item
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the playlist position chosen in onCreateContextMenu. An id of -1 marks an
        // item from some other menu and goes straight to super.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        boolean handled = false;
        // Dispatches on the group id. Every recognised group returns true even when its guard
        // skipped the action, and only unknown groups reach super.
        switch (item.getGroupId()) {
            // Stores the item and opens dialog 3. onPrepareDialog starts the metadata fetch for
            // pendingTrack.
            case 6:
                // track info
                if (playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        pendingTrack = selectedItem;
                        showDialog(3);
                    }
                }
                handled = true;
                break;
            // Sound actions first need permission to write system settings, on API 23 and later
            // through a system screen. Only then is the storage permission requested, with the
            // group number passed on as the request code.
            case 1:
                // ringtone
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission(1, position);
                    } else {
                        requestWriteSettings(1, position);
                    }
                }
                handled = true;
                break;
            case 2:
                // notification sound
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission(2, position);
                    } else {
                        requestWriteSettings(2, position);
                    }
                }
                handled = true;
                break;
            case 3:
                // alarm sound
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission(3, position);
                    } else {
                        requestWriteSettings(3, position);
                    }
                }
                handled = true;
                break;
            // Downloads the item and plays it when done. A PLAY intent for the service is wrapped
            // in a PendingIntent and handed to the cache, either directly when it is bound or
            // through a DOWNLOAD intent. Live and non-downloadable items are skipped.
            case 11:
                // cache now and play
                if (playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                            // Each PendingIntent gets its own request code from RequestCodes.next.
                            // PendingIntents whose intents differ only in extras but share a
                            // request code would be treated as the same one.
                            final int startServiceReqCode = RequestCodes.next();

                            final Playlist list = playlist;
                            final String trackName = selectedItem.title;

                            // The PLAY intent carries the index, player type, playlist id and
                            // manager action prefix, so the service can find the playlist when it
                            // fires later, possibly after this screen has gone.
                            final Intent playIntent
                                    = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this,
                                    AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                            if (list != null) {
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID",
                                        list.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1592590857_f9c7ba387d_PlaylistManager.getActionPrefix());

                            if (trackName != null && !trackName.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", trackName);
                            }

                            // A service PendingIntent for loading the saved playlist file is
                            // nested in the PLAY intent, so the playlist can be loaded again
                            // before playback.
                            final Intent loadPlaylistIntent
                                    = Audioplayer_1592590857_f9c7ba387d_PlaylistManager.createLoadIntent(this,
                                    "Audioplayer_1592590857_f9c7ba387d_playlist.json");
                            final PendingIntent playlistPendingIntent
                                    = PendingIntent.getService(this,
                                    RequestCodes.next(),
                                    loadPlaylistIntent, 0);
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                                    playlistPendingIntent);

                            final PendingIntent pendingIntent
                                    = PendingIntent.getService(this,
                                    startServiceReqCode,
                                    playIntent, 0);

                            // PendingIntent.getService with flags 0 returns a PendingIntent in
                            // normal use. The null check leads to the error toast.
                            if (pendingIntent != null) {
                                // When the cache service is bound, the download is queued directly
                                // with the play PendingIntent. Otherwise an explicit DOWNLOAD
                                // intent with AUTOPLAY true starts the service.
                                if (audioCacheService != null) {
                                    audioCacheService.enqueueDownload(selectedItem.uri, false,
                                            true, pendingIntent);
                                } else {
                                    final Intent downloadIntent
                                            = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(), AudioCacheService.class);

                                    downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI",
                                            selectedItem.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT",
                                            pendingIntent);

                                    startService(downloadIntent);
                                }

                                getEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f9c7ba387d");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                handled = true;
                break;
            // Same as 11 but without playback. With the cache unbound, AUTOPLAY false is sent and
            // no PendingIntent is attached.
            case 12:
                // cache later
                if (playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.uri);
                            } else {
                                final Intent downloadIntent
                                        = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(), AudioCacheService.class);

                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI",
                                        selectedItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);

                                startService(downloadIntent);
                            }
                        }
                    }
                }
                handled = true;
                break;
            // Cancelling needs the bound cache service. There is no intent fallback, so without
            // the binding nothing happens.
            case 13:
                // cancel caching
                if (playlist != null) {
                    if (audioCacheService != null) {
                        final AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.uri);
                        }
                    }
                }
                handled = true;
                break;
            // Deletes the cached copy, either directly or through a DELETE intent when the cache
            // service is not bound.
            case 19:
                // delete cached file
                if (playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(selectedItem.uri);
                        } else {
                            final Intent deleteIntent
                                    = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);

                            deleteIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);

                            startService(deleteIntent);
                        }
                    }
                }
                handled = true;
                break;
            case 18:
                // move to queue start
                if (audioService != null && playlist != null) {
                    boolean updateAdapter = false;
                    // The service is reset only when it is playing this playlist and the position
                    // is in range. Otherwise only the track's saved cache position is reset.
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isValidIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }

                        updateAdapter = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            updateAdapter = true;
                        }
                    }

                    // The rows are redrawn only when a progress value was actually reset.
                    if (updateAdapter) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            // Pauses only when the service is playing this playlist and the position is valid. The
            // start position is reset first.
            case 16:
                // pause
                if (audioService != null && playlist != null) {
                    // The chosen row's index is only range-checked. The pause applies to whatever
                    // the service is playing in this playlist.
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isValidIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        final Intent pauseIntent
                                = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                handled = true;
                break;
            // Same guard as pause, sending the service's stop action instead.
            case 17:
                // stop
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isValidIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        final Intent stopIntent
                                = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(stopIntent);
                    }
                }
                handled = true;
                break;
            // Groups 14 and 15 both start the row through playTrackAt and log a Play event.
            case 14:
                // play
                playTrackAt(position);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f9c7ba387d");
                handled = true;
                break;
            case 15:
                // play queued
                playTrackAt(position);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f9c7ba387d");
                handled = true;
                break;
            // Shares one row through buildShareText, falling back to the app label. A missing item
            // or playlist shows an error toast instead.
            case 4:
                // share
                if (shareEnabled) {
                    Intent sendIntent = null;

                    if (playlist != null) {
                        final AudioItem sharingItem = playlist.getItem(position);
                        if (sharingItem != null) {
                            String shareText = buildShareText(sharingItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        AppLabels.getLabel(this, sourceId));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                handled = true;
                break;
            default:
                break;
        }

        if (handled) {
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Continues a sound request once write-settings access exists. Without storage permission it
     * asks for it, showing a rationale dialog first when Android suggests one, and uses type as
     * the request code. With permission it sets the sound at once. Example: type 2 with permission
     * granted calls setSound with TYPE_NOTIFICATION and clears both pending fields.
     */
    private void requestSoundPermission(final int type, int position) {
        pendingRingtoneType = type;
        pendingItemIndex = position;

        // The pending fields are stored first because the permission result arrives later in
        // onRequestPermissionsResult, which reads pendingItemIndex.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // Uses the pending field as the request code. Its value
                                        // still equals type unless another request replaced it
                                        // while the dialog was open.
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_f9c7ba387d.this,
                                                new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                    }
                                    break;
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingRingtoneType = -1;
                                        pendingItemIndex = -1;
                                    }
                                    break;
                                    default: {
                                        pendingRingtoneType = -1;
                                        pendingItemIndex = -1;
                                    }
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
                // Without a rationale, the system request goes straight out. The result comes back
                // to onRequestPermissionsResult under the same request code.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Group numbers map to RingtoneManager types: 1 ringtone, 2 notification, 3 alarm.
            // Other values set nothing but still clear the pending fields.
            switch (type) {
                case 1:
                    setSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * One listener handles both buttons and tells them apart by the which argument. Dismissing
     * with Back goes to the cancel listener instead of the click listener.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Request codes 1, 2 and 3 are the sound types used by requestSoundPermission. An empty result
     * array means the request was interrupted and leads to nothing. Example: code 3 with a grant
     * calls setSound for pendingItemIndex with TYPE_ALARM.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted!
                    setSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted!
                    setSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted!
                    setSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            // Other request codes go to the superclass. The pending fields below are cleared for
            // them too.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Cleared after every result, granted or not, so a late or repeated callback cannot reuse
        // an old row.
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Stores the request and explains why write-settings access is needed. OK opens the system
     * write-settings screen for this package with request code 50, and cancel or dismiss clears
     * the pending request.
     */
    private void requestWriteSettings(int type, int position) {
        pendingRingtoneType = type;
        pendingItemIndex = position;
        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // ACTION_MANAGE_WRITE_SETTINGS with a package: URI opens the
                                // per-app page. Its result goes to onActivityResult with code 50.
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse(
                                        "package:com.ixlerel.dev423122.app794532"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                                break;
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
     * Before API 23 (M), WRITE_SETTINGS is granted at install, so this returns true. From M onward
     * the user-granted state is checked.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ? Settings.System.canWrite(this) : true;
    }

    /**
     * Receives metadata from a background task. The task fields are cleared straight away, and the
     * dialog work is posted to the main thread: it removes progress dialog 3, fills the trackInfo
     * fields from the item and result, and shows dialog 2. A null result, or the very object that
     * LoadResult.empty() returns (the != compares references), leaves only the item's own title
     * and description.
     */
    private void onTrackInfoLoaded(final AudioItem item, final LoadResult result) {
        metadataTask = null;
        pendingTrack = null;
        if (uiHandler != null) {
            // Posting moves removeDialog and showDialog onto the main thread whatever thread the
            // task callback ran on.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    if (result != null && result != LoadResult.empty()) {
                        final String lineSeparator
                                = System.getProperty("line.separator");

                        // Example: item title "Station" with song title "Tune" gives "Station",
                        // two line separators, then "Tune".
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + lineSeparator
                                    + lineSeparator + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // Example: status=1 with 3 current and 10 unique listeners gives the online
                        // label, then the current, peak and maximum listener lines, then the
                        // bitrate, each on its own line.
                        trackInfoShoutcast
                                = ((result.status != 0)
                                ? getString(R.string.metadata_status_online)
                                : getString(R.string.metadata_status_offline))
                                + lineSeparator + getString(
                                R.string.metadata_current_listeners,
                                result.currentListeners, result.uniqueListeners)
                                + lineSeparator + getString(
                                R.string.metadata_peak_listeners,
                                result.peakListeners)
                                + lineSeparator + getString(
                                R.string.metadata_max_listeners,
                                result.maxListeners) + lineSeparator
                                + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        // Without a result the stream section is set empty, so onPrepareDialog
                        // hides it.
                        trackInfoTitle = item.title;

                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are always emptied, so their sections stay hidden.
                    // The description comes from the playlist item, not from the fetched result.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // Showing dialog 2 triggers onPrepareDialog, which copies the fields above
                    // into the views.
                    showDialog(2);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * True for any non-null URL that differs from lastBadHtml, including every non-null URL while
     * lastBadHtml is null. A null URL gives false.
     */
    private boolean isNewBadHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Builds the managed dialogs. Dialog 2 is the track-info view and dialog 3 is an indeterminate
     * progress dialog. The framework keeps a created dialog and calls onPrepareDialog before each
     * showing, and removeDialog discards it so the next showDialog builds it again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // Inflated once per dialog instance, and kept in trackInfoView so onPrepareDialog
                // and onSaveInstanceState can reach its children.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel clear the flag, so a closed dialog is not
                                // saved as showing.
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
            case 3:
                // Indeterminate because the fetch reports no progress, only a result or an error.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                // Cancelling while a fetch is running stops the task and removes the dialog. If no
                // task is set, only the default cancel happens.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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

    /**
     * Dialog 2 is filled from the trackInfo fields. Dialog 3 starts the metadata fetch, so each
     * showDialog(3) launches a new task for pendingTrack.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each section follows one rule: a non-empty value shows its heading, divider line and
        // text, and an empty or null value hides all three. The title alone falls back to the
        // track_has_no_title string.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                // Title
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title is replaced with a placeholder instead of being hidden.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year and stream sections use the same show-or-hide rule, each
                // with its own ids.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }

                View descHeading = trackInfoView.findViewById(R.id.description_heading);
                View descLine = trackInfoView.findViewById(R.id.description_line);
                TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descHeading != null) descHeading.setVisibility(View.VISIBLE);
                    if (descLine != null) descLine.setVisibility(View.VISIBLE);
                    if (descText != null) {
                        descText.setText(trackInfoDescription);
                        descText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView
                                = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the new text is laid out. Scrolling
                            // before layout would be clamped to the old content height.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descHeading != null) descHeading.setVisibility(View.GONE);
                    if (descLine != null) descLine.setVisibility(View.GONE);
                    if (descText != null) descText.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Picks how to fetch metadata. Live items use StreamInfoTask2 unless their URL equals
            // lastBadHtml, in which case an empty result is shown at once. Assets use
            // AssetInfoTask on a file descriptor, and other items use StreamInfoTask. With no
            // pending item, the dialog is removed with a no-info toast.
            final AudioItem item = pendingTrack;
            if (item != null) {
                // do we have a shoutcast source?
                if (item.type.isLive()) {
                    // A live URL equal to lastBadHtml skips the network fetch and goes directly to
                    // an empty result.
                    if (isNewBadHtml(item.uri)) {
                        pendingTrack = item;
                        // On an HTML error page the dialog is dismissed with a toast, and no info
                        // dialog is shown. Errors get the same toast, and cancellation only clears
                        // state.
                        final StreamInfoTask2 liveTask = new StreamInfoTask2(new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult loadResult) {
                                if (loadResult.badHtml) {
                                    if (uiHandler != null) {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                removeDialog(3);
                                                Toast.makeText(
                                                        Audioplayer_1592590857_f9c7ba387d.this,
                                                        R.string.bad_html_message,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                    // The task state is cleared directly in the callback, while
                                    // the dialog and toast work is posted to the main thread.
                                    metadataTask = null;
                                    pendingTrack = null;
                                } else {
                                    onTrackInfoLoaded(item, loadResult);
                                }
                            }

                            @Override
                            public void onError(String error, int code) {
                                metadataTask = null;
                                pendingTrack = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            Toast.makeText(Audioplayer_1592590857_f9c7ba387d.this,
                                                    R.string.bad_html_message,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }

                            public void onCancelled(LoadResult loadResult) {
                                metadataTask = null;
                                pendingTrack = null;
                            }
                        });
                        // Stored before execute, so the progress dialog's cancel listener can
                        // cancel it.
                        metadataTask = liveTask;
                        liveTask.execute(new String[]{item.uri});
                    } else {
                        // An empty result still opens dialog 2, with just the item's title and
                        // description.
                        onTrackInfoLoaded(item, LoadResult.empty());
                    }
                } else {
                    // One callback object serves both the asset and the stream task. Its error
                    // path shows no_track_info instead of bad_html_message.
                    pendingTrack = item;
                    final StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
                        @Override
                        public void onResult(LoadResult loadResult) {
                            if (loadResult.badHtml) {
                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            Toast.makeText(Audioplayer_1592590857_f9c7ba387d.this,
                                                    R.string.bad_html_message,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                                metadataTask = null;
                                pendingTrack = null;
                            } else {
                                onTrackInfoLoaded(item, loadResult);
                            }
                        }

                        @Override
                        public void onError(String error, int code) {
                            metadataTask = null;
                            pendingTrack = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        Toast.makeText(Audioplayer_1592590857_f9c7ba387d.this,
                                                R.string.no_track_info, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }

                        public void onCancelled(LoadResult loadResult) {
                            metadataTask = null;
                            pendingTrack = null;
                        }
                    };
                    // Asset items are opened from the APK assets. Example: playlist folder "music"
                    // and URI "a.mp3" open "music/a.mp3", while an empty or null folder opens
                    // "a.mp3".
                    if (item.isAsset()) {
                        final AssetInfoTask assetTask = new AssetInfoTask(callback);
                        metadataTask = assetTask;
                        try {
                            String filename = item.uri;
                            final String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            // openFd works only for assets that can be mapped directly. Any
                            // IOException it throws goes to the catch below, which clears the task
                            // and shows no_track_info.
                            AssetFileDescriptor afd
                                    = getAssets().openFd(filename);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();

                            metadataTask = null;
                            pendingTrack = null;

                            if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        Toast.makeText(Audioplayer_1592590857_f9c7ba387d.this,
                                                R.string.no_track_info, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else {
                        final StreamInfoTask streamTask = new StreamInfoTask(callback);
                        metadataTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                    }
                }
            } else {
                // Dialog 3 can be prepared with no pending item, and then it is removed with a
                // toast instead of starting a fetch.
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                            Toast.makeText(Audioplayer_1592590857_f9c7ba387d.this,
                                    R.string.no_track_info, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Code 50 is the write-settings screen opened by requestWriteSettings. Access now granted
     * resumes the stored sound request, and denial clears it. super is called for every request
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //If the request was the write settings permission, check to see if we have it now
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Both pending fields must be set. A request cleared in the meantime is not
                // resumed.
                if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                    requestSoundPermission(pendingRingtoneType, pendingItemIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        }

        // Runs after the code-50 handling as well, so the superclass sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True when there is no TelephonyManager at all, or when the phone type is anything but
     * PHONE_TYPE_NONE. Tablets without a phone radio report NONE.
     */
    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Checks conditions in order and toasts on the first failure: mounted external storage, a
     * playlist, a valid index, a non-live item, and telephony when a ringtone is requested. On
     * success it sends the item, the playlist folder and the type to SetRingtoneService, whose
     * result comes back as a broadcast.
     */
    private void setSound(int position, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                final AudioItem item = playlist.isValidIndex(position)
                        ? playlist.getItem(position)
                        : null;
                if (item != null) {
                    // A live stream cannot be set as a sound, so a toast names the rejected type
                    // through getTypeLabel.
                    if (item.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Only ringtones need telephony. Notification and alarm sounds are allowed
                        // on devices without a phone radio.
                        boolean hasTelephony = hasTelephony();
                        if (!hasTelephony && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The folder is sent with the item so the service can resolve relative
                            // asset paths, the same way onPrepareDialog prefixes the folder.
                            final Intent saveIntent = new Intent(this, SetRingtoneService.class);
                            saveIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                            saveIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.folder);
                            saveIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);

                            startService(saveIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager type constants to their labels. Any other value throws
     * IllegalArgumentException, so callers may pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getTypeLabel(int ringtoneType) {
        String typeTxt;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeTxt = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeTxt = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeTxt = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return typeTxt;
    }

    /**
     * Only MEDIA_MOUNTED counts. A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it returns
     * false.
     */
    private static boolean isExternalStorageMounted() {
        // Determine whether external storage is mounted
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    // endregion

    private String buildShareText(AudioItem item) {
        // Formats a title with optional details in parentheses, joined by commas in the order
        // artist, album, year, and appends the URI for streams. Without a title, only the URI is
        // used. Example: title "Song", artist "Art", year "1999", no album, not a stream gives
        // "Song (Art, 1999)".
        String shareText = "";
        if (item != null) {
            String songTitle = item.title;
            if (songTitle != null && songTitle.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // The parentheses are added only when at least one detail exists, so a bare title
                // stays unadorned.
                if (hasArtist || hasAlbum || hasYear) {
                    songTitle += " (";
                    if (hasArtist) {
                        songTitle += artist;
                        if (hasAlbum) {
                            songTitle += ", " + album;
                        }
                        if (hasYear) {
                            songTitle += ", " + year;
                        }
                    } else if (hasAlbum) {
                        songTitle += album;
                        if (hasYear) {
                            songTitle += ", " + year;
                        }
                    } else if (hasYear) {
                        songTitle += year;
                    }
                    songTitle += ")";
                }

                // Streams get their URI after a space. The title is non-empty at this point, so
                // the space is always added.
                boolean hasUrl = item.isStream();

                shareText = songTitle;
                if (hasUrl) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += item.uri;
                }
            } else {

                // With no title, the URI alone is shared. If it is also empty, shareText stays "".
                String url = item.uri;
                boolean hasUrl = (url != null && url.length() > 0);

                if (hasUrl) {
                    shareText = item.uri;
                }
            }
        }

        // The result is always passed through the listening_to format, even when shareText is
        // empty.
        return getString(R.string.listening_to, shareText);
    }

    // region View.OnClickListener

    @Override
    public void onClick(View view) {
        // Dispatches control clicks by view id. Play, pause and stop send intents to the service.
        // Prev and next go to the service only when it plays this playlist and otherwise just move
        // the local cursor. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back
        // to OFF.
        if (view == null) return;

        int id = view.getId();
        if (id == R.id.play) {
            // Play hands the service this playlist every time and starts from the playlist's
            // current index, or 0 when there is no playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;

                final Intent intent = new Intent(
                        audioService.getPlayAction(), null, this,
                        audioService.getClass());
                // The current index can be -1 when nothing was selected. The intent carries it
                // through unchanged.
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

                startService(intent);

                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f9c7ba387d");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                final Intent pauseIntent
                        = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                final Intent stopIntent
                        = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            // When the service is playing this playlist, the service moves tracks itself.
            // Otherwise only the local cursor moves, and the rows are redrawn to show it.
            if (isPlaylistPlaying()) {
                final Intent intent
                        = new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                // Moves the local cursor without playing anything, so the next Play starts from
                // the new index.
                playlist.previous();

                final RecyclerView.Adapter adapter
                        = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlaylistPlaying()) {
                final Intent intent
                        = new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                // MANUAL is passed so the playlist can treat a user skip differently from an
                // automatic advance.
                playlist.next(Playlist.AdvanceReason.MANUAL);

                final RecyclerView.Adapter adapter
                        = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggle rule: SEQUENTIAL turns shuffle on, and any other mode turns it off. Both
            // paths show a toast.
            if (getShuffleModeOrDefault() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Example: OFF becomes ONE_TRACK with the "repeating current song" toast.
            Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();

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
            }
        }
    }

    // endregion

    private void startRefresh() {
        // Expands the refresh item's action view to show progress. If the menu has not been
        // created yet, the flag is set instead and onCreateOptionsMenu starts it later.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            // Flag that we want to get started as soon as we have the
            // menu item to animate
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the action view if the item exists and always clears the deferred flag, so a later
     * menu creation does not start the animation again.
     */
    private void stopRefresh() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    // region Receivers

    private final ServiceConnection audioServiceConnection
            = new ServiceConnection() {
        // Takes the service from the binder and reconciles playlists. An empty service receives
        // this playlist, while a matching service playlist replaces the local one so both share
        // one object. It then refreshes the UI, starts the blink for a paused track, runs any
        // pending autoplay and updates the indicators.
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            // The binder is assumed to be this app's ServiceBinder. serviceRef.get() can return
            // null, and the null checks below cover that.
            final ServiceBinder binder = (ServiceBinder) serviceBinder;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            refreshPlaybackUi();

            // A track paused on this playlist makes the current-time label start blinking straight
            // after connecting.
            if (audioService != null && isPlaylistPlaying()
                    && audioService.getState()
                    == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service without a playlist, or with an empty one, takes this screen's playlist
                // with a zero start position.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {

                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;

                    audioService.setKeepPosition(false);
                } else {

                    // When both are the same playlist, the local field switches to the service's
                    // object, so index and state changes made by the service show up directly in
                    // the adapter.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;

                        audioService.startPosition = 0;

                        audioService.setKeepPosition(false);

                        PlaylistAdapter adapter
                                = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                }

                // Same rule as setupAdapter: play only when the service is stopped, or paused on a
                // different playlist, and consume the index either way.
                if (autoPlayIndex >= 0) {
                    if (audioService.isStopped()
                            || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        playTrackAt(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    // Unlike the branch in setupAdapter, this one plays index 0 without checking
                    // the service state.
                    playTrackAt(0);
                    autoPlayFirst = false;
                }
            }

            // Indicators are refreshed after binding because the mode getters fall back to the
            // service only now that it exists.
            updateShuffleIndicator(getShuffleModeOrDefault());
            updateRepeatIndicator(getRepeatModeOrDefault());
        }

        // Called when the connection is lost, for example when the service's process dies. Only
        // the flag changes, and audioService keeps its old reference.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    private final ServiceConnection cacheServiceConnection
            = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            // Stores the cache service reference and loads its state files.
            final ServiceBinder binder = (ServiceBinder) serviceBinder;
            // onStart binds this connection and onStop unbinds it, so audioCacheService is set
            // only while the screen is started.
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            // Sets the cache's current file name before asking it to load this screen's cache
            // file.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound(
                    "Audioplayer_1592590857_f9c7ba387d_cache.dat");
        }

        // Clears the bound flag and the loader reference, while audioCacheService keeps its
        // reference until onStop.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            trackInfoLoader = null;
        }
    };

    /**
     * Hands the given playlist to the audio service, carrying over the current
     * track position and playback state when it matches the service's playlist.
     */
    private void attachPlaylistToService(Playlist newPlaylist) {
        // Does nothing unless both the service and the new playlist exist. With no service
        // playlist, the new one is attached directly without carrying over index or state.
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // Callers assign the field before calling, so playlist is usually newPlaylist.
                // When the service already holds that object, the index search is skipped.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // When the service plays a different playlist, it is left untouched and the
                    // new list is not attached.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is kept only when its item matches the track
                    // actually playing. Otherwise the playing item is searched for in the new
                    // list, first by item and then by URI.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // Example: service index 3 holds X and X is playing, so 3 is kept. If index 3
                    // holds Y while X plays and X sits at 5 in the new list, 5 is used.
                    if (currentIndex == -1
                            || !AudioItem.areSame(servicePlaylist.getItem(currentIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem
                                = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1, or one out of range for the new list, leaves the new
                    // playlist's own current index alone.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The player state is copied so the new list reports the same play, pause or stop
                // state as the running service.
                newPlaylist.playerState
                        = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Registered in onStart and unregistered in onStop for the ringtone service's RINGTONE_SET and
     * ERROR broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies the playlist manager's results. LOADED and EXPANDED adopt the manager's current
     * playlist, keep the saved modes, attach it to the service and rebuild the list. NOT_LOADED
     * starts an expansion, and an ERROR with status ERROR_EXPANDING stops the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            boolean needRebind = false;
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9c7ba387d.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the local playlist is replaced. It is true when the service has
                // no playlist or is playing the old local one, so the service follows the new
                // list.
                needRebind = (audioService != null
                        && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().
                        isSamePlaylist(playlist)));

                // The modes are read before the swap, so the preference value, or failing that the
                // old playlist's mode, is carried onto the new list.
                Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();
                Playlist.ShuffleMode shuffleMode = getShuffleModeOrDefault();

                // The manager publishes its result through a static accessor. The broadcast itself
                // carries no playlist.
                Playlist newPlaylist = Audioplayer_1592590857_f9c7ba387d_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;

                    // prefer shared preferences
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Carries the playing track's index and state onto the new list before the
                    // adapter shows it.
                    attachPlaylistToService(playlist);

                    setupAdapter();

                    updateShuffleIndicator(getShuffleModeOrDefault());
                    updateRepeatIndicator(getRepeatModeOrDefault());

                    // A loaded list is saved back immediately. The EXPANDED branch skips this
                    // because expandPlaylist already asked for SAVE_AFTER_EXPANDING.
                    savePlaylistState();

                    // Setting the playlist again after attachPlaylistToService covers the case
                    // where the service had no playlist or the attach step returned early.
                    if (needRebind) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    refreshPlaybackUi();

                    if (audioService != null && isPlaylistPlaying()
                            && audioService.getState()
                            == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9c7ba387d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // A missing or stale saved file leads to a full expansion from the resource
                // arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9c7ba387d.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                needRebind = (audioService != null
                        && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().
                        isSamePlaylist(playlist)));

                Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();
                Playlist.ShuffleMode shuffleMode = getShuffleModeOrDefault();

                Playlist newPlaylist = Audioplayer_1592590857_f9c7ba387d_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;

                    // prefer shared preferences
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    attachPlaylistToService(playlist);

                    setupAdapter();

                    updateShuffleIndicator(getShuffleModeOrDefault());
                    updateRepeatIndicator(getRepeatModeOrDefault());

                    if (needRebind) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // Ends the refresh progress even when the manager returned no playlist.
                stopRefresh();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9c7ba387d.PlaylistManager.broadcast.ERROR".
                    equals(action)) {
                final String status =
                        intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a string that is
                    // not a constant name.
                    final PlaylistStatus playlistStatus =
                            PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            // Only an expansion error changes the UI, by ending the refresh
                            // progress. Save and load errors are consumed silently.
                            stopRefresh();
                            break;
                        default:
                            // ignore others
                            break;
                    }
                }
            }
        }
    }

    /**
     * Updates the controls from audio service broadcasts.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Every broadcast is ignored unless the service is playing this screen's playlist, so
            // another screen's playback never changes these controls.
            if (!isPlaylistPlaying()) {
                return;
            }

            // Maps the broadcast playback state onto the buttons, seek bar, time label and blink.
            // Then the rows are redrawn in every case.
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(
                    action)) {
                final String state = intent.getStringExtra(
                        "com.ixlerel.dev423122.app794532.extra.STATE");

                intent.getIntExtra(
                        "com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws when the STATE extra is missing or not a constant name, so
                // the sender must always include a valid state.
                final AudioService.PlaybackState playbackState
                        = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing shows the pause button and zeroes the position before the new
                    // track has a duration.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        break;
                    // Stopped resets the position. A real title is replaced by an empty string,
                    // while the no_track placeholder is kept.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        updatePlayButtons(false);
                        stopBlink();
                        // Example: statusText "Song A" becomes "", while a statusText equal to
                        // no_track stays unchanged.
                        if (statusText != null && !statusText.equals(
                                getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing runs a full refresh, which also sets the duration and schedules
                    // progressUpdater.
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayButtons(true);
                        stopBlink();
                        break;
                    // Paused shows the play button and starts the blinking of the current-time
                    // label.
                    case Paused:
                        updatePlayButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                }

                // Rows are redrawn after every state change so each row's playing or paused marker
                // follows the service.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // Position updates apply only while the seek bar is cached. The extra defaults to
                // 0 when missing.
                if (seekBar != null) {
                    final int position = intent.getIntExtra(
                            "com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeCurrent(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".
                    equals(action)) {
                String text
                        = intent.getStringExtra(
                        "com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");

                // An empty text shows the no_track placeholder. A non-empty text is blanked when
                // the service is stopped and a real title is already shown, which keeps the
                // Stopped rule.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getState()
                            == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(
                            getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".
                    equals(action)) {
                // A missing error message leaves the title unchanged.
                final String errorMessage
                        = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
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
    // endregion

    private void requestPlaylistLoad(long maxAgeMilliseconds) {
        // Asks the manager to load the saved JSON playlist. The max age is sent with it, and the
        // result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, the latter leading to
        // expandPlaylist.
        final Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9c7ba387d.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1592590857_f9c7ba387d_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_f9c7ba387d_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);

        startService(intent);
    }

    /**
     * Publishes the current playlist to the manager and then sends SAVE with the JSON file name.
     * The playlist is set before startService, so the manager finds it when handling the action.
     */
    private void savePlaylistState() {
        final Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9c7ba387d.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1592590857_f9c7ba387d_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_f9c7ba387d_playlist.json");

        Audioplayer_1592590857_f9c7ba387d_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    // region Refresh UI elements

    private void refreshPlaybackUi() {
        // Redraws the playback controls from the service. Without a seek bar in the layout it
        // returns before touching anything else. When the service is playing this playlist, the
        // seek bar range, position, times, title and buttons come from the service, and updates
        // are scheduled while playing. Otherwise everything shows the idle state.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) return;

        if (audioService != null && isPlaylistPlaying()) {

            seekBar.setEnabled(true);

            // The duration is the seek bar's maximum, so positions and seekTo values share the
            // same unit.
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());

                // The title is overwritten only when the view was not cached, nothing was shown
                // yet, or the placeholder is showing. This keeps an error message set by the ERROR
                // broadcast.
                if (trackTitleView == null || statusText == null
                        || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                final int position = audioService.getPosition();
                // A position of -1 means unknown and shows as 0 with "0:00".
                if (position != -1) {
                    seekBar.setProgress(position);

                    setTimeCurrent(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(0);

                    setTimeCurrent("0:00");
                }

                // A duration of -1 likewise shows "0:00".
                final int duration = audioService.getDuration();
                if (duration != -1) {
                    setTimeTotal(TimeFormatter.format(duration));
                } else {
                    setTimeTotal("0:00");
                }

                // Starts the once-per-second progress updates. progressUpdater reschedules itself
                // while the service keeps playing.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }

            // A new listener is attached on each refresh. It seeks only for user drags on this
            // playlist, but updates the time label for any drag while the service exists.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                   @Override
                                                   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                       if (fromUser && audioService != null) {
                                                           if (isPlaylistPlaying()) {
                                                               audioService.seekTo(progress);
                                                           }

                                                           setTimeCurrent(TimeFormatter.format(progress));
                                                       }
                                                   }

                                                   @Override
                                                   public void onStartTrackingTouch(SeekBar seekBar) {
                                                   }

                                                   @Override
                                                   public void onStopTrackingTouch(SeekBar seekBar) {
                                                   }
                                               }

            );

            // The buttons follow the service's playing flag. updatePlayButtons checks
            // isPlaylistPlaying again.
            updatePlayButtons(audioService.isPlaying());
        } else {
            // Idle state: the bar is disabled and zeroed, times read "0:00", the placeholder title
            // shows, the blink stops, and the rows are redrawn.
            seekBar.setEnabled(false);

            seekBar.setProgress(0);

            updatePlayButtons(false);

            setTimeCurrent("0:00");

            setTimeTotal("0:00");

            setTrackTitle(getString(R.string.no_track));

            stopBlink();

            final RecyclerView.Adapter adapter
                    = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setTrackTitle(String title) {
        // statusText is recorded even when no title view is found, so saved state and later
        // placeholder checks still see the latest value.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Looks the label up lazily and keeps it. A missing label makes this a no-op.
     */
    private void setTimeTotal(String timeTotal) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeTotal);
        }
    }

    /**
     * timeCurrentView stays cached after its first lookup, and stopBlink and the blink runnable
     * use it only once it is set.
     */
    private void setTimeCurrent(String timeCurrent) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeCurrent);
        }
    }

    private void updatePlayButtons(boolean isPlaying) {
        // Pause shows only while playing this screen's playlist. Exactly one of play and pause is
        // visible whenever both buttons exist.
        boolean showPause = (isPlaying && isPlaylistPlaying());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton img = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (img != null) {
            // SHUFFLE only changes the tint to primary and keeps the current icon. SEQUENTIAL and
            // the default case reset the shuffle icon with the secondary tint.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    img.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    img.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    img.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView img = (ImageView) findViewById(R.id.indicator_repeat);
        if (img != null) {
            // OFF and unknown modes show the plain repeat icon in secondary, ALL_TRACKS shows it
            // in primary, and ONE_TRACK switches to the repeat-one icon in primary.
            switch (repeatMode) {
                case OFF:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    img.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    img.setColorFilter(ThemeUtils.resolveColor(this,
                            R.attr.colorPrimary));
                    img.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    img.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    img.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Shows only non-empty messages, reusing one Toast whose text is replaced before each show.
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

    /**
     * Stops the blink and makes the time label visible again. Nothing happens until the label has
     * been cached, since the blink only toggles that cached view.
     */
    private void stopBlink() {
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reconciles cache records with files on disk and with current playback, marking stale entries
     * and setting PLAYING, STREAMING or PAUSED on the current track. doInBackground returns
     * whether any record changed, and onPostExecute then redraws the list. owner must be set
     * before execute, because it is read without a null check.
     */
    final class CacheStateUpdateTask extends AsyncTask<Object, Void, Boolean> {

        Audioplayer_1592590857_f9c7ba387d owner;

        @Override
        protected Boolean doInBackground(Object... params) {
            int count;

            boolean updated = false;

            // Runs only when both a playlist and a bound cache service exist. Otherwise it reports
            // no change.
            if (owner.playlist != null && owner.audioCacheService != null) {
                final boolean autoRemove = CacheSettings.isEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                // Stays empty unless the service is playing this playlist, so no row counts as the
                // streaming one for a foreign playlist.
                AudioItem streamingItem = AudioItem.empty();
                boolean playlistsMatch = false;
                // With a service, playback states are reconciled too. Without one, only the file
                // checks in the else branch run.
                if (owner.audioService != null) {
                    playlistsMatch = owner.playlist.isSamePlaylist(
                            owner.audioService.getPlaylist());
                    if (playlistsMatch) {
                        streamingItem = owner.audioService.getCurrentItem();
                    }
                    count = owner.playlist.size();
                    for (int i = 0; i < count; i++) {
                        // Cancellation is checked before each row, so onStop's cancel stops the
                        // loop at the next item.
                        if (isCancelled()) break;

                        AudioItem item = owner.playlist.getItem(i);
                        if (item == null) continue;

                        final String uri = item.uri;
                        final boolean isStreaming = item.isSameTrack(
                                streamingItem);
                        if (owner.audioCacheService.isInMap(uri)) {
                            CacheItem cacheItem
                                    = owner.audioCacheService.getItem(uri);
                            // check if cached, but file corrupt or has been deleted by user
                            if (cacheItem.partial) {
                                // The file is checked only when auto-remove is enabled. Example:
                                // with autoRemove false, cachedFileExists stays false and every
                                // partial entry has its flag cleared.
                                boolean cachedFileExists = false;
                                if (autoRemove
                                        && owner.audioCacheService != null
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0) {
                                    File cachedFile = new File(
                                            owner.audioCacheService.getFilePath(
                                                    cacheItem.fileName));
                                    if (cachedFile.exists()) {
                                        cachedFileExists = true;
                                    }
                                }

                                // A partial entry whose file is gone loses its flag and counts as
                                // an update.
                                if (!cachedFileExists) {
                                    owner.audioCacheService.setFlag(uri, false);
                                    updated = true;
                                }
                            } else {
                                // check if downloaded, but file corrupt or has been deleted by user
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean downloadedFileExists = false;
                                    if (autoRemove
                                            && owner.audioCacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0) {
                                        File downloadedFile = new File(
                                                owner.audioCacheService.getFilePath(
                                                        cacheItem.fileName));
                                        if (downloadedFile.exists()) {
                                            downloadedFileExists = true;
                                        }
                                    }

                                    // A downloaded entry with its file present is flagged again,
                                    // and one without its file drops back to NONE. Either way the
                                    // rows are redrawn.
                                    if (downloadedFileExists) {
                                        owner.audioCacheService.setFlag(uri, true);
                                    } else {
                                        owner.audioCacheService.setState(uri,
                                                CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }

                            CacheItem.CacheState cacheState
                                    = cacheItem.state;

                            // if item is marked as queued (only), let it download
                            if (autoDownload
                                    && cacheState == CacheItem.CacheState.QUEUED) {
                                // Queued entries start downloading only when auto-download is
                                // enabled and the item is downloadable and not live.
                                if (item.isDownloadable() && !item.type.isLive()) {
                                    owner.audioCacheService.download(item.uri);
                                }
                            } else if (cacheState == CacheItem.CacheState.PLAYING
                                    || cacheState == CacheItem.CacheState.STREAMING) {

                                // only items from the same playlist can be playing or streaming
                                if (!playlistsMatch
                                        || !isStreaming) {
                                    owner.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }
                        // The current track's record follows the service: STREAMING or PLAYING
                        // while playing, depending on isStreaming, and PAUSED while paused. This
                        // runs even for items not yet in the cache map.
                        if (playlistsMatch && isStreaming) {
                            // mark currently streaming item
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    owner.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                }
                                updated = true;
                            } else if (owner.audioService.isPaused()) {
                                owner.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                } else {
                    // Without a service only file existence is checked. Play-related states are
                    // left as they are.
                    count = owner.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) break;

                        AudioItem item = owner.playlist.getItem(i);
                        if (item == null) continue;

                        final String uri = item.uri;
                        if (owner.audioCacheService.isInMap(uri)) {
                            CacheItem cacheItem
                                    = owner.audioCacheService.getItem(uri);
                            // check if cached, but file corrupt or has been deleted by user
                            if (cacheItem.partial) {
                                boolean cachedFileExists = false;
                                if (autoRemove
                                        && owner.audioCacheService != null
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0) {
                                    File cachedFile = new File(
                                            owner.audioCacheService.getFilePath(
                                                    cacheItem.fileName));
                                    if (cachedFile.exists()) {
                                        cachedFileExists = true;
                                    }
                                }

                                if (!cachedFileExists) {
                                    owner.audioCacheService.setFlag(uri, false);
                                    updated = true;
                                }
                            } else {
                                // check if downloaded, but file corrupt or has been deleted by user
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean downloadedFileExists = false;
                                    if (autoRemove
                                            && owner.audioCacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0) {
                                        File downloadedFile = new File(
                                                owner.audioCacheService.getFilePath(
                                                        cacheItem.fileName));
                                        if (downloadedFile.exists()) {
                                            downloadedFileExists = true;
                                        }
                                    }

                                    if (downloadedFileExists) {
                                        owner.audioCacheService.setFlag(uri, true);
                                    } else {
                                        owner.audioCacheService.setState(uri,
                                                CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }

            // True when any record changed, which onPostExecute uses to decide on a redraw.
            return updated;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean updated) {
            // A cancelled task never redraws, even if it changed records before stopping.
            if (!isCancelled() && updated) {
                if (owner.recyclerView != null) {
                    final RecyclerView.Adapter adapter
                            = owner.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    // endregion

    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        // Each tick flips the current-time label between visible and invisible. Started when
        // playback pauses, stopped by stopBlink, which leaves the label visible.
        @Override
        public void run() {
            if (timeCurrentView != null) {
                // Ticks before the label is cached do nothing and do not flip blinkState.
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
     * Runs on the seek bar's message queue once per second while the service plays. Each run
     * copies the position to the bar and label, then posts itself again. The chain ends when the
     * service is null, the seek bar is not cached, or playback stops.
     */
    private Runnable progressUpdater
            = new Runnable() {
        @Override
        public void run() {
            // A null service ends the chain without scheduling another run.
            if (audioService == null) return;

            if (seekBar != null) {
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);

                    setTimeCurrent(TimeFormatter.format(position));
                } else {
                    // ProgressBar clamps setProgress to its range, so -1 shows as the start of the
                    // bar.
                    seekBar.setProgress(position);

                    setTimeCurrent("0:00");
                }

                // Only a playing service keeps the updates going. Pausing or stopping ends the
                // chain until refreshPlaybackUi starts a new one.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };
}
