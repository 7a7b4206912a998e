/*
 * Shows a playlist of audio tracks and drives playback through a bound AudioService, while a bound
 * AudioCacheService tracks cached copies and an Audioplayer_1592590857_b535a5f7a5_PlaylistManager
 * service loads, expands and saves the playlist as a JSON file. onCreate builds the playlist from
 * resource arrays or asks the manager for it, and onStart binds both services and registers local
 * broadcast receivers. The connection callbacks and the receivers then reconcile this activity's
 * playlist with the service's and refresh the controls. User actions from buttons, the options
 * menu and the row context menu go to the services as start intents carrying action strings and
 * extras. onStop saves the playlist and unbinds everything. Most UI updates first check that the
 * service is playing this same playlist.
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

import com.ixlerel.dev423122.app794532.AudioService.PlaybackState;
import com.ixlerel.dev423122.app794532.CacheItem.CacheState;
import com.ixlerel.dev423122.app794532.Playlist.LoadMode;
import com.ixlerel.dev423122.app794532.Playlist.PlaylistExpander;
import com.ixlerel.dev423122.app794532.Playlist.RepeatMode;
import com.ixlerel.dev423122.app794532.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the click listener for the transport buttons and as the item-click and context-menu
 * listener that PlaylistAdapter calls back. refreshPlaylistAdapter passes this instance to the
 * adapter for all three roles.
 */
public class Audioplayer_1592590857_b535a5f7a5 extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

  /**
   * Passed to AppLabels.getLabel to name the source in share text when no track text could be
   * built.
   */
  int sourceId = -1;
  private LocalBroadcastManager broadcastManager;
  private static boolean initialFlag = true;

  /**
   * Static, so one checker is shared by every instance of this activity; isParentReachable asks it
   * about the "material" parent.
   */
  private static AndromoActivity.ParentChecker parentReachability =
      new AndromoActivity.ParentChecker();

  @Override
  protected boolean isParentReachable() {
    return parentReachability.isReachable(this, "material");
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audioplayer_1592590857_b535a5f7a5_activity_title);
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
   * Set to true in onRetainCustomNonConfigurationInstance, which runs during a configuration
   * change, and cleared again in onPause.
   */
  private boolean configChanging;

  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  private Playlist playlist;
  /**
   * Reloaded from PodcastPreferences on every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  private View trackInfoView;
  private TextView trackTitleView;
  private TextView timeCurrentView;
  private TextView timeTotalView;
  private SeekBar seekBar;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private Toast toast = null;
  private AudioService audioService;
  private AudioCacheService audioCacheService;
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  /**
   * The trackInfo fields hold the contents of the track-info dialog. They are saved and restored
   * with the instance state so onPrepareDialog can refill a recreated dialog without fetching
   * again.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched for the progress dialog. It is saved under
   * "GettingTrackInfo", and a non-null value at onCreate counts as restoring track info, which
   * sets the playlist load age to zero.
   */
  AudioItem pendingTrack;
  /**
   * The running info lookup. onDestroy and cancelling the progress dialog both cancel it, and
   * showTrackInfo clears it once a result arrives.
   */
  TrackInfoTask metadataTask;
  /**
   * Compared with a live item's uri in isNewBadHtml. When they match, the stream lookup is skipped
   * and the dialog shows an empty result straight away. It is saved under "LastBad7Html".
   */
  volatile String lastBadHtml;
  private TrackInfoTask trackInfoLoader;
  private boolean serviceBound;
  private boolean serviceStarting;
  private boolean ringtoneEnabled;
  private boolean notificationEnabled;
  private boolean alarmEnabled;
  private boolean shareEnabled;
  private boolean shareMenuEnabled;
  /**
   * Records a refresh that was requested before the options menu existed, so onCreateOptionsMenu
   * can start the spinner once the refresh item is found.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only for expandable
   * playlists.
   */
  private boolean needRefreshAction;
  private boolean blinkState;
  /**
   * True when the track arrays describe a playlist that must be expanded and cached through the
   * playlist manager. False means the playlist is built directly from the resource arrays.
   */
  private boolean playlistExpandable;
  /**
   * Created while the activity is constructed, so it posts to the main thread. showTrackInfo
   * relies on this when lookup tasks call back.
   */
  private final Handler uiHandler = new Handler();
  private MenuItem refreshMenuItem;
  private int lastRotation = -1;
  /**
   * Both auto-play requests are consumed once, by refreshPlaylistAdapter or by onServiceConnected,
   * whichever first sees both a playlist and a service. The index taken from the intent wins over
   * playing the first track.
   */
  private boolean autoPlayFirst;
  private int autoPlayIndex = -1;
  /**
   * The pending ringtone request: -1 means none. Group ids 1 to 3 pick the kind, and the row
   * position picks the item. The pair survives the permission dialogs and the system settings
   * screen until it is used or dropped.
   */
  private int pendingItemIndex = -1;
  private int pendingRingtoneType = -1;
  /**
   * The last text given to setTrackTitle, kept even when the view is missing. It is saved in the
   * instance state and compared with the no_track string to decide whether a title may be
   * replaced.
   */
  private String statusText;
  /**
   * True while the track-info dialog is open. onSaveInstanceState uses it to capture the scroll
   * position, and onCreate uses it to pick a zero load age.
   */
  boolean showingTrackInfo;
  /**
   * Overwritten by applyToolbarColors, which runs at the end of onCreate and again from
   * onToolbarSwatchReady.
   */
  private int primaryColor = -536870913;
  private int secondaryColor = -536870913;
  private int swatchColor;

  // Toggles the visibility of the current time while playback is paused.
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
    @Override
    public void run() {
      // Each tick flips blinkState, so the current time alternates between shown and hidden while
      // paused. Nothing changes until setCurrentTime has looked up the view.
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

  // Updates the seek bar once a second while playing.
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (audioService != null) {
        if (seekBar != null) {
          final int seekPosition = audioService.getPosition();
          // getPosition returns -1 when no position is known, and the time label then reads 0:00.
          if (seekPosition != -1) {
            seekBar.setProgress(seekPosition);
            setCurrentTime(TimeFormatter.format(seekPosition));
          } else {
            seekBar.setProgress(seekPosition);
            setCurrentTime("0:00");
          }
          // Reposts itself only while the service reports playing, so the loop ends by itself on
          // pause or stop. refreshPlaybackState starts it again.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        }
      }
    }
  };

  /**
   * A swatch of -1 means none arrived, and the controls keep their background. bodyRgb is passed
   * on to applyToolbarColors, where -1 means falling back to the toolbar theme.
   */
  @Override
  protected void onToolbarSwatchReady(int swatchRgb, int bodyRgb) {

    if (swatchRgb != -1) {
      swatchColor = swatchRgb;
      LinearLayout musicControlsLayout =
          (LinearLayout) findViewById(R.id.music_controls);
      if (musicControlsLayout != null) {
        musicControlsLayout.setBackgroundColor(swatchColor);
      }
    }
    applyToolbarColors(bodyRgb);
  }

  /**
   * Picks primaryColor from the body color, or from the toolbar theme when bodyRgb is -1, and
   * derives secondaryColor from it through the theme. Transport buttons, title and times are
   * tinted primary, and the shuffle and repeat indicators secondary until updateShuffleIcon and
   * updateRepeatIcon mark active modes. With no body color and no toolbar theme, primaryColor
   * keeps its previous value.
   */
  private void applyToolbarColors(int bodyRgb) {
    if (bodyRgb == -1) {
      final int toolbarThemeRes =
          ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
      if (toolbarThemeRes != 0) {
        primaryColor = ThemeUtils.getPrimaryColor(
            ThemeUtils.getThemedContext(this, toolbarThemeRes));
      }
    } else {
      primaryColor = bodyRgb;
    }

    secondaryColor = primaryColor;
    final int toolbarThemeRes =
        ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
    if (toolbarThemeRes != 0) {
      secondaryColor = ThemeUtils.getSecondaryColor(
          ThemeUtils.getThemedContext(this, toolbarThemeRes), primaryColor);
    }

    ImageView playButtonImageView = 
        (ImageView) findViewById(R.id.play);
    if (playButtonImageView != null) {
      playButtonImageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
  
    ImageView pauseButtonImageView = 
        (ImageView) findViewById(R.id.pause);
    if (pauseButtonImageView != null) {
      pauseButtonImageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
  
    TextView trackTitleTextView = 
        (TextView) findViewById(R.id.track_title);
    if (trackTitleTextView != null) {
      trackTitleTextView.setTextColor(primaryColor);
    }
  
    TextView timeCurrentTextView = 
        (TextView) findViewById(R.id.time_current);
    if (timeCurrentTextView != null) {
      timeCurrentTextView.setTextColor(primaryColor);
    }
  
    ImageView prevButtonImageView = 
        (ImageView) findViewById(R.id.prev);
    if (prevButtonImageView != null) {
      prevButtonImageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView nextButtonImageView = 
        (ImageView) findViewById(R.id.next);
    if (nextButtonImageView != null) {
      nextButtonImageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView shuffleModeImageView = 
        (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffleModeImageView != null) {
      shuffleModeImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView repeatModeImageView = 
        (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatModeImageView != null) {
      repeatModeImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
    }

    TextView timeTotalTextView = 
        (TextView) findViewById(R.id.time_total);
    if (timeTotalTextView != null) {
      timeTotalTextView.setTextColor(primaryColor);
    }
  }

  /**
   * Lowercases the activity type and appends "_event", giving "audio_event".
   */
  private static String getEventName() {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Sets up the controls and the list, restores saved state, reads the auto-play request, then
   * either builds the playlist directly or starts or joins a playlist-manager operation.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    broadcastManager = LocalBroadcastManager.getInstance(this);

    setToolbarTitle(R.string.Audioplayer_1592590857_b535a5f7a5_activity_title);

    // The stub is replaced by the music_controls layout. With NO_ID as the inflated id, the
    // inflated view keeps the id from its own layout. If inflation yields nothing, the stub is
    // hidden.
    final ViewStub musicControlsStub =
        (ViewStub) findViewById(R.id.music_controls);
    if (musicControlsStub != null) {
      musicControlsStub.setLayoutResource(R.layout.music_controls);
      musicControlsStub.setInflatedId(View.NO_ID);
      View musicControlsView = musicControlsStub.inflate();
      if (musicControlsView == null) {
        musicControlsStub.setVisibility(View.GONE);
      }
    }

    // The play and pause buttons are cached in fields because setPlayButtonsVisible swaps their
    // visibility on every state change.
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

    ImageButton prevButton = 
        (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }

    ImageButton nextButton = 
        (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }

    ImageButton indicatorShuffle = 
        (ImageButton) findViewById(R.id.indicator_shuffle);
    if (indicatorShuffle != null) {
      indicatorShuffle.setOnClickListener(this);
    }

    ImageButton indicatorRepeat = 
        (ImageButton) findViewById(R.id.indicator_repeat);
    if (indicatorRepeat != null) {
      indicatorRepeat.setOnClickListener(this);
    }

    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    boolean restoringTrackInfo = false;
    // Restores what onSaveInstanceState wrote. The keys must match that method exactly, including
    // "LastBad7Html".
    if (null != savedInstanceState) {
      restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.showingTrackInfo = restoringTrackInfo;

      lastBadHtml = savedInstanceState.getString("LastBad7Html");

      // A saved pending track means a lookup was in progress. It counts as restoring track info,
      // so the playlist load below uses a zero age.
      pendingTrack = savedInstanceState.getParcelable ("GettingTrackInfo");
      if (pendingTrack != null) {
        restoringTrackInfo = true;
      }

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = 
          savedInstanceState.getInt("TrackInfoScrollY", 0);

      statusText = savedInstanceState.getString("StatusText");
      // Puts the restored title on screen at once, before any service state arrives.
      if (statusText != null) {
        setTrackTitle(statusText);
      }

      startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    final Intent intent = getIntent();
    boolean fromNotification = false;
    if (intent != null) {
      // The auto-play index is read only on first creation. A recreated activity gets -1, so
      // rotating the screen does not restart a track.
      autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
      fromNotification = 
          intent.getBooleanExtra("fromNotification", false);
    }
    // Plays the first track automatically only on a fresh launch that did not come from the
    // notification.
    autoPlayFirst = savedInstanceState == null && !fromNotification;

    // When the manager is idle, this activity decides how to get the playlist. When it is busy, a
    // broadcast will deliver the playlist later.
    if (!Audioplayer_1592590857_b535a5f7a5_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this, 
              R.array.Audioplayer_1592590857_b535a5f7a5_track_types, 
              R.array.Audioplayer_1592590857_b535a5f7a5_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // A normal launch accepts a stored playlist up to 86400000 ms old, the same one-day age
        // onRestart uses. An open or restoring track-info dialog gives 0. For example, a fresh
        // start gives 86400000, and a recreation with the dialog open gives 0.
        final long maxAgeMillis =
                ((!this.showingTrackInfo && !restoringTrackInfo) ? 86400000 : 0);
        loadPlaylist(maxAgeMillis);
      }
      else {
        // Fixed playlist: built at once from the resource arrays, with the same id as
        // expandPlaylist uses and with the effective shuffle and repeat modes. No manager round
        // trip or refresh action is involved.
        final PlaylistExpander expander =
            new PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_b535a5f7a5/playlist_78";
        final PlaylistExpander resourceExpander =
            expander.addTracks(this, 
                               R.array.Audioplayer_1592590857_b535a5f7a5_track_files, 
                               R.array.Audioplayer_1592590857_b535a5f7a5_track_titles, 
                               R.array.Audioplayer_1592590857_b535a5f7a5_track_descriptions, 
                               R.array.Audioplayer_1592590857_b535a5f7a5_track_types);
        resourceExpander.loadMode = LoadMode.AUTOMATIC;
        resourceExpander.shuffleMode = getEffectiveShuffleMode();
        resourceExpander.repeatMode = getEffectiveRepeatMode();
        resourceExpander.creatorId = getClass().getName();
        playlist = resourceExpander.build();
        refreshPlaylistAdapter();
      }
    }
    else {
      // The manager is busy loading or expanding. Only on first creation does this work out
      // expandability. On recreation the restored flags stand.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, 
                R.array.Audioplayer_1592590857_b535a5f7a5_track_types, 
                R.array.Audioplayer_1592590857_b535a5f7a5_track_files);
        needRefreshAction = playlistExpandable;
      }
      // An expansion already running shows the refresh spinner, or defers it until the menu
      // exists.
      if (Audioplayer_1592590857_b535a5f7a5_PlaylistManager.isExpanding(this)) {
        startRefresh();
      }
    }

    // Makes the hardware volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LinearLayout adLayout =
        (LinearLayout) findViewById(R.id.contentAdLayout);
    AdManager.loadContentAd(this, adLayout);

    final Display display =
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    // Stored as the display rotation, or -1 when no display is available.
    lastRotation = display != null ? display.getRotation() : -1;

    // Applies the theme colors before any swatch arrives, so the controls are tinted from the
    // start.
    applyToolbarColors(-1);
  }

  /**
   * Binds the audio and cache services and registers the three local receivers. It then refreshes
   * the controls, which show the idle "no track" state until onServiceConnected runs and refreshes
   * again.
   */
  @Override
  public void onStart() {

    super.onStart();

    playerType = PodcastPreferences.getPlayerType(this);
    // serviceStarting prevents a second bind while the first connection is still pending. onStop
    // resets both flags.
    if (!serviceBound && !serviceStarting) {
      serviceStarting = true;
      final Intent intent =
        new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, 
                   this, AudioService.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    }
    // cacheBound takes the return value of bindService, so it is true only when the bind was
    // accepted.
    if (!cacheBound) {
      cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
          BIND_AUTO_CREATE);
    }
    // Register a receiver for broadcasts from the audio service
    if (audioServiceReceiver == null) {
      final IntentFilter filter =
        new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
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
      final IntentFilter filter =
          new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistReceiver == null) {
      final IntentFilter filter =
          new IntentFilter(
              "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver();
      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, filter);
      }
    }
    // Called before any connection exists, this shows the stopped layout. onServiceConnected calls
    // it again with the service.
    refreshPlaybackState();
  }

  /**
   * When the user comes back after the activity was stopped, it re-reads the manager's stored
   * status. EXPANDED triggers a new expansion, SAVED reloads with a one-day age, and any other
   * status does nothing here.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdManager.refresh();
      final PlaylistStatus status =
          Audioplayer_1592590857_b535a5f7a5_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED) {
        final long maxAgeMillis = 86400000; // 1 day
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

  /**
   * Saves the list scroll position and current track each time the activity leaves the foreground.
   * It also clears the configuration-change marker.
   */
  @Override
  public void onPause() {
    super.onPause();
    saveListPosition();
    configChanging = false;
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    LinearLayout adLayout =
        (LinearLayout) findViewById(R.id.contentAdLayout);
    AdManager.loadContentAd(this, adLayout);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  /**
   * Tears down in order: save the playlist unless the manager is already saving or expanding,
   * cancel the cache sync, unbind both services, unregister the receivers, then drop cached views.
   */
  @Override
  public void onStop() {

    super.onStop();

    if (playlistExpandable) {
      if (!Audioplayer_1592590857_b535a5f7a5_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
      }
    }

    if (syncTask != null) {
      syncTask.cancel(true);
      syncTask = null;
    }

    // The bind flags are reset together so the next onStart binds again instead of waiting on a
    // connection that was released.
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

    // Clearing trackTitleView makes the next refreshPlaybackState take the title from the service,
    // because a null view is one of its triggers for that.
    trackTitleView = null;
    seekBar = null;
    stopRefresh();
  }

  /**
   * Cancels any running info lookup and drops the service reference before the base class finishes
   * destruction.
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
   * Runs only when the activity is being recreated for a configuration change, so it marks that
   * until onPause clears it.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    configChanging = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Writes the keys that onCreate reads back. The dialog scroll position is captured only while
   * the track-info dialog is open and its view exists.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (pendingTrack != null) {
      outState.putParcelable ("GettingTrackInfo", pendingTrack);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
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
    outState.putString("StatusText",statusText);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  /**
   * Reads "listIndex" from this activity's own preferences, defaulting to 0, and scrolls the list
   * there. refreshPlaylistAdapter calls it after every adapter update.
   */
  private void restoreListPosition() {
    int listIndex = 0;
    final SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
    if (sharedPreferences != null) {
      listIndex = 
          sharedPreferences.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
      }
    }
  }
  
  /**
   * Stores the first fully visible row. NO_POSITION, when no row is fully visible, becomes 0. With
   * a playlist it also stores the player state name and current index. commit writes synchronously
   * before returning.
   */
  private void saveListPosition() {
    if (layoutManager != null) {
      int firstVisibleIndex = 
          layoutManager.findFirstCompletelyVisibleItemPosition();
      if (firstVisibleIndex == RecyclerView.NO_POSITION) {
        firstVisibleIndex = 0;
      }
      final SharedPreferences sharedPreferences = 
          getPreferences(MODE_PRIVATE);
      if (sharedPreferences != null) {
        final SharedPreferences.Editor editor = 
            sharedPreferences.edit();
        if (editor != null) {
          editor.putInt("listIndex", firstVisibleIndex);
          if (playlist != null) {
            editor.putString("playerState", 
                             playlist.playerState.name());
            editor.putInt("currentTrack", 
                          playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  /**
   * Asks the playlist manager to load the JSON file if it is no older than maxAgeMillis. The
   * outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter
   * triggers expandPlaylist.
   */
  private void loadPlaylist(final long maxAgeMillis) {

    final Intent intent =
        new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.action.LOAD", null, this,
                   Audioplayer_1592590857_b535a5f7a5_PlaylistManager.class);
    intent.putExtra(
        "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_b535a5f7a5_playlist.json");
    intent.putExtra(
        "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

    startService(intent);
  }

  /**
   * Hands the manager a playlist shell with the fixed id and the current modes through its static
   * current-playlist slot. It passes the resource array ids and asks for the expanded list to be
   * saved. It then starts the refresh spinner, which PLAYLIST_EXPANDED or an ERROR_EXPANDING
   * status stops.
   */
  private void expandPlaylist() {

    final Intent intent =
        new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.action.EXPAND", null, 
                   getApplicationContext(), Audioplayer_1592590857_b535a5f7a5_PlaylistManager.class);
    final PlaylistExpander expander =
        new PlaylistExpander(this);
    expander.id = "Audioplayer_1592590857_b535a5f7a5/playlist_78";
    expander.loadMode = LoadMode.AUTOMATIC;
    expander.shuffleMode = getEffectiveShuffleMode();
    expander.repeatMode = getEffectiveRepeatMode();
    expander.creatorId = getClass().getName();
    Audioplayer_1592590857_b535a5f7a5_PlaylistManager.setCurrentPlaylist(expander.build());
    intent.putExtra(
        "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 
        R.array.Audioplayer_1592590857_b535a5f7a5_track_files);
    intent.putExtra(
        "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 
        R.array.Audioplayer_1592590857_b535a5f7a5_track_titles);
    intent.putExtra(
        "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Audioplayer_1592590857_b535a5f7a5_track_descriptions);
    intent.putExtra(
        "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Audioplayer_1592590857_b535a5f7a5_track_types);
    intent.putExtra(
        "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_b535a5f7a5_playlist.json");
    intent.putExtra(
        "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

    startService(intent);
    startRefresh();
  }

  /**
   * The playlist to save goes through the manager's static current-playlist slot, which is filled
   * before the save request is started.
   */
  private void savePlaylist() {

    final Intent intent =
        new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.action.SAVE", null, this,
                   Audioplayer_1592590857_b535a5f7a5_PlaylistManager.class);
    intent.putExtra(
        "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_b535a5f7a5_playlist.json");
    Audioplayer_1592590857_b535a5f7a5_PlaylistManager.setCurrentPlaylist(playlist);

    startService(intent);
  }

  private final ServiceConnection audioServiceConnection =
      new ServiceConnection() {
        
        @Override
        public void onServiceConnected(final ComponentName name,
                                       final IBinder service) {
          // The binder is expected to be a ServiceBinder whose serviceRef refers to the service.
          // get() can yield null, and every later use checks for that.
          audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
          serviceBound = true;
          refreshPlaybackState();
          if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.getState() == PlaybackState.Paused) {
              if (blinkTimer != null) {
                blinkTimer.start();
              }
            }
          }
          // Reconciles the two playlists. A service with no tracks takes ours. A service holding
          // the same tracks keeps its instance, which this activity and the adapter adopt so they
          // share its current index and state. A different non-empty list is left alone, and this
          // activity then does not count as playing its playlist.
          if (playlist != null && audioService != null) {
            final Playlist existingPlaylist = audioService.getPlaylist();
            if (existingPlaylist == null || existingPlaylist.size() == 0) {
              audioService.setPlaylist(playlist);
              audioService.startPosition = 0;
              audioService.setKeepPosition(false);
            }
            else if (playlist.isSamePlaylist(existingPlaylist)) {
              playlist = existingPlaylist;
              audioService.startPosition = 0;
              audioService.setKeepPosition(false);
              final PlaylistAdapter recyclerAdapter = 
                  (PlaylistAdapter) recyclerView.getAdapter();
              if (recyclerAdapter != null) {
                recyclerAdapter.setPlaylist(existingPlaylist);
              }
            }
            // Computed after the possible hand-over above, so a playlist just given to the service
            // compares as the same.
            final boolean isSameTracks = playlist.isSamePlaylist(audioService.getPlaylist());
            // One-shot auto-play. A track starts only if the service is stopped, or paused on
            // other tracks, and the flags are cleared either way. For example, a service paused on
            // this same list leaves the pause in place and still consumes the request.
            if (autoPlayIndex >= 0) {
              if (audioService.isStopped() ||
                  (audioService.isPaused() && !isSameTracks)) {
                playTrackAt(autoPlayIndex);
              }
              autoPlayIndex = -1;
              autoPlayFirst = false;
            }
            else if (autoPlayFirst) {
              if (audioService.isStopped() ||
                  (audioService.isPaused() && !isSameTracks)) {
                playTrackAt(0);
              }
              autoPlayFirst = false;
            }
          }
          updateShuffleIcon(getEffectiveShuffleMode());
          updateRepeatIcon(getEffectiveRepeatMode());
        }

        // Only the bound flag is cleared here. audioService keeps its reference until onDestroy.
        @Override
        public void onServiceDisconnected(final ComponentName name) {
          serviceBound = false;
        }
      };

  private final ServiceConnection cacheServiceConnection =
      new ServiceConnection() {
        
        @Override
        public void onServiceConnected(final ComponentName name,
                                       final IBinder service) {
          // Keeps the cache service, then points it at "audio_cache.dat" and starts loading this
          // activity's own cache file.
          audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
          cacheBound = true;
          audioCacheService.setCurrentFile("audio_cache.dat");
          audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_b535a5f7a5_cache.dat");
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
          cacheBound = false;
          trackInfoLoader = null;
        }
      };

  private boolean cacheBound;


  /**
   * Background pass that reconciles the cache service's entries with the files on disk and with
   * the player's current item. The activity field must be set before execute. The Boolean result
   * says whether any entry changed, and onPostExecute then redraws the list. onStop cancels it
   * through syncTask.
   */
  final class CacheSyncTask extends AsyncTask {

    @Override
    protected void onCancelled() {
    }

    Audioplayer_1592590857_b535a5f7a5 activity;

    @Override
    protected Object doInBackground(Object[] params) {
      
      boolean changed = false;
      // Needs both a playlist and a bound cache service. Otherwise nothing is checked and the
      // result is false.
      if (activity.playlist != null && activity.audioCacheService != null) {
        final boolean isCacheEnabled = CacheSettings.isEnabled();
        final boolean isPrefetchEnabled = CacheSettings.isAutoDownloadEnabled();
        final int count = activity.playlist.size();
        if (activity.audioService != null) {
          // When the service plays another list, serviceItem is the empty item, so no row matches
          // as the current track.
          final boolean isSamePlaylist =
              activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
          AudioItem serviceItem = 
              isSamePlaylist ? 
                  activity.audioService.getCurrentItem() : AudioItem.empty();
          for (int i = 0; i < count && !isCancelled(); ++i) {
            final AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              final String uri = item.uri;
              final boolean sameAsCurrentItem = item.isSameTrack(serviceItem);
              if (activity.audioCacheService.isInMap(uri)) {
                final CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                // A partial entry whose file is missing has its flag cleared. The flag is also
                // cleared when caching is disabled, because fileFound then stays false.
                if (cacheItem.partial) {
                  boolean fileFound = false;
                  if (isCacheEnabled && activity.audioCacheService != null) {
                    final String fileName = cacheItem.fileName;
                    if (fileName != null && fileName.length() > 0) {
                      final String filePath = 
                          activity.audioCacheService.getFilePath(fileName);
                      fileFound = new File(filePath).exists();
                    }
                  }
                  if (!fileFound) {
                    activity.audioCacheService.setFlag(uri, false);
                    changed = true;
                  }
                }
                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  boolean fileFound = false;
                  if (isCacheEnabled && activity.audioCacheService != null) {
                    final String fileName = cacheItem.fileName;
                    if (fileName != null && fileName.length() > 0) {
                      final String filePath = 
                          activity.audioCacheService.getFilePath(fileName);
                      fileFound = new File(filePath).exists();
                    }
                  }
                  if (fileFound) {
                    activity.audioCacheService.setFlag(uri, true);
                  }
                  else {
                    activity.audioCacheService.setState(uri, CacheState.NONE);
                  }
                  changed = true;
                }
                
                final CacheState state = cacheItem.state;
                  
                // With auto-download on, queued entries are downloaded, but only for downloadable
                // items that are not live streams.
                if (isPrefetchEnabled) {
                  if (state == CacheState.QUEUED) {
                    if (item.isDownloadable() && !item.type.isLive()) {
                      activity.audioCacheService.download(item.uri);
                    }
                  }
                }
                // Rows marked as playing or streaming that are not the service's current item in
                // this list are set back to STOPPED.
                if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                  if (!isSamePlaylist || !sameAsCurrentItem) {
                    activity.audioCacheService.setState(uri, CacheState.STOPPED);
                    changed = true;
                  }
                }
              }
              // The service's current item gets STREAMING or PLAYING while playing, or PAUSED
              // while paused. This applies even when the uri was not yet in the cache map.
              if (isSamePlaylist && sameAsCurrentItem) {
                if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming()) {
                    activity.audioCacheService.setState(uri, CacheState.STREAMING);
                  }
                  else {
                    activity.audioCacheService.setState(uri, CacheState.PLAYING);
                  }
                  changed = true;
                }
                else if (activity.audioService.isPaused()) {
                  activity.audioCacheService.setState(uri, CacheState.PAUSED);
                  changed = true;
                }
              }
            }
          }
        }
        else {
          // Without a player service, only the file checks run. Playback states are left as they
          // are.
          for (int i = 0; i < count && !isCancelled(); ++i) {
            final AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              final String uri = item.uri;
              if (activity.audioCacheService.isInMap(uri)) {
                final CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                if (cacheItem.partial) {
                  boolean fileFound = false;
                  if (isCacheEnabled && activity.audioCacheService != null) {
                    final String fileName =
                        cacheItem.fileName;
                    if (fileName != null &&
                        fileName.length() > 0) {
                      final String filePath = 
                          activity.audioCacheService.getFilePath(fileName);
                      fileFound = new File(filePath).exists();
                    }
                  }
                  if (!fileFound) {
                    activity.audioCacheService.setFlag(uri, false);
                    changed = true;
                  }
                }
                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  boolean fileFound = false;
                  if (isCacheEnabled && activity.audioCacheService != null) {
                    final String fileName =
                        cacheItem.fileName;
                    if (fileName != null &&
                        fileName.length() > 0) {
                      final String filePath = 
                          activity.audioCacheService.getFilePath(fileName);
                      fileFound = new File(filePath).exists();
                    }
                  }
                  if (fileFound) {
                    activity.audioCacheService.setFlag(uri, true);
                  }
                  else {
                    activity.audioCacheService.setState(uri, CacheState.NONE);
                  }
                  changed = true;
                }
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        final AudioCacheService audioCacheService = activity.audioCacheService;
      }
      return changed;
    }
    @Override
    protected void onPostExecute(Object result) {
      // doInBackground always returns an autoboxed boolean, so this cast holds.
      boolean changed = (Boolean)result;
      if (!isCancelled() && changed && activity.recyclerView != null) {
        final RecyclerView.Adapter adapter = 
            activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  private CacheSyncTask syncTask;

  /**
   * Gives a freshly loaded playlist to the service. If the service holds another instance with the
   * same tracks, its current position is carried over: first its own index, when that index still
   * matches its current item, otherwise the item's position in the loaded list, by item and then
   * by uri. For example, a service at index 3 whose current item is at 5 in the loaded list sets
   * the loaded index to 5. A service holding other tracks keeps its list.
   */
  private void synchJustLoaded(final Playlist loadedPlaylist) {
    if (audioService != null && loadedPlaylist != null) {
      final Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.isLoggingEnabled();
        if (!servicePlaylist.isSameInstance(playlist)) {
          if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1 ||
              !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
            final AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              index = loadedPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = loadedPlaylist.indexOfUri(currentItem.uri);
              }
            }
            else {
              index = -1;
            }
          }
          if (loadedPlaylist.isValidIndex(index)) {
            loadedPlaylist.setCurrentIndex(index);
          }
        }
        // The player state is copied even when the service already holds this very instance.
        loadedPlaylist.playerState = audioService.getState();
      }
      audioService.setPlaylist(loadedPlaylist);
      audioService.startPosition = 0;
    }
  }
  
  /**
   * Receives playlist-manager results and replaces this activity's playlist with the one the
   * manager published.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

      final String action = intent.getAction();

      if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.broadcast.PLAYLIST_LOADED"
          .equals(action)) {

        // Decided before the playlist is replaced: the service follows the new list only if it had
        // none or was on the old one.
        boolean syncPlaylist = audioService != null &&
            (audioService.getPlaylist() == null ||
            audioService.getPlaylist().isSamePlaylist(playlist));
        
        // The current modes are captured first and reapplied, so the modes stored with the loaded
        // playlist do not replace the user's current choice.
        RepeatMode oldRepeatMode = getEffectiveRepeatMode();
        ShuffleMode oldShuffleMode = getEffectiveShuffleMode();
        Playlist loadedPlaylist =
            Audioplayer_1592590857_b535a5f7a5_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = oldRepeatMode;
          playlist.shuffleMode = oldShuffleMode;

          synchJustLoaded(playlist);

          refreshPlaylistAdapter();
          updateShuffleIcon(getEffectiveShuffleMode());
          updateRepeatIcon(getEffectiveRepeatMode());

          // Writes the loaded list, with the reapplied modes, back through the manager.
          savePlaylist();
      
          if (syncPlaylist) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
          }

          refreshPlaybackState();
          if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.getState() == PlaybackState.Paused) {
              if (blinkTimer != null) {
                blinkTimer.start();
              }
            }
          }
        }
      } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // When no stored playlist could be used, the playlist is rebuilt by expanding the resource
        // arrays.
        expandPlaylist();
      } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        
        boolean syncPlaylist = audioService != null &&
            (audioService.getPlaylist() == null ||
            audioService.getPlaylist().isSamePlaylist(playlist));
        
        RepeatMode oldRepeatMode = getEffectiveRepeatMode();
        ShuffleMode oldShuffleMode = getEffectiveShuffleMode();
        Playlist loadedPlaylist =
            Audioplayer_1592590857_b535a5f7a5_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = oldRepeatMode;
          playlist.shuffleMode = oldShuffleMode;

          synchJustLoaded(playlist);

          refreshPlaylistAdapter();
          updateShuffleIcon(getEffectiveShuffleMode());
          updateRepeatIcon(getEffectiveRepeatMode());
          if (syncPlaylist) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
          }
        }
        // The spinner stops even if the manager published no playlist.
        stopRefresh();
      }
      
      else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.broadcast.PLAYLIST_SAVED"
          .equals(action)) {
        
      }
       
      else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.broadcast.ERROR"
          .equals(action)) {
        final String error =
            intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
        if (error != null) {
          // valueOf throws IllegalArgumentException for a name outside PlaylistStatus. Of the
          // three errors, only an expansion failure needs handling here: it stops the spinner.
          final PlaylistStatus status = PlaylistStatus.valueOf(error);
          switch (status) {
            case ERROR_LOADING:
              break;
            case ERROR_SAVING:
              break;
            case ERROR_EXPANDING:
              stopRefresh();
              break;
          }
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
  }

  /**
   * Turns player broadcasts into control updates. Every broadcast is ignored while the service is
   * on another playlist.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

      final String action = intent.getAction();

      if (!isPlayingThisPlaylist()) {
        return;
      }

      if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
        final String stateName =
            intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
        // valueOf throws when the state extra is missing or names no PlaybackState.
        final PlaybackState state =
            PlaybackState.valueOf(stateName);
        switch (state) {
          // Preparing resets the seek bar and the time to zero, shows the pause button and takes
          // the title from the service.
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
          // Playing goes through refreshPlaybackState, which also restarts the once-a-second
          // progress updates.
          case Playing:
            refreshPlaybackState();
            setPlayButtonsVisible(true);
            stopBlink();
            break;
          // Paused shows the play button and starts blinking the current time.
          case Paused:
            setPlayButtonsVisible(false);
            if (blinkTimer != null) {
              blinkTimer.start();
            }
            break;
          // The seek bar is looked up again because onStop clears the field. The title is blanked
          // unless it already shows the no-track text.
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
            if (statusText != null &&
                !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          default:
            break;
        }

        // Redraws the rows so their play-state markers follow the new state.
        final RecyclerView.Adapter adapter = 
            recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          final int seekPosition =
              intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
          seekBar.setProgress(seekPosition);
          setCurrentTime(TimeFormatter.format(seekPosition));
        }
      }
      else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlayingText =
            intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
        // An empty text shows the no-track string. A non-empty text while stopped shows blank,
        // unless the title already reads no-track. For example, "Song" arriving after a stop with
        // title "Song" gives "".
        if (nowPlayingText == null || nowPlayingText.length() == 0) {
          nowPlayingText = getString(R.string.no_track);
        }
        else {
          if (audioService != null &&
              audioService.getState() == PlaybackState.Stopped &&
              statusText != null &&
              !statusText.equals(getString(R.string.no_track))) {
            nowPlayingText = "";
          }
        }
        setTrackTitle(nowPlayingText);
      }
      else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
      }
      else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
        // A player error message replaces the track title. A missing message leaves the title
        // unchanged.
        final String errorMessage =
            intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
    }
  }

  /**
   * Expands the refresh item's action view when the menu exists. Otherwise it sets the flag that
   * onCreateOptionsMenu reads to start it later.
   */
  private void startRefresh() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
      startProgressWhenReady = false;
    }
    else {
      startProgressWhenReady = true;
    }
  }

  /**
   * The flag is cleared even without a menu, so a pending spinner is not started later.
   */
  private void stopRefresh() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    startProgressWhenReady = false;
  }

  /**
   * Rebuilds the controls from the service. Without a service on this playlist it shows the
   * disabled, zeroed "no track" layout. Otherwise it syncs duration, position, title and buttons,
   * starts the progress loop while playing, and installs the seek listener. The seek bar is looked
   * up again on every call.
   */
  private void refreshPlaybackState() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      if (audioService == null || !isPlayingThisPlaylist()) {
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        setPlayButtonsVisible(false);
        setCurrentTime("0:00");
        setTotalTime("0:00");
        setTrackTitle(getString(R.string.no_track));
        stopBlink();
        final RecyclerView.Adapter adapter =
            recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else {
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
          seekBar.setMax(audioService.getDuration());
          // The service's title is taken only when no title view is cached, no status was set, or
          // the title reads no-track, so an error or status message stays on screen.
          if (trackTitleView == null || statusText == null ||
              statusText.equals(getString(R.string.no_track))) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          final int seekPosition = audioService.getPosition();
          if (seekPosition != -1) {
            seekBar.setProgress(seekPosition);
            setCurrentTime(TimeFormatter.format(seekPosition));
          }
          else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          final int totalDuration = audioService.getDuration();
          if (totalDuration != -1) {
            setTotalTime(TimeFormatter.format(totalDuration));
          }
          else {
            setTotalTime("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        }
        else {
          seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress,
              boolean fromUser) {
            // Only drags by the user seek. Progress set by the code also fires this listener and
            // must not loop back into seekTo.
            if (fromUser && audioService != null) {
              if (isPlayingThisPlaylist()) {
                audioService.seekTo(progress);
              }
              setCurrentTime(TimeFormatter.format(progress));
            }
          }
          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
          }
          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
          }
        });
        setPlayButtonsVisible(audioService.isPlaying());
      }
    }
  }

  // Play list manipulation.

  private void refreshPlaylistAdapter() {
    // Creates the adapter once, with this activity as its three listeners, and afterwards only
    // swaps its playlist. It then restores the scroll position and runs any pending auto-play.
    if (recyclerView == null) {
      return;
    }

    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                                        R.layout.audio_list_row_audioplayer_1592590857_b535a5f7a5));
    }
    else {
      final PlaylistAdapter adapter =
          (PlaylistAdapter)recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }

    restoreListPosition();
    // The auto-play flags are consumed here when the playlist arrives after the service connected.
    // Otherwise onServiceConnected consumes them.
    if (playlist != null && audioService != null) {
      if (autoPlayIndex >= 0) {
        final boolean isSameTracks = playlist.isSamePlaylist(audioService.getPlaylist());
        // An auto-play request starts a track only when the service is stopped, or when it is
        // paused on a different track list. Pausing on this same list keeps the user's pause.
        if (audioService.isStopped() ||
            (audioService.isPaused() && !isSameTracks)) {
          playTrackAt(autoPlayIndex);
        }
        autoPlayIndex = -1;
        autoPlayFirst = false;
      }
      else if (autoPlayFirst) {
        final boolean isSameTracks = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() ||
            (audioService.isPaused() && !isSameTracks)) {
          playTrackAt(0);
        }
        autoPlayFirst = false;
      }
    }
  }

  /**
   * Negative positions, such as RecyclerView.NO_POSITION, are ignored. Any other row plays and
   * logs a play event.
   */
  @Override
  public final void onItemClick(final int position) {
    if (position < 0) {
      return;
    }
    playTrackAt(position);
    getEventName();
    getActivityTitleForAnalytics();
    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_b535a5f7a5");
  }

  /**
   * Marks the row current, hands the playlist to the service and sends PLAY with the track index.
   * The item is taken from the adapter, so with no adapter or no service nothing plays. If the
   * service is not bound, the same intent also binds it. Otherwise the controls refresh at once.
   */
  private void playTrackAt(final int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    final PlaylistAdapter adapter = 
        (PlaylistAdapter)recyclerView.getAdapter();
    final AudioItem audioItem =
        adapter != null ? adapter.getItem(position) : null;
    if (audioItem != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.startPosition = 0;
      audioService.setKeepPosition(false);
      final Intent intent =
          new Intent(audioService.getPlayAction(), null, 
                     this, audioService.getClass());
      intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
      startService(intent);
      trackTitleView = null;
      if (!serviceBound) {
        serviceStarting = true;
        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      }
      else {
        refreshPlaybackState();
      }
    }
  }

  /**
   * Mode preferences live in a named shared file, separate from the per-activity preferences that
   * hold the list position.
   */
  private SharedPreferences getAudioPreferences() {
    return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity",
                                Context.MODE_PRIVATE);
  }

  /**
   * Applies the repeat mode to the service, the playlist, the indicator and the stored preference,
   * in that order. The toggle button passes a message to show as a toast. Menu items pass null,
   * which shows nothing.
   */
  private void setRepeatMode(final Playlist.RepeatMode repeatMode,
          final String message) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.repeatMode = repeatMode;
    }
    updateRepeatIcon(repeatMode);
    final SharedPreferences sharedPrefs = getAudioPreferences();
      if (sharedPrefs != null) {
        final SharedPreferences.Editor prefsEditor =
            sharedPrefs.edit();
        if (prefsEditor != null) {
          prefsEditor.putString(PREF_REPEAT_MODE, repeatMode.name());
          prefsEditor.commit();
        }
      }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Choosing SHUFFLE reshuffles this activity's list every time. The service's list is shuffled
   * only when its order now differs from ours. When both are the same instance, the order already
   * matches, so it is not shuffled a second time.
   */
  private void setShuffleMode(final Playlist.ShuffleMode shuffleMode,
          final String message) {
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;
      if (shuffleMode == ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    final Playlist servicePlaylist =
        audioService != null ? 
            audioService.getPlaylist() : null;
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = shuffleMode;
      if (shuffleMode == ShuffleMode.SHUFFLE) {
        final boolean isSameTracks =
                playlist != null ?
                        servicePlaylist.hasSameOrder(playlist) : false;
        if (!isSameTracks) {
          servicePlaylist.shuffle();
        }
      }
    }
    updateShuffleIcon(shuffleMode);
    final SharedPreferences sharedPrefs = getAudioPreferences();
      if (sharedPrefs != null) {
        final SharedPreferences.Editor prefsEditor =
            sharedPrefs.edit();
        if (prefsEditor != null) {
          prefsEditor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
          prefsEditor.commit();
        }
      }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * The stored preference wins. getSavedRepeatMode defaults to OFF when nothing is stored, so the
   * playlist and service fallbacks apply only when it returns null, which happens only without a
   * preferences object.
   */
  private RepeatMode getEffectiveRepeatMode() {
    RepeatMode repeatMode = getSavedRepeatMode();
    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.repeatMode;
      }
      else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      }
      else {
        repeatMode = RepeatMode.OFF;
      }      
    }
    return repeatMode;
  }

  /**
   * Same precedence as the repeat mode: the stored value, then the playlist, then the service,
   * then SEQUENTIAL.
   */
  private ShuffleMode getEffectiveShuffleMode() {
    ShuffleMode shuffleMode = getSavedShuffleMode();
    if (shuffleMode == null) {
      if (playlist != null) {
        shuffleMode = playlist.shuffleMode;
      }
      else if (audioService != null) {
        shuffleMode = audioService.getShuffleMode();
      }
      else {
        shuffleMode = ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }

  /**
   * valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant.
   */
  private RepeatMode getSavedRepeatMode() {
    RepeatMode repeatMode = null;
    final SharedPreferences sharedPreferences = getAudioPreferences();
    if (sharedPreferences != null) {
      final String repeatModeName = 
          sharedPreferences.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name());
      repeatMode = RepeatMode.valueOf(repeatModeName);
    }
    return repeatMode;
  }

  private ShuffleMode getSavedShuffleMode() {
    ShuffleMode shuffleMode = null;
    final SharedPreferences sharedPreferences = getAudioPreferences();
    if (sharedPreferences != null) {
      final String shuffleModeName = 
          sharedPreferences.getString(PREF_PLAYLIST_MODE, ShuffleMode.SEQUENTIAL.name());
      shuffleMode = ShuffleMode.valueOf(shuffleModeName);
    }    
    return shuffleMode;
  }

  /**
   * Keeps the share item as an always-shown action only when sharing is enabled. It keeps the
   * refresh item only for expandable playlists, where a spinner deferred by startRefresh starts
   * now. The result comes from the base class's three-argument overload.
   */
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled) {
      final MenuItem shareItem = menu.findItem(R.id.share);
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
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        startRefresh();
      }
    }
    else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(inflater, menu, true);
  }

  /**
   * Checks the submenu entries that match the effective modes. Any shuffle mode other than
   * SEQUENTIAL checks "on", and any repeat mode not listed checks "off".
   */
  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    final MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleModeMenuItem != null) {
      final SubMenu shuffleModeSubmenu = shuffleModeMenuItem.getSubMenu();
      if (shuffleModeSubmenu != null) {
        final ShuffleMode shuffleMode = getEffectiveShuffleMode();
        final MenuItem menuItem =
            shuffleModeSubmenu.findItem(shuffleMode == ShuffleMode.SEQUENTIAL
                ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (menuItem != null) {
          menuItem.setChecked(true);
        }
      }
    }
    final MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
    if (repeatModeMenuItem != null) {
      final SubMenu repeatModeSubmenu = repeatModeMenuItem.getSubMenu();
      if (repeatModeSubmenu != null) {
        final RepeatMode repeatMode = getEffectiveRepeatMode();
        int menuItemId = R.id.repeat_mode_off;
        switch (repeatMode) {
          case ONE_TRACK:
            menuItemId = R.id.repeat_mode_single; 
            break;
          case ALL_TRACKS:
            menuItemId = R.id.repeat_mode_all; 
            break;
        }
        final MenuItem menuItem = 
            repeatModeSubmenu.findItem(menuItemId);
        if (menuItem != null) {
          menuItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Repeat items are handled only with a playlist and otherwise go to the base class. Shuffle
   * items change the mode and still pass to the base class. Refresh saves the list position before
   * expanding again.
   */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean consumeEvent = true;
    switch (item.getItemId()) {
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
        }
        else {
          consumeEvent = false;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
        }
        else {
          consumeEvent = false;
        }
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
        }
        else {
          consumeEvent = false;
        }
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(ShuffleMode.SHUFFLE, null);
        consumeEvent = false;
        break;
      case R.id.shuffle_mode_off:
        setShuffleMode(ShuffleMode.SEQUENTIAL, null);
        consumeEvent = false;
        break;
      case R.id.stop:
        if (audioService != null) {
          startService(new Intent(
              audioService.getStopAction(), null, 
              this, audioService.getClass()));
        }
        break;
      case R.id.refresh:
        saveListPosition();
        expandPlaylist();
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_b535a5f7a5");
        break;
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        break;
      case R.id.share:
        // Share text: with a service track, "listening to" plus its title (unless it is the
        // no-track text), followed by the uri for streams. Otherwise the playlist's current item
        // is used. Failing both, the source label is used. For example, title "X" on stream "u"
        // gives listening_to("X") + " u".
        String nowPlayingText = "";
        if (audioService != null && audioService.hasTrack()) {
          String title =
              audioService.getNowPlayingText();
          if (title != null && title.length() > 0) {
            if (!title.equals(getString(R.string.no_track))) {
              nowPlayingText = getString(R.string.listening_to, title);
            }
          }
          AudioItem audioItem =
              audioService.getCurrentItem();
          if (audioItem != null && audioItem.isStream()) {
            if (nowPlayingText.length() > 0) {
              nowPlayingText += " ";
            }
            nowPlayingText += audioItem.uri;
          }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
          nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlayingText.length() == 0) {
          nowPlayingText = 
              getString(R.string.listening_to,
                        AppLabels.getLabel(this, sourceId));
        }
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        startActivity(sendIntent);
        break;
      default:
        consumeEvent = false;
    }
    // A consumed event short-circuits, and only unconsumed items reach the base class.
    return consumeEvent || super.onOptionsItemSelected(item);
  }

  /**
   * Stops the blink and forces the time back to visible, so a pause that ends mid-blink does not
   * leave it hidden. Nothing happens before the time view has been looked up.
   */
  private void stopBlink() {
    if (blinkTimer != null) {
      if (timeCurrentView != null) {
        blinkTimer.stop();
        timeCurrentView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * True only when the service exists, this activity has a playlist, and isSamePlaylist matches
   * the service's list. Transport routing and most control updates depend on it.
   */
  private boolean isPlayingThisPlaylist() {

    return audioService != null &&
        playlist != null &&
        playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * SEQUENTIAL and any unlisted mode restore the plain shuffle icon with the secondary tint.
   * SHUFFLE only changes the tint to primary and keeps the current image.
   */
  private void updateShuffleIcon(final Playlist.ShuffleMode shuffleMode) {

    final ImageButton indicatorShuffle =
        (ImageButton) findViewById(R.id.indicator_shuffle);
    if (indicatorShuffle != null) {
      switch (shuffleMode) {
        case SEQUENTIAL:
          indicatorShuffle.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          indicatorShuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
          break;
        case SHUFFLE:
          indicatorShuffle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
          break;
        default:
          indicatorShuffle.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          indicatorShuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
      }
    }
  }

  /**
   * OFF shows the repeat icon in the secondary tint. ONE_TRACK shows the repeat-one icon and
   * ALL_TRACKS the repeat icon, both ending with the primary tint.
   */
  private void updateRepeatIcon(final RepeatMode repeatMode) {

    final ImageView indicatorRepeat = 
        (ImageView) findViewById(R.id.indicator_repeat);
    if (indicatorRepeat != null) {
      switch (repeatMode) {
        case OFF:
          indicatorRepeat.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          indicatorRepeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
          break;
        case ONE_TRACK:
          indicatorRepeat.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          indicatorRepeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
          break;
        case ALL_TRACKS:
          indicatorRepeat.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          final int colorPrimary =
              ThemeUtils.resolveColor(this, R.attr.colorPrimary);
          indicatorRepeat.setColorFilter(colorPrimary);
          indicatorRepeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
          break;
        default:
          indicatorRepeat.setImageDrawable(
              getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          indicatorRepeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
      }
    }
  }

    /**
     * Reuses one Toast, so quick toggles replace the message instead of queuing several toasts.
     * Null or empty messages are ignored.
     */
    private void showToast(final String message) {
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
     * Looks up the view lazily and remembers it. Without the view the text is dropped.
     */
    private void setTotalTime(final String timeString) {
      if (timeTotalView == null) {
        timeTotalView = (TextView)findViewById(R.id.time_total);
      }
      if (timeTotalView != null) {
        timeTotalView.setText(timeString);
      }
    }

    /**
     * Keys in the getAudioPreferences file. The shuffle mode is stored under the "PLAYLIST_MODE"
     * key.
     */
    private static final String PREF_REPEAT_MODE =
        "REPEAT_MODE";
  
  private static final String PREF_PLAYLIST_MODE =
        "PLAYLIST_MODE";

  private void setCurrentTime(final String timeString) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(timeString);
    }
  }

  /**
   * statusText is updated before the view check, so the text is saved with the instance state even
   * when no title view exists.
   */
  private void setTrackTitle(final String message) {
    statusText = message;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(message);
    }
  }

  /**
   * The argument means "playing": true shows pause and hides play, false does the reverse. It is
   * forced to false while the service is on another list, so a Playing broadcast for another list
   * still shows the play button.
   */
  private void setPlayButtonsVisible(boolean visible) {
    visible = visible && isPlayingThisPlaylist();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (visible) {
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
      if (visible) {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Routes button taps. Play, pause and stop go to the service as start intents. Previous and next
   * go to the service only when it plays this list, and otherwise just move this list's current
   * row without playing.
   */
  @Override
  public void onClick(final View view) {

    if (view == null) {
      return;
    }

    final int viewId = view.getId();
    if (viewId == R.id.play) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.startPosition = 0;
        final Intent intent =
            new Intent(audioService.getPlayAction(), null, 
                       this, audioService.getClass());
        // Without a playlist the service is asked to play index 0.
        final int trackIndex = playlist != null ? 
            playlist.getCurrentIndex() : 0;
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
        startService(intent);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_b535a5f7a5");
      }
    }
    else if (viewId == R.id.pause) {
      if (audioService != null) {
        startService(new Intent(
            audioService.getPauseAction(), null, 
            this, audioService.getClass()));
      }
    }
    else if (viewId == R.id.stop) {
      if (audioService != null) {
        startService(new Intent(
            audioService.getStopAction(), null, 
            this, audioService.getClass()));
      }
    }
    else if (viewId == R.id.prev) {
      if (isPlayingThisPlaylist()) {
        startService(new Intent(
            audioService.getPreviousAction(), null, 
            this, audioService.getClass()));
      }
      else {
        // Only moves the highlighted row. Nothing starts playing until play is pressed or a row is
        // tapped.
        if (playlist != null) {
          playlist.previous();
          final RecyclerView.Adapter adapter =
              recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist,
              Toast.LENGTH_LONG).show();
        }
      }
    }
    else if (viewId == R.id.next) {
      if (isPlayingThisPlaylist()) {
        startService(new Intent(
            audioService.getNextAction(), null, 
            this, audioService.getClass()));
      }
      else {
        if (playlist != null) {
          playlist.next(Playlist.AdvanceReason.MANUAL);
          final RecyclerView.Adapter adapter =
              recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist,
              Toast.LENGTH_LONG).show();
        }
      }
    }
    else if (viewId == R.id.indicator_shuffle) {
      // Toggles between the two shuffle modes and shows a toast naming the new one.
      final ShuffleMode shuffleMode = getEffectiveShuffleMode();
      if (shuffleMode == ShuffleMode.SEQUENTIAL) {
        setShuffleMode(ShuffleMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
      }
      else {
        setShuffleMode(ShuffleMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
      }
    }
    else if (viewId == R.id.indicator_repeat) {
      // Cycles repeat OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for
      // each step.
      final RepeatMode repeatMode = getEffectiveRepeatMode();
      switch (repeatMode) {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK,
              getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS,
              getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          setRepeatMode(RepeatMode.OFF,
              getString(R.string.repeat_is_off));
          break;
      }
    }
  }

  /**
   * Keeps the item so the lookup result can be shown with that item's title and description.
   */
  private class TrackInfoListener implements StreamInfoTask2.ResultListener {

    private final AudioItem item;
    TrackInfoListener (AudioItem item) {
      this.item = item;
    }

    @Override
    public void onResult(LoadResult result) {
      showTrackInfo(item, result);
    }
  }

  private class StreamInfoListener implements StreamInfoTask2.ResultListener {

    private final AudioItem item;
    StreamInfoListener (AudioItem item) {
      this.item = item;
    }

    @Override
    public void onResult(LoadResult result) {
      showTrackInfo(item, result);
    }
  }

  /**
   * Receives a lookup result, possibly off the main thread. It clears the lookup state at once,
   * then on the main thread removes the progress dialog, fills the track-info fields and opens the
   * info dialog. Artist, album and year are always emptied here, so those sections stay hidden.
   */
  void showTrackInfo(final AudioItem item, final LoadResult result) {
    metadataTask = null;
    pendingTrack = null;
    if (uiHandler != null) {
      uiHandler.post(new Runnable(){

        @Override
        public void run() {
          removeDialog(DIALOG_GETTING_TRACK_INFO);
          // A null result or the empty sentinel, compared by identity, gives a title without a
          // status block.
          if (result != null && result != LoadResult.empty()) {
            final String lineSeparator =
                    System.getProperty("line.separator");
            final String songTitle =
                    result.getSongTitle();
            // With a song title the title becomes "title", two line separators, then the song
            // title. For example "Song", a blank line, then "Live now".
            if (songTitle.length() > 0) {
              trackInfoTitle =
                      item.title + lineSeparator
                              + lineSeparator
                              + songTitle;
            }
            else {
              trackInfoTitle =
                      item.title;
            }
            // The status block has five lines: online or offline from a non-zero status, then
            // current and unique listeners, peak listeners, the listener limit, and the bitrate.
            trackInfoShoutcast =
                    "" + getString(result.status != 0 ?
                            R.string.metadata_status_online
                            : R.string.metadata_status_offline) +
                            lineSeparator +
                    getString(R.string.metadata_current_listeners,
                            result.currentListeners,
                            result.uniqueListeners) +
                            lineSeparator +
                    getString(R.string.metadata_peak_listeners,
                            result.peakListeners) +
                            lineSeparator +
                    getString(R.string.metadata_max_listeners,
                            result.maxListeners) +
                            lineSeparator +
                    getString(R.string.metadata_bitrate,
                            result.bitrate);
          }
          else {
            trackInfoTitle =
                    item.title;
            trackInfoShoutcast = "";
          }
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription =
                  item.description;
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(DIALOG_TRACK_INFO);
          isNewBadHtml(item.uri);
        }});
    }
  }

  /**
   * True when the uri is non-null and differs from lastBadHtml. While lastBadHtml is null, every
   * non-null uri counts as new.
   */
  private boolean isNewBadHtml(final String html) {
    return html != null &&
        !html.equals(lastBadHtml);
  }

  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GETTING_TRACK_INFO = 3;

  /**
   * Builds the two managed dialogs. The info dialog's view is kept in trackInfoView so
   * onPrepareDialog and onSaveInstanceState can reach it. The progress dialog's cancel stops the
   * lookup and removes the dialog, so the next showDialog creates it afresh.
   */
  @Override
  protected Dialog onCreateDialog(final int id) {

    Dialog dialog = null;

    switch (id) {
    case DIALOG_TRACK_INFO:
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

      dialog = new android.support.v7.app.AlertDialog.Builder(this)
          .setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Cleared on OK so onSaveInstanceState stops capturing the scroll position and
              // onPrepareDialog stops filling the view.
              showingTrackInfo = false;
            }
          })
      .setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          showingTrackInfo = false;
        }
      }).create();
      break;

    case DIALOG_GETTING_TRACK_INFO:
      final ProgressDialog gettingTrackInfoDialog =
          new ProgressDialog(this);
      dialog = gettingTrackInfoDialog;
      gettingTrackInfoDialog
          .setMessage(getString(R.string.getting_track_info));
      gettingTrackInfoDialog.setIndeterminate(true);
      gettingTrackInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          // Cancelling acts only while a lookup is running. Otherwise the dialog just closes.
          if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
            pendingTrack = null;
            removeDialog(DIALOG_GETTING_TRACK_INFO);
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
   * For the info dialog it fills each section from the trackInfo fields, hiding its heading,
   * divider and text when the value is empty. For the progress dialog it is where the lookup
   * starts, chosen by item type.
   */
  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView textView;
        View headingView;
        View lineView;

        textView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (textView != null) {
          // An empty title shows the track_has_no_title string instead of a blank line.
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            textView.setText(trackInfoTitle);
          } else {
            textView.setText(getString(R.string.track_has_no_title));
          }
        }

        headingView = trackInfoView.findViewById(R.id.artist_heading);
        lineView = trackInfoView.findViewById(R.id.artist_line);
        textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoArtist);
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

        headingView = trackInfoView.findViewById(R.id.album_heading);
        lineView = trackInfoView.findViewById(R.id.album_line);
        textView = (TextView)trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoAlbum);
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

        headingView = trackInfoView.findViewById(R.id.year_heading);
        lineView = trackInfoView.findViewById(R.id.year_line);
        textView = (TextView)trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoYear);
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

        headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        lineView = trackInfoView.findViewById(R.id.shoutcast_line);
        textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoShoutcast);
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

        headingView = trackInfoView.findViewById(R.id.description_heading);
        lineView = trackInfoView.findViewById(R.id.description_line);
        textView = (TextView)trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoDescription);
            textView.setVisibility(View.VISIBLE);
            final ScrollView scrollView = 
                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // The scroll is posted so it runs after layout, when the restored offset can be
              // reached.
              scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, trackInfoScrollY);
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
    else if (id == DIALOG_GETTING_TRACK_INFO) {
      // A missing pending track closes the progress dialog right away.
      final AudioItem item = pendingTrack;
      if (item != null) {
        if (item.type.isLive()) {
          // A live item with a new uri starts the stream lookup. A uri equal to lastBadHtml skips
          // it and shows the info dialog with an empty result.
          if (isNewBadHtml(item.uri)) {
            pendingTrack = item;
            StreamInfoListener listener =
                new StreamInfoListener(item);
            StreamInfoTask2 task =
                new StreamInfoTask2(listener);
            metadataTask = task;
            task.execute(item.uri);
          }
          else {
            showTrackInfo(item, LoadResult.empty());
          }
        }
        else {
          pendingTrack = item;
          TrackInfoListener listener = new TrackInfoListener(item);
          if (item.isAsset()) {
            AssetInfoTask task = new AssetInfoTask(listener);
            metadataTask = task;
            String itemUri = item.uri;
            // Asset paths are prefixed with the playlist folder when one is set. For example,
            // folder "audio" and uri "a.mp3" give "audio/a.mp3".
            String folderPath = playlist != null ? playlist.folder : null;
            if (folderPath != null && !"".equals(folderPath)) {
              itemUri = folderPath + "/" + itemUri;
            }
            try {
              AssetFileDescriptor afd = getAssets().openFd(itemUri);
              task.execute(afd);
            }
            catch (IOException e) {
              // If the asset cannot be opened, the lookup state is cleared and the progress dialog
              // is removed in a post that runs after this preparation returns.
              e.printStackTrace();
              metadataTask = null;
              pendingTrack = null;
              if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                  }
                });                   
              }
            }
          }
          else {
            StreamInfoTask task = new StreamInfoTask(listener);
            metadataTask = task;
            task.execute(item.uri);            
          }
        }
      }
      else if (uiHandler != null) {
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            removeDialog(DIALOG_GETTING_TRACK_INFO);
          }
        });
      }
    }
  }

  /**
   * Adds entries only for a valid row. The group id encodes the action (6 info, 1 ringtone, 2
   * notification, 3 alarm, 4 share) and the item id carries the row position. The ringtone entry
   * also requires telephony.
   */
  @Override
  public void onCreateContextMenu(final ContextMenu menu, final int position) {
      if (playlist != null && playlist.isValidIndex(position)) {
        final AudioItem item = playlist.getItem(position);
        if (item != null) {
          menu.setHeaderTitle(item.title);
          menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
        }
        else {
          menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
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
  }

  /**
   * The item id is the row position, and -1 goes to the base class. The group picks the action.
   * Groups 1 to 3 also act as the ringtone kind and the permission request code in
   * setAsWithPermission.
   */
  @Override
  public boolean onContextItemSelected(final MenuItem menuItem) {

    final int position = menuItem.getItemId();
    if (position == -1) {
      return super.onContextItemSelected(menuItem);
    }
    final int groupId = menuItem.getGroupId();
    switch (groupId) {
      case 1:
        if (ringtoneEnabled) {
          // From Android M on, changing system sounds needs the write-settings grant. Without it,
          // the user is sent to the system screen and the request resumes in onActivityResult.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (canWriteSettings()) {
              setAsWithPermission(groupId, position);
            }
            else {
              requestWriteSettings(groupId, position);
            }
          }
          else {
            setAsWithPermission(groupId, position);
          }
        }
        break;
      case 2:
        if (notificationEnabled) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (canWriteSettings()) {
              setAsWithPermission(groupId, position);
            }
            else {
              requestWriteSettings(groupId, position);
            }
          }
          else {
            setAsWithPermission(groupId, position);
          }
        }
        break;
      case 3:
        if (alarmEnabled) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (canWriteSettings()) {
              setAsWithPermission(groupId, position);
            } else {
              requestWriteSettings(groupId, position);
            }
          }
          else {
              setAsWithPermission(groupId, position);
          }
        }
        break;
      case 4:
        if (shareEnabled) {
          // Shares text for the selected row. A missing item or playlist shows an error toast and
          // sends nothing.
          String nowPlayingText = "";
          Intent sendIntent = null;
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              nowPlayingText = buildNowPlayingText(audioItem);
              if (nowPlayingText.length() == 0) {
                nowPlayingText =
                    getString(R.string.listening_to,
                              AppLabels.getLabel(this, sourceId));
              }
              sendIntent = new Intent(Intent.ACTION_SEND);
              sendIntent.setType("text/plain");
              sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
            }
            else {
              Toast.makeText(this,
                  R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
            }
          }
          else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                .show();
          }
          if (sendIntent != null) {
            startActivity(sendIntent);
          }
        }
        break;
      case 6:
        if (playlist != null) {
          final AudioItem item = playlist.getItem(position);
          if (item != null) {
            // Only records the item. The fetch starts in onPrepareDialog when the progress dialog
            // is shown.
            pendingTrack = item;
            showDialog(DIALOG_GETTING_TRACK_INFO);
          }
        }
        break;

      // Download-then-play: builds a PLAY intent for the row, with playlist id, manager prefix,
      // title, and a pending intent that reloads the playlist file. It wraps this intent so the
      // cache service can start playback once the file is ready. Each PendingIntent gets its own
      // request code from RequestCodes.next.
      case 11:
        if (playlist != null) {
          final AudioItem audioItem =
              playlist.getItem(position);
          if (audioItem != null &&
              audioItem.isDownloadable() &&
              !audioItem.type.isLive()) {
            final int requestCode = RequestCodes.next();
            // The local copy refers to the same playlist as the field.
            final Playlist playlist =
                this.playlist;
            final String title = audioItem.title;
            final Intent playIntent =
                new Intent(
                    "com.ixlerel.dev423122.app794532.audio.action.PLAY",
                    null, this, AudioService.class);
            playIntent.putExtra(
                "com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
            playIntent.putExtra(
                "com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            if (playlist != null) {
              playIntent.putExtra(
                  "com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", playlist.id);
            }
            playIntent.putExtra(
                "com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_b535a5f7a5_PlaylistManager.getActionPrefix());
            if (title != null && !title.isEmpty()) {
              playIntent.putExtra(
                  "com.ixlerel.dev423122.app794532.extra.TITLE", title);
            }
            final Intent loadIntent =
                Audioplayer_1592590857_b535a5f7a5_PlaylistManager.createLoadIntent(this,
                                                                        "Audioplayer_1592590857_b535a5f7a5_playlist.json");
            playIntent.putExtra(
                "com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(this, RequestCodes.next(),
                                         loadIntent, 0));
            final PendingIntent playPendingIntent =
                PendingIntent.getService(this, requestCode, playIntent, 0);
            if (playPendingIntent != null) {
              // A bound cache service queues the download directly. Otherwise a DOWNLOAD start
              // intent carries the uri, the auto-play flag and the play intent.
              if (audioCacheService != null) {
                audioCacheService
                    .enqueueDownload(audioItem.uri, false, true, playPendingIntent);
              }
              else {
                // start the download service but don't bind to it:
                final Intent intent =
                    new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(),
                            AudioCacheService.class);
                intent.putExtra(
                        "com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                intent.putExtra(
                        "com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                intent.putExtra(
                        "com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT",
                        playPendingIntent);
                startService(intent);
              }
              getEventName();
              getActivityTitleForAnalytics();
              Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_b535a5f7a5");
            }
            else {
              Toast.makeText(this,
                             R.string.error_unable_to_start_audio_service,
                             Toast.LENGTH_LONG).show();
            }
          }
        }
        break;
      // Download only: the same path as above, with auto-play off and no play intent.
      case 12:
        if (playlist != null) {
          final AudioItem audioItem =
              playlist.getItem(position);
          if (audioItem != null &&
              audioItem.isDownloadable() &&
              !audioItem.type.isLive()) {
            if (audioCacheService != null) {
              audioCacheService.download(audioItem.uri);
            }
            else {
              // start the download service but don't bind to it:
              final Intent intent =
                  new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                          null, getApplicationContext(),
                          AudioCacheService.class);
              intent.putExtra(
                      "com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
              intent.putExtra(
                      "com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
        break;
      // Cancelling works only while the cache service is bound. There is no start-intent fallback
      // here.
      case 13:
        if (playlist != null) {
          if (audioCacheService != null) {
            final AudioItem audioItem =
                playlist.getItem(position);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.uri);
            }
          }
        }
        break;
      case 14:
        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_b535a5f7a5");
        break;
      case 15:
        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_b535a5f7a5");
        break;
      // Pause and stop act only when the row is the current track of the list the service is
      // playing.
      case 16:
        if (audioService != null && playlist != null) {
          final boolean isSamePlaylist =
              playlist.isSamePlaylist(audioService.getPlaylist());
          if (isSamePlaylist && playlist.isCurrentIndex(position)) {
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            final Intent intent =
                new Intent(audioService.getPauseAction(), null, 
                           this, audioService.getClass());
            startService(intent);
          }
        }
        break;
      case 17:
    if (audioService != null && playlist != null) {
      final boolean isSamePlaylist =
          playlist.isSamePlaylist(audioService.getPlaylist());
      if (isSamePlaylist && playlist.isCurrentIndex(position)) {
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            final Intent intent =
                new Intent(audioService.getStopAction(), null, 
                           this, audioService.getClass());
            startService(intent);
          }
        }
        break;
      // Rewind: the current track seeks to 0 and its stored progress is reset. Another row only
      // has its stored progress reset, which needs the cache service. The list is redrawn when
      // anything changed.
      case 18:
        if (audioService != null && playlist != null) {
          final boolean isSamePlaylist =
              playlist.isSamePlaylist(audioService.getPlaylist());
          boolean updateListAdapter = false;
          if (isSamePlaylist && playlist.isCurrentIndex(position)) {
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(position), 0);
            }
            updateListAdapter = true;
          }
          else if (audioCacheService != null) {
            audioCacheService.setProgress(playlist.getUri(position), 0);
            updateListAdapter = true;
          }
          if (updateListAdapter) {
            final RecyclerView.Adapter adapter =
                recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      // Deletes the cached copy, through the bound service or else through a DELETE start intent.
      case 19:
        if (playlist != null) {
          final AudioItem audioItem =
              playlist.getItem(position);
          if (audioItem != null) {
            if (audioCacheService != null) {
              audioCacheService.deleteCached(audioItem.uri);
            }
            else {
              // start the cache service but don't bind to it:
              final Intent intent =
                  new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
                          null, getApplicationContext(),
                          AudioCacheService.class);
              intent.putExtra(
                      "com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
              startService(intent);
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
   * Records the request, then checks external-storage write permission. If it is missing, it
   * either explains first or asks directly, using the ringtone kind 1 to 3 as the request code so
   * onRequestPermissionsResult can tell the kinds apart. If it is granted, the kind maps to the
   * RingtoneManager type and the pending request is cleared.
   */
  private void setAsWithPermission(int ringtoneType, int index) {

    pendingRingtoneType = ringtoneType;

    pendingItemIndex = index;
    
    if (ContextCompat.checkSelfPermission(this,
                                          Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED)
    {
      // This is true after the user has denied the permission once, so an explanation is shown
      // before asking again.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                              Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

        showPermissionDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    // Prompt the user once explanation has been shown
                    ActivityCompat.requestPermissions(Audioplayer_1592590857_b535a5f7a5.this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        pendingRingtoneType);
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
            });
      } else {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(this,
                                          new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                          ringtoneType);
      }
    } else {
      switch (ringtoneType) {

        case 1:
          startSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          startSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          startSetRingtone(index, RingtoneManager.TYPE_ALARM);
          break;

        default:
          break;
      }
      pendingRingtoneType = -1;
      pendingItemIndex = -1;
    }
  }

  /**
   * One listener serves both buttons and tells them apart by the button id it is passed.
   */
  private void showPermissionDialog(String message,
                                    DialogInterface.OnClickListener onClickListener,
                                    DialogInterface.OnCancelListener onCancelListener) {
    new android.support.v7.app.AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, onClickListener)
        .setNegativeButton(android.R.string.cancel, onClickListener)
        .setOnCancelListener(onCancelListener)
        .create()
        .show();
  }

  /**
   * Request codes 1 to 3 map back to the three ringtone types and use the stored row. An empty
   * result array, from an interrupted request, sets nothing. The pending request is cleared
   * afterwards in every case.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[],
                                         int[] grantResults) {
    switch (requestCode) {
      case 1: {
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startSetRingtone(pendingItemIndex,
                           RingtoneManager.TYPE_RINGTONE);
        }
        break;
      }
      case 2: {
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startSetRingtone(pendingItemIndex,
                           RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      }
      case 3: {
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startSetRingtone(pendingItemIndex,
              RingtoneManager.TYPE_ALARM);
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
   * Stores the request and explains the need. OK opens the system write-settings screen for this
   * package, and the outcome arrives in onActivityResult under request code 50.
   */
  private void requestWriteSettings(int ringtoneType, int index) {

    pendingRingtoneType = ringtoneType;
    pendingItemIndex = index;
    
    showPermissionDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                startActivityForResult(intent, REQUEST_CODE_SYSTEM_WRITE_SETTINGS_PERMISSION);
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
   * Below Android M the grant does not exist, so this is always true there.
   */
  private boolean canWriteSettings() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return Settings.System.canWrite(this);
    } else {
      return true;
    }
  }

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
   * After the settings screen, a granted permission resumes the stored request through
   * setAsWithPermission, which then checks storage permission. A refusal drops the request.
   */
  @Override
  public void onActivityResult(final int requestCode, 
                               final int resultsCode, final Intent intent) {

    if (requestCode == REQUEST_CODE_SYSTEM_WRITE_SETTINGS_PERMISSION) {
      if (canWriteSettings()) {
        if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
          setAsWithPermission(pendingRingtoneType, pendingItemIndex);
        }
      }
      else {
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
      }
    }

    super.onActivityResult(requestCode, resultsCode, intent);
  }

  /**
   * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE counts as none.
   */
  private boolean hasTelephony() {
    final TelephonyManager telephonyManager = 
        (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    return telephonyManager == null ||
        telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Takes a RingtoneManager type, not a menu group id. It refuses without mounted storage, without
   * a playlist, for an invalid row, for live streams, and for ringtones on a device without
   * telephony, with a toast for each. Otherwise it starts SetRingtoneService with the item, folder
   * and type.
   */
  private void startSetRingtone(final int itemIndex, final int ringtoneType) {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        final AudioItem item = 
            playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
        if (item == null) {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
        else {
          if (item.type.isLive()) {
            final String message = 
                getString(R.string.unable_to_set_live_stream,
                          getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
          }
          else {
            if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
            else {
              final Intent intent =
                  new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
              intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
              startService(intent);
            }
          }
        }
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else {
      final String message = 
          getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType));
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Throws for any value other than the three RingtoneManager types. Every caller in this class
   * passes one of them.
   */
  private String getRingtoneTypeName(int ringtoneType) {

    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
        return getString(R.string.ringtone);
      case RingtoneManager.TYPE_NOTIFICATION:
        return getString(R.string.notification_sound);
      case RingtoneManager.TYPE_ALARM:
        return getString(R.string.alarm_sound);
      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
  }

  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Builds the track part of share text. With no title it uses the uri. Otherwise it appends
   * album, artist and composer in parentheses, then the uri for streams. For example, "Song",
   * album "A", composer "C" and no artist give "Song (A, C)". The result is always wrapped in the
   * listening_to string.
   */
  private String buildNowPlayingText(final AudioItem audioItem) {

    String nowPlayingText = "";
    if (audioItem != null) {
      String title = audioItem.title;
      if (title == null || title.length() == 0) {
        final String uri = audioItem.uri;
        if (uri != null && uri.length() > 0) {
          nowPlayingText = audioItem.uri;
        }
      }
      else {
        final String album = audioItem.album;
        final String artist = audioItem.artist;
        final String composer = audioItem.composer;
        final boolean hasAlbum = album != null && album.length() > 0;
        final boolean hasArtist = artist != null && artist.length() > 0;
        final boolean hasComposer = composer != null && composer.length() > 0;
        if (hasAlbum || hasArtist || hasComposer) {
          title += " (";
          if (hasAlbum) {
            title += album;
            if (hasArtist) {
              title += ", " + artist;
            }
            if (hasComposer) {
              title += ", " + composer;
            }
          }
          else if (hasArtist) {
            title += artist;
            if (hasComposer) {
              title += ", " + composer;
            }
          }
          else {
            if (hasComposer) {
              title += composer;
            }
          }
          title += ')';
        }
        if (audioItem.isStream()) {
          final String uri = audioItem.uri;
          if (title.length() > 0) {
            title += ' ';
          }
          title += uri;
        }
        nowPlayingText = title;
      }
    }
    return getString(R.string.listening_to, nowPlayingText);
  }

  /**
   * Request code for the return from the write-settings screen. It is separate from the permission
   * request codes 1 to 3.
   */
  private static final int REQUEST_CODE_SYSTEM_WRITE_SETTINGS_PERMISSION = 50;
}
