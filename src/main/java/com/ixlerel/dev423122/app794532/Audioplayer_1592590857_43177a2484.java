/*
 * Hosts a track list, drives a bound AudioService for playback and an AudioCacheService for
 * downloads, and keeps the transport controls, seek bar, title and shuffle/repeat indicators in
 * step with the service. onCreate either builds the playlist directly from resource arrays or asks
 * the playlist-manager service to load or expand it; the result arrives later through
 * PlaylistManagerReceiver. onStart binds both services and registers three local receivers, and
 * onStop saves, unbinds and unregisters them in reverse. Commands go out as service intents, while
 * playback state comes back as local broadcasts handled by AudioServiceReceiver. The playlist
 * field, the audioService reference, pendingItem for the track-info dialogs and the pending
 * ringtone request/index pair are shared by most methods.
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
 * The PlaylistAdapter built in refreshListAdapter receives this activity three times, so row taps
 * arrive at onItemClick and long presses at onCreateContextMenu, while the control buttons route
 * through onClick.
 */
public class Audioplayer_1592590857_43177a2484 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
  //==========================================================================
  // sParentChecker
  //==========================================================================

  private static AndromoActivity.ParentChecker sParentChecker = new AndromoActivity.ParentChecker();

  //==========================================================================
  // isParentReachable
  //==========================================================================

  @Override
  protected boolean isParentReachable()
  {
    // The checker is static, so one instance is shared by every instance of this activity and
    // asked with the fixed key "material".
    return sParentChecker.isReachable(this, "material");
  }

  //==========================================================================
  // getParentClassNamesArray
  //==========================================================================

  @Override
  public String[] getParentClassNamesArray()
  {
    // The parent class names come from a string array resource rather than code, so changing the
    // parents only needs a resource edit.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  //==========================================================================
  // getActivityTitleForAnalytics
  //==========================================================================

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Audioplayer_1592590857_43177a2484_activity_title);
  }

  //==========================================================================
  // getActivityTypeForAnalytics
  //==========================================================================

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Audio";
  }

  //==========================================================================
  // getAudioEventName
  //==========================================================================

  private static String getAudioEventName()
  {
    // Lowercases the type label and appends a suffix: "Audio" becomes "audio", then "audio_event".
    return "Audio".toLowerCase() + "_event";
  }

  //==========================================================================
  // Constants
  //==========================================================================

  private static final String PLAYLIST_FILENAME = "Audioplayer_1592590857_43177a2484_playlist.json";

  /**
   * Used as the playlist id both when onCreate builds the list directly and when expandPlaylist
   * hands a builder to the manager, so playlists made by either path carry the same id.
   */
  private static final String PLAYLIST_FOLDER = "Audioplayer_1592590857_43177a2484/playlist_93";

  /**
   * Dialog ids for showDialog, onCreateDialog and onPrepareDialog: the getting-info dialog shows
   * progress and starts the fetch, and the track-info dialog shows its result.
   */
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GETTING_TRACK_INFO = 3;

  /**
   * Each group id is the menu group of a context item whose item id holds the track index; the
   * three sound groups are also passed as permission request codes, so onRequestPermissionsResult
   * switches on them and they must not clash with codes the base class handles.
   */
  private static final int MENU_GROUP__SET_RINGTONE = 1;
  private static final int MENU_GROUP__SET_NOTIFICATION = 2;
  private static final int MENU_GROUP__SET_ALARM = 3;
  private static final int MENU_GROUP__SHARE_ITEM = 4;
  private static final int MENU_GROUP__TRACK_INFO_FOR_PLAYLIST_ITEM = 6;

  /**
   * Cache actions on a single track; onContextItemSelected reads the playlist index back from the
   * menu item id.
   */
  private static final int MENU_GROUP_CACHE__DOWNLOAD_AND_PLAY = 11;
  private static final int MENU_GROUP_CACHE__DOWNLOAD_ITEM = 12;
  private static final int MENU_GROUP_CACHE__CANCEL_DOWNLOAD = 13;

  /**
   * Transport actions on a single track; pause, stop and rewind only touch the service when that
   * track is the current one of the playlist loaded there.
   */
  private static final int MENU_GROUP_TOGGLE__AUTO_PLAY = 14;
  private static final int MENU_GROUP_TOGGLE__PLAY = 15;
  private static final int MENU_GROUP_TOGGLE__PAUSE = 16;
  private static final int MENU_GROUP_TOGGLE__STOP = 17;
  private static final int MENU_GROUP_TOGGLE__REWIND = 18;

  private static final int MENU_GROUP_CACHE__REMOVE_FROM_CACHE = 19;

  /**
   * Keys in the activity's own getPreferences file, written by saveListPosition and (for the list
   * index) read by restoreListPosition.
   */
  private static final String PREFERENCE_AUDIOPLAYER_LIST_INDEX = "listIndex";
  private static final String PREFERENCE_AUDIOPLAYER_CURRENT_TRACK_INDEX = "currentTrack";
  private static final String PREFERENCE_AUDIOPLAYER_PLAYBACK_STATE = "playerState";

  /**
   * Keys in the separate file returned by getAudioPreferences; values are enum names that are
   * parsed back with valueOf.
   */
  private static final String PREFERENCE_AUDIOPLAYER_REPEAT_MODE = "REPEAT_MODE";
  private static final String PREFERENCE_AUDIOPLAYER_PLAYLIST_MODE = "PLAYLIST_MODE";

  //==========================================================================
  // Static
  //==========================================================================

  private static boolean sFirstRunFlag = true;

  //==========================================================================
  // Members
  //==========================================================================

  private int toolbarColor;
  /**
   * Last text passed to setTrackTitle; it is saved in the instance state and compared with the
   * no_track string to decide whether a newer title should replace it.
   */
  private String statusText;

  /**
   * Set in onServiceConnected and cleared only in onDestroy, so it stays non-null after onStop
   * unbinds.
   */
  private AudioService audioService;
  /**
   * Created in onStart and set back to null in onStop, so a null value means the receiver is not
   * registered.
   */
  private AudioServiceReceiver audioServiceReceiver;

  /**
   * Holds the boolean returned by bindService and becomes true again on connect; a failed bind
   * leaves it false so the next onStart retries.
   */
  private boolean cacheServiceBound;
  private AudioCacheService audioCacheService;

  private SetRingtoneReceiver setRingtoneReceiver;

  private PlaylistManagerReceiver playlistManagerReceiver;

  private LocalBroadcastManager localBroadcastManager;

  /**
   * Cancelled and dropped in onStop.
   */
  private CacheSyncTask cacheSyncTask;

  private View trackInfoView;
  /**
   * Vertical scroll of the track-info dialog; captured in onSaveInstanceState and reapplied after
   * layout in onPrepareDialog.
   */
  int trackInfoScrollY;

  /**
   * The strings are filled by setTrackInfo and read by onPrepareDialog; a null or empty value
   * hides that section of the dialog.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  /**
   * Multi-line stream status text built by setTrackInfo from listener counts and bitrate.
   */
  String trackInfoShoutcast;
  String trackInfoDescription;

  /**
   * Item whose info is being fetched; a non-null value in the saved bundle tells onCreate that a
   * fetch was under way.
   */
  AudioItem pendingItem;
  TrackInfoTask infoFetchTask;
  /**
   * Volatile because it is read by isNewTrackInfo on the UI thread while fetch tasks run
   * elsewhere; a live item whose uri equals it skips the network fetch.
   */
  volatile String lastBadHtml;

  /**
   * True when the playlist comes from the playlist-manager service (load, then expand on failure)
   * instead of being built directly in onCreate.
   */
  private boolean playlistExpandable;
  /**
   * True only on a fresh launch not started from the notification; the first of onServiceConnected
   * or refreshListAdapter that has both playlist and service consumes it.
   */
  private boolean autoPlayOnStart;

  /**
   * Set true when a configuration change retains state and false again on every onPause.
   */
  private boolean configChangeRetained;

  protected RecyclerView trackList;
  protected LinearLayoutManager listLayoutManager;

  /**
   * Refresh item kept from onCreateOptionsMenu; null when the menu is not built or has no refresh
   * action.
   */
  private MenuItem refreshMenuItem;
  /**
   * Records a progress request made before the menu existed, so onCreateOptionsMenu can start it;
   * saved in the instance state.
   */
  private boolean startProgressWhenReady;
  /**
   * Keeps the refresh action in the options menu; only expandable playlists set it.
   */
  private boolean needRefreshAction;

  /**
   * True while the track-info dialog is open; the dialog's OK and cancel handlers clear it.
   */
  boolean showingTrackInfo;

  private Playlist playlist;

  /**
   * Dropped when the cache service disconnects.
   */
  private MetadataTask sourceTask;
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;

  /**
   * Passed to AppLabels.getLabel to build the fallback share text.
   */
  int defaultArtId = -1;

  /**
   * A request code and track index parked across the permission and settings prompts; -1 in either
   * means nothing is pending.
   */
  private int pendingRingtoneRequest = -1;
  private int pendingRingtoneIndex = -1;

  /**
   * Refreshed from PodcastPreferences in every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;

  private Toast toast = null;
  /**
   * Both colors start at a fixed constant and are replaced by updateControlColors; primary marks
   * active controls, secondary idle indicators.
   */
  private int primaryColor = -536870913;
  private int secondaryColor = -536870913;
  /**
   * Bound is set on connect; binding is set before bindService so onStart does not bind a second
   * time while a connection is still pending; onStop clears both.
   */
  private boolean audioServiceBound = false;
  private boolean audioServiceBinding = false;
  /**
   * These flags gate both the context menu entries and their handling in onContextItemSelected.
   */
  private boolean ringtoneMenuEnabled = false;
  private boolean notificationMenuEnabled = false;
  private boolean alarmMenuEnabled = false;
  private boolean shareMenuEnabled = false;
  /**
   * Decides whether the share action is shown on the action bar or removed from the options menu.
   */
  private boolean shareMenuVisible = false;
  /**
   * Visibility the next blinker tick will apply to the current-time view.
   */
  private boolean blinkVisible = false;

  /**
   * Created with the activity on the UI thread, so runnables posted to it from fetch callbacks run
   * on that thread.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation recorded at the end of onCreate.
   */
  private int lastRotation = -1;
  /**
   * Track to start from the AutoPlayTrack intent extra on a fresh launch; -1 means no request, and
   * it is reset once used.
   */
  private int autoPlayTrackIndex = -1;

  //==========================================================================
  // setContentView
  //==========================================================================

  @Override
  protected void setContentView()
  {
    // Inflates the base layout; the controls stub and list are looked up from it in onCreate.
    setContentView(R.layout.audio_main);
  }

  //==========================================================================
  // onCreate
  //==========================================================================

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    // call super class's implementation
    super.onCreate(savedInstanceState);

    // Obtained first because onStart registers every receiver through this manager.
    localBroadcastManager = LocalBroadcastManager.getInstance(this);

    // set title from resource
    setToolbarTitle(R.string.Audioplayer_1592590857_43177a2484_activity_title);

    // The stub is replaced by the music controls layout; an inflated id of NO_ID lets the inflated
    // root keep the id given in that layout, which onToolbarSwatchReady looks up.
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.music_controls);
      stub.setInflatedId(View.NO_ID);
      View inflated = stub.inflate();
      if (inflated == null)
      {
        stub.setVisibility(View.GONE);
      }
    }

    // get play button & setup click events
    if (playButton == null)
    {
      // Kept in fields because updatePlayPauseButtons toggles their visibility later; it also
      // looks them up again if they are null.
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null)
    {
      playButton.setOnClickListener(this);
    }

    // get pause button & setup click events
    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(this);
    }

    // get prev button & setup click events
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null)
    {
      prevButton.setOnClickListener(this);
    }

    // get next button & setup click events
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null)
    {
      nextButton.setOnClickListener(this);
    }

    // get playlist shuffle indicator & setup click events
    ImageButton shuffleIndicatorButton = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffleIndicatorButton != null)
    {
      shuffleIndicatorButton.setOnClickListener(this);
    }

    // get repeat indicator & setup click events
    ImageButton repeatIndicatorButton = (ImageButton)findViewById(R.id.indicator_repeat);
    if (repeatIndicatorButton != null)
    {
      repeatIndicatorButton.setOnClickListener(this);
    }

    // get list view
    trackList = (RecyclerView)findViewById(R.id.recycler);
    // Row changes do not alter the list's own size, so RecyclerView can skip relayout of the
    // container.
    trackList.setHasFixedSize(true);

    listLayoutManager = new LinearLayoutManager(this);
    trackList.setLayoutManager(listLayoutManager);

    // Both flags later choose the max age for loadPlaylist: a showing or pending track-info dialog
    // forces age 0.
    boolean showTrackInfo = false;
    boolean gettingTrackInfo = false;

    if (savedInstanceState != null)
    {
      // Each key read here must match the key written in onSaveInstanceState, including the
      // spelling of "LastBad7Html".
      showTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      showingTrackInfo = showTrackInfo;

      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
      // A saved pendingItem means the getting-info dialog was open; when it is re-shown,
      // onPrepareDialog restarts the fetch.
      gettingTrackInfo = pendingItem != null;

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null)
      {
        // Restores the last title before the service connects, so the bar does not flash back to
        // the empty text.
        setTrackTitle(statusText);
      }

      startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    boolean fromNotification = false;

    Intent intent = getIntent();
    if (intent != null)
    {
      // Read only on a fresh start; after recreation it is -1 so a rotation does not restart the
      // requested track.
      autoPlayTrackIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
      fromNotification = intent.getBooleanExtra("fromNotification", false);
    }

    // Example: a fresh launch from the launcher gives true; a launch with fromNotification=true or
    // any recreation gives false, leaving current playback alone.
    autoPlayOnStart = savedInstanceState == null && !fromNotification;

    // When the manager is already loading or expanding, nothing new is started here; the outcome
    // arrives through PlaylistManagerReceiver after onStart registers it.
    if (!Audioplayer_1592590857_43177a2484_PlaylistManager.isLoadingOrExpanding(this))
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_43177a2484_track_types, R.array.Audioplayer_1592590857_43177a2484_track_files);
      if (playlistExpandable)
      {
        needRefreshAction = true;
        // The max age is 0 while a track-info dialog is showing or pending, otherwise one day: 24
        // * 60 * 60 * 1000 = 86,400,000 ms.
        loadPlaylist(showTrackInfo || gettingTrackInfo ? 0 : 24 * 60 * 60 * 1000);
      }
      else
      {
        // Non-expandable playlists are built synchronously from the four resource arrays, with
        // modes taken from the stored preferences and this class name as creator.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = PLAYLIST_FOLDER;

        Playlist.PlaylistExpander loaded = builder.addTracks(this, R.array.Audioplayer_1592590857_43177a2484_track_files, R.array.Audioplayer_1592590857_43177a2484_track_titles, R.array.Audioplayer_1592590857_43177a2484_track_descriptions, R.array.Audioplayer_1592590857_43177a2484_track_types);
        loaded.loadMode = Playlist.LoadMode.AUTOMATIC;
        loaded.shuffleMode = getPreferredShuffleMode();
        loaded.repeatMode = getPreferredRepeatMode();
        loaded.creatorId = getClass().getName();

        playlist = loaded.build();

        // The adapter is created here because the playlist is ready now; the expandable path calls
        // it only when a playlist broadcast arrives.
        refreshListAdapter();
      }
    }
    else
    {
      if (savedInstanceState == null)
      {
        // Only a fresh start recomputes expandability; after recreation the saved values of
        // playlistExpandable and needRefreshAction stand.
        playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_43177a2484_track_types, R.array.Audioplayer_1592590857_43177a2484_track_files);

        needRefreshAction = playlistExpandable;
      }

      if (Audioplayer_1592590857_43177a2484_PlaylistManager.isExpanding(this))
      {
        // Shows the refresh progress again when an expansion is still running from before; if the
        // menu is not built yet the start is deferred.
        startRefreshProgress();
      }
    }

    // phone volume buttons should adjust music volume, rather than ring volume
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // load native ad
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

    // The window service's default display gives the rotation at creation time.
    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null)
    {
      lastRotation = display.getRotation();
    }

    // -1 asks updateControlColors to take the text color from the toolbar theme.
    updateControlColors(-1);
  }

  //==========================================================================
  // updateControlColors
  //==========================================================================

  private void updateControlColors(int color)
  {
    // -1 means: take the text color from the toolbar theme
    if (color == -1)
    {
      // When the activity has no toolbar theme, primaryColor keeps its previous value, which on
      // the first call is the initial field constant.
      int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
      if (toolbarTheme != 0)
      {
        primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
      }
    }
    else
    {
      primaryColor = color;
    }

    // Secondary starts equal to primary and is replaced by a color derived from the themed context
    // and the primary color when a toolbar theme exists.
    secondaryColor = primaryColor;

    int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

    if (toolbarTheme != 0)
    {
      secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
    }

    // Primary color is applied to play, pause, title, both times, prev and next; shuffle and
    // repeat get the secondary color, which marks them as idle until the indicator updates switch
    // an active mode to primary.
    ImageView play = (ImageView)findViewById(R.id.play);
    if (play != null)
    {
      play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView pause = (ImageView)findViewById(R.id.pause);
    if (pause != null)
    {
      pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    TextView title = (TextView)findViewById(R.id.track_title);
    if (title != null)
    {
      title.setTextColor(primaryColor);
    }

    TextView currentTime = (TextView)findViewById(R.id.time_current);
    if (currentTime != null)
    {
      currentTime.setTextColor(primaryColor);
    }

    ImageView prev = (ImageView)findViewById(R.id.prev);
    if (prev != null)
    {
      prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView next = (ImageView)findViewById(R.id.next);
    if (next != null)
    {
      next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffle != null)
    {
      shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeat != null)
    {
      repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
    }

    TextView totalTime = (TextView)findViewById(R.id.time_total);
    if (totalTime != null)
    {
      totalTime.setTextColor(primaryColor);
    }
  }

  //==========================================================================
  // onToolbarSwatchReady
  //==========================================================================

  @Override
  protected void onToolbarSwatchReady(int bgColor, int textColor)
  {
    // A background of -1 means no swatch color, so the controls background is left unchanged; the
    // text color is passed on, where -1 again falls back to the theme.
    if (bgColor != -1)
    {
      toolbarColor = bgColor;

      LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
      if (layout != null)
      {
        layout.setBackgroundColor(toolbarColor);
      }
    }

    updateControlColors(textColor);
  }

  //==========================================================================
  // onStart
  //==========================================================================

  @Override
  public void onStart()
  {
    super.onStart();

    // Re-read on every start so a changed player preference applies when the activity returns.
    playerType = PodcastPreferences.getPlayerType(this);

    if(!audioServiceBound && !audioServiceBinding)
    {
      // Flag raised before bindService so a second onStart during a pending bind does not issue
      // another.
      audioServiceBinding = true;

      // Binding with this START intent and player type 0; BIND_AUTO_CREATE creates the service if
      // it is not running.
      Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheServiceBound)
    {
      // The cache service is bound separately; the result of bindService is kept so a failure
      // leaves the flag false.
      cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null)
    {
      // These five service broadcasts are dispatched by action in AudioServiceReceiver.
      IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
      filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
      filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
      filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);

      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null)
      {
        localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (setRingtoneReceiver == null)
    {
      // Result broadcasts of SetRingtoneService, sent after setSystemSound starts it.
      IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);

      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null)
      {
        localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
      }
    }

    if (playlistManagerReceiver == null)
    {
      // Load, not-loaded, saved, expanded and error broadcasts from the playlist manager, all
      // handled by PlaylistManagerReceiver.
      IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.broadcast.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null)
      {
        localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // The service is usually not connected yet, so this mostly shows the disabled state;
    // onServiceConnected calls it again with the service in place.
    updateSeekBar();
  }

  //==========================================================================
  // onRestart
  //==========================================================================

  @Override
  protected void onRestart()
  {
    super.onRestart();

    // Only manager-backed playlists are refreshed on return; an EXPANDED status re-runs expansion,
    // while a SAVED one reloads the saved copy if it is younger than one day (86,400,000 ms).
    if (playlistExpandable)
    {
      AdManager.refresh();

      PlaylistStatus status = Audioplayer_1592590857_43177a2484_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED)
      {
        // re-load after a day
        loadPlaylist(24 * 60 * 60 * 1000);
      }
    }
  }

  //==========================================================================
  // onResume
  //==========================================================================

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

  //==========================================================================
  // onPause
  //==========================================================================

  @Override
  public void onPause()
  {
    super.onPause();

    // Stores the scroll position, current index and player state each time the activity leaves the
    // foreground.
    saveListPosition();

    // Reset here and set again by onRetainCustomNonConfigurationInstance during a configuration
    // change.
    configChangeRetained = false;
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();

    // Loads the native ad into the same container onCreate uses.
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  //==========================================================================
  // onStop
  //==========================================================================

  @Override
  public void onStop()
  {
    super.onStop();

    // Skips the save while the manager reports a save or expansion already running; an expansion
    // started by expandPlaylist saves its own result.
    if (playlistExpandable && !Audioplayer_1592590857_43177a2484_PlaylistManager.isSavingOrExpanding(this))
    {
      savePlaylist();
    }

    if (cacheSyncTask != null)
    {
      // Cancelling with interrupt lets the task's loop stop at its next isCancelled check.
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    if (audioServiceBound)
    {
      // Unbinding releases the activity's hold on the service; audioService stays set until
      // onDestroy.
      unbindService(audioServiceConnection);
      audioServiceBound = false;
      audioServiceBinding = false;
    }
    if (cacheServiceBound)
    {
      unbindService(audioCacheServiceConnection);
      cacheServiceBound = false;
      audioCacheService = null;
    }

    if (audioServiceReceiver != null)
    {
      // Receivers are unregistered and nulled so the next onStart registers fresh instances.
      localBroadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (setRingtoneReceiver != null)
    {
      localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }

    if (playlistManagerReceiver != null)
    {
      localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Dropping the title view makes setTrackTitle and updateSeekBar look it up and refresh the
    // title again after restart.
    trackTitleView = null;

    // With seekBar null, progressRunnable stops rescheduling itself and updateSeekBar finds the
    // view again on the next start.
    seekBar = null;

    // Also clears any deferred progress request.
    stopRefreshProgress();
  }

  //==========================================================================
  // onDestroy
  //==========================================================================

  @Override
  public void onDestroy()
  {
    if (infoFetchTask != null)
    {
      // A fetch still running is cancelled so its result is not delivered to a finished activity.
      infoFetchTask.cancel(true);
      infoFetchTask = null;
    }

    pendingItem = null;

    audioService = null;

    super.onDestroy();
  }

  //==========================================================================
  // onRetainCustomNonConfigurationInstance
  //==========================================================================

  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    // Marks that the activity is being recreated for a configuration change; onPause clears the
    // flag.
    configChangeRetained = true;

    return super.onRetainCustomNonConfigurationInstance();
  }

  //==========================================================================
  // onSaveInstanceState
  //==========================================================================

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Save UI state changes to the savedInstanceState.
    // This bundle will be passed to onCreate if the process is killed and restarted.
    super.onSaveInstanceState(outState);

    if (pendingItem != null)
    {
      // Written only while a fetch is pending; onCreate reads an absent entry as null and so as no
      // fetch.
      outState.putParcelable("GettingTrackInfo", pendingItem);
    }

    outState.putString("LastBad7Html", lastBadHtml);

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // Scroll is captured only while the dialog is open; otherwise the last stored trackInfoScrollY
    // is not written.
    if (showingTrackInfo && trackInfoView != null)
    {
      View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
      if (trackInfoScrollView != null)
      {
        trackInfoScrollY = trackInfoScrollView.getScrollY();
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

  //==========================================================================
  // onRestoreInstanceState
  //==========================================================================

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    // Restore UI state from the savedInstanceState.
    // This bundle has also been passed to onCreate.
    super.onRestoreInstanceState(savedInstanceState);
  }

  //==========================================================================
  // audioServiceConnection
  //==========================================================================

  private ServiceConnection audioServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      // The binder is cast to ServiceBinder and the service is taken from its reference, which may
      // yield null; later steps check audioService before use.
      audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
      audioServiceBound = true;

      updateSeekBar();

      // if paused and there is a blinker, restart blinking
      if (audioService != null && isPlaylistLoadedInService() && audioService.getState() == AudioService.PlaybackState.Paused)
      {
        startBlinking();
      }

      // Reconciles the two playlists: when the service holds a non-empty copy of the same
      // playlist, that instance (with its current track and state) replaces ours; when it holds
      // none or an empty one, ours is pushed into it; a different non-empty playlist in the
      // service is left alone.
      if (playlist != null && audioService != null)
      {
        Playlist fromService = audioService.getPlaylist();
        if (fromService != null && fromService.size() != 0)
        {
          // offer saved playlist for override
          if (playlist.isSamePlaylist(fromService))
          {
            playlist = fromService;

            // reset the start index for the next command
            audioService.startPosition = 0;

            audioService.setKeepPosition(false);

            // forces list to label and highlight the loaded current track
            PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
            if (adapter != null)
            {
              adapter.setPlaylist(fromService);
            }
          }
        }
        else
        {
          // replace service data with playlist loaded by activity
          audioService.setPlaylist(playlist);

          // reset the start index for the next command
          audioService.startPosition = 0;

          audioService.setKeepPosition(false);
        }

        // Playback starts only when the service is stopped, or paused on another playlist; &&
        // binds tighter than ||, so paused on this same playlist gives false and leaves resuming
        // to the user.
        boolean isLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
        boolean canAutoPlay = audioService.isStopped() || audioService.isPaused() && !isLoaded;
        // An explicit track request takes priority over auto-play from the first track; both are
        // consumed here so refreshListAdapter does not repeat them.
        if (autoPlayTrackIndex >= 0)
        {
          if (canAutoPlay)
          {
            goToSelectedTrack(autoPlayTrackIndex);
          }
          autoPlayTrackIndex = -1;

          autoPlayOnStart = false;
        }
        else if (autoPlayOnStart)
        {
          if (canAutoPlay)
          {
            goToSelectedTrack(0);
          }
          autoPlayOnStart = false;
        }
      }

      // Indicators are refreshed from the stored modes once the service can supply fallbacks.
      updateModeIndicators();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      // Only the bound flag is cleared; the service reference stays until onDestroy.
      audioServiceBound = false;
    }
  };

  //==========================================================================
  // audioCacheServiceConnection
  //==========================================================================

  private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      // The service instance comes from the binder's reference; the file name set next must be in
      // place before the load of this activity's cache file.
      audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
      cacheServiceBound = true;

      audioCacheService.setCurrentFile("audio_cache.dat");
      audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_43177a2484_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      cacheServiceBound = false;
      // The source task depends on the cache service, so it is dropped with the connection.
      sourceTask = null;
    }
  };

  //==========================================================================
  // blinkRunnable
  //==========================================================================

  private BlinkTimer mp3Blinker = new BlinkTimer( new Runnable() {
    @Override
    public void run()
    {
      // Each tick flips the current-time view between visible and invisible; runs while playback
      // is paused and does nothing once the view is gone.
      if (currentTimeView != null)
      {
        if (blinkVisible)
        {
          currentTimeView.setVisibility(View.VISIBLE);
        }
        else
        {
          currentTimeView.setVisibility(View.INVISIBLE);
        }

        blinkVisible = !blinkVisible;
      }
    }
  });

  //==========================================================================
  // progressRunnable
  //==========================================================================

  private Runnable progressRunnable = new Runnable()
  {
    // Refreshes position once a second: it reposts itself after 1000 ms only while the service
    // reports playing, and stops when the seek bar is cleared in onStop or playback ends.
    @Override
    public void run()
    {
      // are we still playing ?
      // are we on screen ?
      if (audioService != null && seekBar != null)
      {
        int pos = audioService.getPosition();
        // A position of -1 means none is known: the bar gets -1, which ProgressBar clamps to its
        // minimum, and the time shows "0:00".
        if (pos != -1)
        {
          seekBar.setProgress(pos);
          setCurrentTimeText(formatTime(pos));
        }
        else
        {
          seekBar.setProgress(pos);
          setCurrentTimeText("0:00");
        }

        if (audioService.isPlaying())
        {
          seekBar.postDelayed(progressRunnable, 1000L);
        }
      }
    }
  };

  //==========================================================================
  // expandPlaylist
  //==========================================================================

  private void expandPlaylist()
  {
    // Expansion runs in the playlist-manager service; the outcome comes back as a
    // PLAYLIST_EXPANDED or ERROR broadcast.
    Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1592590857_43177a2484_PlaylistManager.class);

    // The builder carries id, load mode, modes and creator but no tracks; the track resources
    // travel as intent extras, and the built playlist is handed over through the manager's static
    // slot before the service starts.
    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.id = PLAYLIST_FOLDER;
    builder.loadMode = Playlist.LoadMode.AUTOMATIC;
    builder.shuffleMode = getPreferredShuffleMode();
    builder.repeatMode = getPreferredRepeatMode();
    builder.creatorId = getClass().getName();

    Audioplayer_1592590857_43177a2484_PlaylistManager.setCurrentPlaylist(builder.build());

    intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_43177a2484_track_files);
    intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_43177a2484_track_titles);
    intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_43177a2484_track_descriptions);
    intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_43177a2484_track_types);
    intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    // Asks the manager to save after expanding, which is why the expanded branch of
    // PlaylistManagerReceiver does not save again.
    intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

    startService(intent);

    // Shows refresh progress until the expanded or error broadcast stops it.
    startRefreshProgress();
  }

  //==========================================================================
  // refreshListAdapter
  //==========================================================================

  private void refreshListAdapter()
  {
    // Called from playlist broadcasts as well as onCreate; without the list view there is nothing
    // to update.
    if (trackList == null)
    {
      return;
    }

    // The first call creates the adapter with this activity as click and context-menu listener;
    // later calls only swap its playlist.
    if (trackList.getAdapter() == null)
    {
      // create new list adapter
      PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_43177a2484);
      trackList.setAdapter(adapter);
    }
    else
    {
      // update existing list adapter
      PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
      if (adapter != null)
      {
        adapter.setPlaylist(playlist);
      }
    }

    // Scrolls back to the row saved by saveListPosition.
    restoreListPosition();

    // Same auto-play rules as onServiceConnected: whichever of the two runs with both playlist and
    // service present starts playback, and clearing the flags prevents the other from repeating
    // it.
    if (playlist != null && audioService != null)
    {
      if (autoPlayTrackIndex >= 0)
      {
        Playlist fromService = audioService.getPlaylist();
        boolean isLoaded = playlist.isSamePlaylist(fromService);
        if (audioService.isStopped() || audioService.isPaused() && !isLoaded)
        {
          goToSelectedTrack(autoPlayTrackIndex);
        }

        autoPlayTrackIndex = -1;

        autoPlayOnStart = false;
      }
      else if (autoPlayOnStart)
      {
        Playlist fromService = audioService.getPlaylist();
        boolean isLoaded = playlist.isSamePlaylist(fromService);
        if (audioService.isStopped() || audioService.isPaused() && !isLoaded)
        {
          goToSelectedTrack(0);
        }

        autoPlayOnStart = false;
      }
    }
  }

  //==========================================================================
  // onListItemClick
  //==========================================================================

  @Override
  public final void onItemClick(int position)
  {
    // Negative positions come from rows that are not tracks.
    if (position < 0)
    {
      // invalid view type
      return;
    }

    goToSelectedTrack(position);

    // track event
    getAudioEventName();
    getActivityTitleForAnalytics();
    // Logs a Play event under the Audio category with this activity's name as label.
    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_43177a2484");
  }

  //==========================================================================
  // goToSelectedTrack
  //==========================================================================

  private void goToSelectedTrack(final int index)
  {
    if (playlist != null)
    {
      // The index is set on our playlist first, so the playlist pushed into the service below
      // already points at the chosen track.
      playlist.setCurrentIndex(index);
    }

    PlaylistAdapter adapter = (PlaylistAdapter)trackList.getAdapter();
    // The item is fetched through the adapter; a missing adapter or item stops here without any
    // command sent.
    AudioItem selected = adapter != null ? adapter.getItem(index) : null;
    if (selected != null && audioService != null)
    {
      audioService.setPlaylist(playlist);

      // reset the start index for the next command
      audioService.startPosition = 0;

      audioService.setKeepPosition(false);

      // Uses the service's own play action and class, passing the chosen index as TRACK_INDEX.
      Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1592590857_43177a2484.this, audioService.getClass());
      intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);

      startService(intent);

      // Dropping the title view makes the next updateSeekBar refresh the title for the new track.
      trackTitleView = null;

      if (!audioServiceBound)
      {
        audioServiceBinding = true;
        // When not bound, the same play intent is used to bind, so onServiceConnected reconciles
        // the playlist once the connection arrives.
        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }
      else
      {
        updateSeekBar();
      }
    }
  }

  //==========================================================================
  // getAudioPreferences
  //==========================================================================

  private SharedPreferences getAudioPreferences()
  {
    // Private preferences file shared by the repeat and shuffle settings.
    return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
  }

  //==========================================================================
  // setRepeatMode
  //==========================================================================

  private void setRepeatMode(Playlist.RepeatMode mode, String message)
  {
    // The new mode is applied to the service, to our playlist and to the indicator, then stored by
    // enum name so getEffectiveRepeatMode can parse it back.
    if (audioService != null)
    {
      audioService.setRepeatMode(mode);
    }

    if (playlist != null)
    {
      playlist.repeatMode = mode;
    }

    // update UI state
    updateRepeatIndicator(mode);

    SharedPreferences prefs = getAudioPreferences();
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(PREFERENCE_AUDIOPLAYER_REPEAT_MODE, mode.name());
        // commit writes synchronously, so the stored mode is in place before the toast shows.
        editor.commit();
      }
    }

    if (message != null && message.length() > 0)
    {
      showToast(message);
    }
  }

  //==========================================================================
  // setShuffleMode
  //==========================================================================

  private void setShuffleMode(Playlist.ShuffleMode mode, String message)
  {
    if (playlist != null)
    {
      // Switching to SHUFFLE reorders our playlist; switching to SEQUENTIAL only sets the mode,
      // with no reordering done here.
      playlist.shuffleMode = mode;

      if (mode == Playlist.ShuffleMode.SHUFFLE)
      {
        playlist.shuffle();
      }
    }

    if (audioService != null)
    {
      Playlist fromService = audioService.getPlaylist();
      if (fromService != null)
      {
        fromService.shuffleMode = mode;

        // The service's list is shuffled too unless it is the very instance just shuffled, which
        // would shuffle it twice.
        if (mode == Playlist.ShuffleMode.SHUFFLE)
        {
          // only shuffle the service's playlist if it's not the one shuffled above
          if (playlist == null || !fromService.isSameInstance(playlist))
          {
            fromService.shuffle();
          }
        }
      }
    }

    // update UI state
    updateShuffleIndicator(mode);

    SharedPreferences prefs = getAudioPreferences();
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        // Stored under PLAYLIST_MODE by enum name, read back by getEffectiveShuffleMode.
        editor.putString(PREFERENCE_AUDIOPLAYER_PLAYLIST_MODE, mode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0)
    {
      showToast(message);
    }
  }

  //==========================================================================
  // getPreferredRepeatMode
  //==========================================================================

  private Playlist.RepeatMode getPreferredRepeatMode()
  {
    // check stored settings
    Playlist.RepeatMode result = getEffectiveRepeatMode();

    // The stored value defaults to OFF, so this fallback to the playlist, then the service, then
    // OFF only runs when the preferences object is null.
    if (result == null)
    {
      // get initial mode from the playlist or the service
      if (playlist != null)
      {
        result = playlist.repeatMode;
      }
      else if (audioService != null)
      {
        result = audioService.getRepeatMode();
      }
      else
      {
        result = Playlist.RepeatMode.OFF;
      }
    }

    return result;
  }

  //==========================================================================
  // getPreferredShuffleMode
  //==========================================================================

  private Playlist.ShuffleMode getPreferredShuffleMode()
  {
    // check stored settings
    Playlist.ShuffleMode result = getEffectiveShuffleMode();

    // The stored value defaults to SEQUENTIAL, so this chain of playlist, service and SEQUENTIAL
    // only runs when the preferences object is null.
    if (result == null)
    {
      // get initial mode from the playlist or the service
      if (playlist != null)
      {
        result = playlist.shuffleMode;
      }
      else if (audioService != null)
      {
        result = audioService.getShuffleMode();
      }
      else
      {
        result = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }

    return result;
  }

  //==========================================================================
  // getEffectiveRepeatMode
  //==========================================================================

  private Playlist.RepeatMode getEffectiveRepeatMode()
  {
    Playlist.RepeatMode result = null;

    SharedPreferences prefs = getAudioPreferences();
    if (prefs != null)
    {
      // A missing key yields the OFF name; a stored string that is not a RepeatMode name makes
      // valueOf throw IllegalArgumentException.
      String storedValue = prefs.getString(PREFERENCE_AUDIOPLAYER_REPEAT_MODE, Playlist.RepeatMode.OFF.name());

      result = Playlist.RepeatMode.valueOf(storedValue);
    }

    return result;
  }

  //==========================================================================
  // getEffectiveShuffleMode
  //==========================================================================

  private Playlist.ShuffleMode getEffectiveShuffleMode()
  {
    Playlist.ShuffleMode result = null;

    SharedPreferences prefs = getAudioPreferences();
    if (prefs != null)
    {
      // A missing key yields the SEQUENTIAL name; a stored string that is not a ShuffleMode name
      // makes valueOf throw IllegalArgumentException.
      String storedValue = prefs.getString(PREFERENCE_AUDIOPLAYER_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());

      result = Playlist.ShuffleMode.valueOf(storedValue);
    }

    return result;
  }

  //==========================================================================
  // restoreListPosition
  //==========================================================================

  private void restoreListPosition()
  {
    // get preferences
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);

    // Uses getPreferences, a file private to this activity, separate from getAudioPreferences; a
    // missing index gives 0, the first row.
    if (prefs != null)
    {
      // retrieve preferences
      int listIndex = prefs.getInt(PREFERENCE_AUDIOPLAYER_LIST_INDEX, 0);

      // set list to last stopped position (or first row if none)
      if (listLayoutManager != null)
      {
        listLayoutManager.scrollToPosition(listIndex);
      }
    }
  }

  //==========================================================================
  // saveListPosition
  //==========================================================================

  private void saveListPosition()
  {
    if (listLayoutManager != null)
    {
      // Saves the first fully visible row; NO_POSITION, for example with an empty list or no row
      // fully visible, falls back to 0.
      int index = listLayoutManager.findFirstCompletelyVisibleItemPosition();

      if (index == RecyclerView.NO_POSITION)
      {
        // fallback
        index = 0;
      }

      // get current preferences
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null)
      {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null)
        {
          // store list index
          editor.putInt(PREFERENCE_AUDIOPLAYER_LIST_INDEX, index);

          if (playlist != null)
          {
            // Playback state and current index are saved only when a playlist exists; the state is
            // stored by enum name.
            editor.putString(PREFERENCE_AUDIOPLAYER_PLAYBACK_STATE, playlist.playerState.name());
            editor.putInt(PREFERENCE_AUDIOPLAYER_CURRENT_TRACK_INDEX, playlist.getCurrentIndex());
          }

          editor.commit();
        }
      }
    }
  }

  //==========================================================================
  // onCreateOptionsMenu
  //==========================================================================

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // inflate the menu
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // When the share action is visible it is forced onto the action bar with its share icon;
    // otherwise it is removed from the menu.
    if (shareMenuVisible)
    {
      // force the share action to be shown on the action bar
      MenuItem item = menu.findItem(R.id.share);
      if (item != null)
      {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (item != null)
        {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }

    // The refresh item is kept only for manager-backed playlists; a progress start requested
    // before the menu existed is run now that the item exists.
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady)
      {
        startRefreshProgress();
      }
    }
    else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(inflater, menu, true);
  }

  //==========================================================================
  // onPrepareOptionsMenu
  //==========================================================================

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null)
    {
      SubMenu subMenu = shuffleItem.getSubMenu();
      if (subMenu != null)
      {
        // Checks the submenu entry matching the preferred shuffle mode: SEQUENTIAL selects
        // shuffle_mode_off, any other mode shuffle_mode_on.
        int id = getPreferredShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

        MenuItem item = subMenu.findItem(id);
        if (item != null)
        {
          item.setChecked(true);
        }
      }
    }

    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null)
    {
      SubMenu subMenu = repeatItem.getSubMenu();
      if (subMenu != null)
      {
        int id;

        Playlist.RepeatMode effectiveMode = getPreferredRepeatMode();

        // Maps the preferred repeat mode to its submenu entry; an unknown value falls back to the
        // off entry.
        switch (effectiveMode)
        {
          case OFF:
            id = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            id = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            id = R.id.repeat_mode_all;
            break;
          default:
            id = R.id.repeat_mode_off;
            break;
        }

        MenuItem item = subMenu.findItem(id);
        if (item != null)
        {
          item.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  //==========================================================================
  // onOptionsItemSelected
  //==========================================================================

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;

    switch (item.getItemId())
    {
      case R.id.refresh :
      {
        // The list position is saved first so the list can return to it once the expanded playlist
        // replaces the adapter's data.
        saveListPosition();
        expandPlaylist();

        // track event
        getAudioEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_43177a2484");

        handled = true;
        break;
      }
      case R.id.goto_current_track :
      {
        // This entry only shows a no-current-track message.
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      }
      case R.id.repeat_mode_off :
        // Repeat changes are handled only with a playlist loaded; without one the item falls
        // through to the superclass.
        if (playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single :
        if (playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_all :
        if (playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.shuffle_mode_off :
        // Shuffle changes go through setShuffleMode, which also updates the service's list, the
        // indicator and the stored preference.
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        break;
      case R.id.shuffle_mode_on :
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        break;
      case R.id.stop :
        if (audioService != null)
        {
          // Stop goes to the service as its stop action.
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        handled = true;
        break;
      case R.id.share :
      {
        String trackName = "";

        // Text to share: while the service has a track, the listening_to text for its now-playing
        // title (skipped when that title is the no_track text), followed by a space and the uri
        // when the track is a stream.
        if (audioService != null && audioService.hasTrack())
        {
          String playing = audioService.getNowPlayingText();
          if (playing != null && playing.length() > 0 && !playing.equals(getString(R.string.no_track)))
          {
            trackName = getString(R.string.listening_to, playing);
          }

          AudioItem track = audioService.getCurrentItem();
          if (track != null && track.isStream())
          {
            trackName = trackName.length() > 0 ? trackName + " " : "";
            trackName += track.uri;
          }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
          // Without a service track, the playlist's current item is described instead, provided
          // the current index is not -1.
          trackName = describeTrack(playlist.getCurrentItem());
        }

        // With nothing else to describe, a label chosen by defaultArtId is shared instead.
        if (trackName.length() == 0)
        {
          // With nothing else to describe, the share text is built from the label chosen by
          // defaultArtId.
          trackName = getString(R.string.listening_to, AppLabels.getLabel(this, defaultArtId));
        }

        // Shared as plain text through the system chooser for ACTION_SEND.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackName);
        startActivity(intent);
        handled = true;
        break;
      }
    }

    return handled || super.onOptionsItemSelected(item);
  }

  //==========================================================================
  // isPlaylistLoadedInService
  //==========================================================================

  private boolean isPlaylistLoadedInService()
  {
    // True only when both the service and our playlist exist and the service holds the same
    // playlist; most controls and the service receiver use it to ignore other playlists.
    return audioService != null
        && playlist != null
        && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  //==========================================================================
  // onCreateContextMenu
  //==========================================================================

  @Override
  public final void onCreateContextMenu(ContextMenu menu, int listItemIndex)
  {
    // The item id of every entry is the list index and the group id the action, so
    // onContextItemSelected can recover both from the chosen item.
    if (playlist != null && playlist.isValidIndex(listItemIndex))
    {
      AudioItem item = playlist.getItem(listItemIndex);

      if (item != null)
      {
        menu.setHeaderTitle(item.title);
        menu.add(MENU_GROUP__TRACK_INFO_FOR_PLAYLIST_ITEM, listItemIndex, Menu.NONE, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // The ringtone entry needs both the flag and a telephony-capable device.
      if (ringtoneMenuEnabled && hasTelephony())
      {
        menu.add(MENU_GROUP__SET_RINGTONE, listItemIndex, Menu.NONE, R.string.audio_context_menu_ringtone);
      }

      if (notificationMenuEnabled)
      {
        menu.add(MENU_GROUP__SET_NOTIFICATION, listItemIndex, Menu.NONE, R.string.audio_context_menu_notification_sound);
      }

      if (alarmMenuEnabled)
      {
        menu.add(MENU_GROUP__SET_ALARM, listItemIndex, Menu.NONE, R.string.audio_context_menu_alarm_sound);
      }

      if (shareMenuEnabled)
      {
        menu.add(MENU_GROUP__SHARE_ITEM, listItemIndex, Menu.NONE, R.string.audio_context_menu_share);
      }
    }
  }

  //==========================================================================
  // onContextItemSelected
  //==========================================================================

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    // The item id is the track index set in onCreateContextMenu; -1 marks an item not built there.
    final int itemIndex = item.getItemId();

    if (itemIndex == -1)
    {
      return super.onContextItemSelected(item);
    }

    int groupId = item.getGroupId();

    Intent intent = null;

    switch (groupId)
    {
      case MENU_GROUP__TRACK_INFO_FOR_PLAYLIST_ITEM:
      {
        if (playlist != null)
        {
          AudioItem selected = playlist.getItem(itemIndex);
          if (selected != null)
          {
            // The item is parked in pendingItem and the progress dialog shown; onPrepareDialog for
            // that dialog starts the fetch.
            pendingItem = selected;
            showDialog(DIALOG_GETTING_TRACK_INFO);
          }
        }
        break;
      }
      case MENU_GROUP__SET_RINGTONE:
        if (ringtoneMenuEnabled)
        {
          // Writing system settings is checked first; the storage permission is handled afterwards
          // in requestAndSetRingtone.
          if (canWriteSettings())
          {
            requestAndSetRingtone(MENU_GROUP__SET_RINGTONE, itemIndex);
          }
          else
          {
            requestWriteSettingsPermission(MENU_GROUP__SET_RINGTONE, itemIndex);
          }
        }
        break;
      case MENU_GROUP__SET_NOTIFICATION:
        if (notificationMenuEnabled)
        {
          if (canWriteSettings())
          {
            requestAndSetRingtone(MENU_GROUP__SET_NOTIFICATION, itemIndex);
          }
          else
          {
            requestWriteSettingsPermission(MENU_GROUP__SET_NOTIFICATION, itemIndex);
          }
        }
        break;
      case MENU_GROUP__SET_ALARM:
        if (alarmMenuEnabled)
        {
          if (canWriteSettings())
          {
            requestAndSetRingtone(MENU_GROUP__SET_ALARM, itemIndex);
          }
          else
          {
            requestWriteSettingsPermission(MENU_GROUP__SET_ALARM, itemIndex);
          }
        }
        break;
      case MENU_GROUP__SHARE_ITEM:
        if (shareMenuEnabled)
        {
          if (playlist != null)
          {
            AudioItem selected = playlist.getItem(itemIndex);
            if (selected != null)
            {
              String trackName = describeTrack(selected);
              if (trackName.length() == 0)
              {
                trackName = getString(R.string.listening_to, AppLabels.getLabel(Audioplayer_1592590857_43177a2484.this, defaultArtId));
              }

              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, trackName);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }

          if (intent != null)
          {
            startActivity(intent);
          }
        }
        break;
      case MENU_GROUP_CACHE__DOWNLOAD_AND_PLAY:
      {
        if (playlist != null)
        {
          AudioItem selected = playlist.getItem(itemIndex);
          // Download-then-play applies only to downloadable items that are not live streams.
          if (selected != null && selected.isDownloadable() && !selected.type.isLive())
          {
            // Two different request codes from RequestCodes.next() keep the play and load
            // PendingIntents distinct, because PendingIntents that differ only in extras would
            // otherwise be matched as one.
            int requestCode = RequestCodes.next();
            Playlist current = playlist;
            String title = selected.title;

            // The play intent carries everything the service needs to start this track later:
            // index, player type, playlist id, manager prefix, optional title and a pending intent
            // that reloads the saved playlist file.
            Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", itemIndex);
            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            if (current != null)
            {
              playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", current.id);
            }
            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_43177a2484_PlaylistManager.getActionPrefix());
            if (title != null && !title.isEmpty())
            {
              playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
            }

            Intent loadIntent = Audioplayer_1592590857_43177a2484_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

            PendingIntent pendingPlay = PendingIntent.getService(this, requestCode, playIntent, 0);
            if (pendingPlay != null)
            {
              if (audioCacheService != null)
              {
                // A bound cache service queues the download with the play PendingIntent to fire on
                // completion; without a binding the same request goes out as a DOWNLOAD intent to
                // the service.
                audioCacheService.enqueueDownload(selected.uri, false, true, pendingPlay);
              }
              else
              {
                Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selected.uri);
                cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingPlay);

                startService(cacheIntent);
              }

              // track event
              getAudioEventName();
              getActivityTitleForAnalytics();
              Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_43177a2484");
            }
            else
            {
              // No PendingIntent means the service cannot be started later, so the user is told.
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
          }
        }
        break;
      }
      case MENU_GROUP_CACHE__DOWNLOAD_ITEM:
      {
        if (playlist != null)
        {
          AudioItem selected = playlist.getItem(itemIndex);
          if (selected != null && selected.isDownloadable() && !selected.type.isLive())
          {
            if (audioCacheService != null)
            {
              // Plain download with no auto-play; the unbound fallback sends AUTOPLAY false.
              audioCacheService.download(selected.uri);
            }
            else
            {
              Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selected.uri);
              cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);

              startService(cacheIntent);
            }
          }
        }
        break;
      }
      case MENU_GROUP_CACHE__CANCEL_DOWNLOAD:
      {
        // Cancelling needs a bound cache service; without one the request is dropped.
        if (playlist != null && audioCacheService != null)
        {
          AudioItem selected = playlist.getItem(itemIndex);
          if (selected != null)
          {
            audioCacheService.cancelDownload(selected.uri);
          }
        }
        break;
      }
      case MENU_GROUP_TOGGLE__AUTO_PLAY:
      {
        goToSelectedTrack(itemIndex);

        // track event
        getAudioEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_43177a2484");
        break;
      }
      case MENU_GROUP_TOGGLE__PLAY:
      {
        goToSelectedTrack(itemIndex);

        // track event
        getAudioEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_43177a2484");
        break;
      }
      case MENU_GROUP_TOGGLE__PAUSE:
      {
        // Pause is sent only when this row is the current track of the playlist the service holds.
        boolean playingThisTrack = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
        if (playingThisTrack)
        {
          audioService.startPosition = 0;
          audioService.setKeepPosition(false);

          Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audioplayer_1592590857_43177a2484.this, audioService.getClass());
          startService(pauseIntent);
        }
        break;
      }
      case MENU_GROUP_TOGGLE__STOP:
      {
        // Stop is sent only when this row is the current track of the playlist the service holds.
        boolean playingTrack = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
        if (playingTrack)
        {
          audioService.startPosition = 0;
          audioService.setKeepPosition(false);

          Intent stopIntent = new Intent(audioService.getStopAction(), null, Audioplayer_1592590857_43177a2484.this, audioService.getClass());
          startService(stopIntent);
        }
        break;
      }
      case MENU_GROUP_TOGGLE__REWIND:
      {
        if (audioService != null && playlist != null)
        {
          boolean rewound = false;

          // Rewinding the playing track seeks the service to 0 and resets its cached progress; any
          // other track only has its cached progress reset, which needs the cache service.
          if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex))
          {
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            audioService.seekTo(0);

            if (audioCacheService != null)
            {
              audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
            }

            rewound = true;
          }
          else if (audioCacheService != null)
          {
            audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
            rewound = true;
          }

          if (rewound)
          {
            // The rows are redrawn so progress shown in the list reflects the reset.
            RecyclerView.Adapter adapter = trackList.getAdapter();
            if (adapter != null)
            {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      }
      case MENU_GROUP_CACHE__REMOVE_FROM_CACHE:
      {
        if (playlist != null)
        {
          AudioItem selected = playlist.getItem(itemIndex);
          if (selected != null)
          {
            if (audioCacheService != null)
            {
              // A bound cache service deletes directly; otherwise a DELETE intent with the track
              // uri goes to the service.
              audioCacheService.deleteCached(selected.uri);
            }
            else
            {
              Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selected.uri);

              startService(cacheIntent);
            }
          }
        }
        break;
      }
      default:
        return super.onContextItemSelected(item);
    }

    // Every group handled above reports the item as consumed, even when its conditions blocked the
    // action.
    return true;
  }

  //==========================================================================
  // requestAndSetRingtone
  //==========================================================================

  private void requestAndSetRingtone(final int requestCode, final int trackIndex)
  {
    // The menu group doubles as the permission request code and the track index is parked in
    // pendingRingtoneIndex until the result arrives.
    pendingRingtoneRequest = requestCode;
    pendingRingtoneIndex = trackIndex;

    // Storage permission is checked before the sound is set; when it is already granted the sound
    // is set at once below.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED)
    {
      // If the system asks for a rationale, a dialog explains first; OK requests the permission
      // with the parked request code and Cancel or dismissal clears the pending pair.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        String message = getString(R.string.file_save_permission_request);
        showPermissionDialog(message,
            new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch(which)
            {
              case DialogInterface.BUTTON_POSITIVE :
                ActivityCompat.requestPermissions(Audioplayer_1592590857_43177a2484.this,
                                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                  pendingRingtoneRequest);
                break;
              case DialogInterface.BUTTON_NEGATIVE :
              default :
                pendingRingtoneRequest = -1;
                pendingRingtoneIndex = -1;
            }
          }
        },
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingRingtoneRequest = -1;
            pendingRingtoneIndex = -1;
          }
        });
      }
      else
      {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(this,
                                          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                          requestCode);
      }
    }
    else
    {
      // Permission already granted: the request code picks the sound type, then the pending pair
      // is cleared.
      switch(requestCode)
      {
        case MENU_GROUP__SET_RINGTONE :
          setSystemSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
          break;
        case MENU_GROUP__SET_NOTIFICATION :
          setSystemSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case MENU_GROUP__SET_ALARM :
          setSystemSound(trackIndex, RingtoneManager.TYPE_ALARM);
          break;
      }

      pendingRingtoneRequest = -1;
      pendingRingtoneIndex = -1;
    }
  }

  //==========================================================================
  // showPermissionDialog
  //==========================================================================

  private void showPermissionDialog(String message,
                                    DialogInterface.OnClickListener clickListener,
                                    DialogInterface.OnCancelListener cancelListener)
  {
    // The same click listener serves both buttons, and it tells them apart by the which argument;
    // the cancel listener covers back-press dismissal.
    new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, clickListener)
        .setNegativeButton(android.R.string.cancel, clickListener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
  }

  //==========================================================================
  // onRequestPermissionsResult
  //==========================================================================

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults)
  {
    // The request code is the menu group used as permission code; on a grant the sound is set for
    // the parked track index.
    switch (requestCode)
    {
      case MENU_GROUP__SET_RINGTONE :
      {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setSystemSound(pendingRingtoneIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      }
      case MENU_GROUP__SET_NOTIFICATION :
      {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setSystemSound(pendingRingtoneIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      }
      case MENU_GROUP__SET_ALARM :
      {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setSystemSound(pendingRingtoneIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      }
      default :
      {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
      }
    }

    // Pending state is cleared whatever the outcome, including codes passed to the superclass.
    pendingRingtoneRequest = -1;
    pendingRingtoneIndex = -1;
  }

  //==========================================================================
  // requestWriteSettingsPermission
  //==========================================================================

  private void requestWriteSettingsPermission(final int requestCode, final int trackIndex)
  {
    // The request is parked because the settings screen returns through onActivityResult, which
    // resumes it.
    pendingRingtoneRequest = requestCode;
    pendingRingtoneIndex = trackIndex;

    String message = getString(R.string.write_settings_permission_request);
    showPermissionDialog(message,
        new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
          {
            // Opens the system screen for granting write-settings to this package, with request
            // code 50, which onActivityResult matches.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
            startActivityForResult(intent, 50);

            break;
          }

          case DialogInterface.BUTTON_NEGATIVE:
          default:
            pendingRingtoneRequest = -1;
            pendingRingtoneIndex = -1;
        }
      }
    },
    new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        pendingRingtoneRequest = -1;
        pendingRingtoneIndex = -1;
      }
    });
  }

  //==========================================================================
  // canWriteSettings
  //==========================================================================

  private boolean canWriteSettings()
  {
    boolean result = true;

    // Before API 23 (M) writing settings needs no runtime grant, so the result stays true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      result = Settings.System.canWrite(this);
    }

    return result;
  }

  //==========================================================================
  // onTrackInfoFetched
  //==========================================================================

  private void onTrackInfoFetched(final AudioItem item, final LoadResult loadResult)
  {
    // Cleared first so a new request can start; the dialog work is posted because the callback may
    // run off the UI thread.
    infoFetchTask = null;
    pendingItem = null;

    // only show dialog on UI thread
    if (handler != null)
    {
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          // Removing, not dismissing, makes the next showDialog for this id create a fresh
          // progress dialog.
          removeDialog(DIALOG_GETTING_TRACK_INFO);

          setTrackInfo(item, loadResult);

          // A new result starts the info dialog at the top instead of the previous scroll.
          trackInfoScrollY = 0;

          showingTrackInfo = true;
          showDialog(DIALOG_TRACK_INFO);

          isNewTrackInfo(item.uri);
        }
      });
    }
  }

  //==========================================================================
  // isNewTrackInfo
  //==========================================================================

  private boolean isNewTrackInfo(String html)
  {
    // Null never counts as new; any other value is new unless it equals lastBadHtml.
    return html != null && !html.equals(lastBadHtml);
  }

  //==========================================================================
  // onCreateDialog
  //==========================================================================

  @Override
  protected Dialog onCreateDialog(final int id)
  {
    Dialog    dialog;

    switch (id)
    {
      case DIALOG_TRACK_INFO :
        // The inflated view is kept in a field so onPrepareDialog can fill it and
        // onSaveInstanceState can read its scroll.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.audio_context_menu_track_info)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton)
              {
                showingTrackInfo = false;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener()
            {
              @Override
              public void onCancel(DialogInterface dialog)
              {
                showingTrackInfo = false;
              }
            })
            .create();
        break;
      case DIALOG_GETTING_TRACK_INFO :
        // An indeterminate progress dialog; cancelling it stops the running fetch and removes the
        // dialog so the next request rebuilds it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
            if (infoFetchTask != null)
            {
              infoFetchTask.cancel(true);
              infoFetchTask = null;
              pendingItem = null;

              removeDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }
        });
        break;
      default :
        dialog = super.onCreateDialog(id);
        break;
    }

    return dialog;
  }

  //==========================================================================
  // onPrepareDialog
  //==========================================================================

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);

    if (id == DIALOG_TRACK_INFO)
    {
      // Each section below follows one rule: a non-empty value shows heading, underline and text;
      // an empty or null value hides all three, so after setTrackInfo the artist, album and year
      // sections are always hidden.
      if (showingTrackInfo && trackInfoView != null)
      {
        TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleTextView != null)
        {
          // An empty title falls back to the track_has_no_title text instead of hiding the title.
          if (trackInfoTitle != null && trackInfoTitle.length() > 0)
          {
            titleTextView.setText(trackInfoTitle);
          }
          else
          {
            titleTextView.setText(getString(R.string.track_has_no_title));
          }
        }

        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistUnderline = trackInfoView.findViewById(R.id.artist_line);
        TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(View.VISIBLE);
          }

          if (artistUnderline != null)
          {
            artistUnderline.setVisibility(View.VISIBLE);
          }

          if (artistTextView != null)
          {
            artistTextView.setText(trackInfoArtist);
            artistTextView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(View.GONE);
          }

          if (artistUnderline != null)
          {
            artistUnderline.setVisibility(View.GONE);
          }

          if (artistTextView != null)
          {
            artistTextView.setVisibility(View.GONE);
          }
        }

        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumUnderline = trackInfoView.findViewById(R.id.album_line);
        TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        {
          if (albumHeading != null)
          {
            albumHeading.setVisibility(View.VISIBLE);
          }

          if (albumUnderline != null)
          {
            albumUnderline.setVisibility(View.VISIBLE);
          }

          if (albumTextView != null)
          {
            albumTextView.setText(trackInfoAlbum);
            albumTextView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null)
          {
            albumHeading.setVisibility(View.GONE);
          }

          if (albumUnderline != null)
          {
            albumUnderline.setVisibility(View.GONE);
          }

          if (albumTextView != null)
          {
            albumTextView.setVisibility(View.GONE);
          }
        }

        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearUnderline = trackInfoView.findViewById(R.id.year_line);
        TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0)
        {
          if (yearHeading != null)
          {
            yearHeading.setVisibility(View.VISIBLE);
          }

          if (yearUnderline != null)
          {
            yearUnderline.setVisibility(View.VISIBLE);
          }

          if (yearTextView != null)
          {
            yearTextView.setText(trackInfoYear);
            yearTextView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null)
          {
            yearHeading.setVisibility(View.GONE);
          }

          if (yearUnderline != null)
          {
            yearUnderline.setVisibility(View.GONE);
          }

          if (yearTextView != null)
          {
            yearTextView.setVisibility(View.GONE);
          }
        }

        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastUnderline = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        {
          if (shoutcastHeading != null)
          {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }

          if (shoutcastUnderline != null)
          {
            shoutcastUnderline.setVisibility(View.VISIBLE);
          }

          if (shoutcastTextView != null)
          {
            shoutcastTextView.setText(trackInfoShoutcast);
            shoutcastTextView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null)
          {
            shoutcastHeading.setVisibility(View.GONE);
          }

          if (shoutcastUnderline != null)
          {
            shoutcastUnderline.setVisibility(View.GONE);
          }

          if (shoutcastTextView != null)
          {
            shoutcastTextView.setVisibility(View.GONE);
          }
        }

        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionUnderline = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0)
        {
          if (descriptionHeading != null)
          {
            descriptionHeading.setVisibility(View.VISIBLE);
          }

          if (descriptionUnderline != null)
          {
            descriptionUnderline.setVisibility(View.VISIBLE);
          }

          if (descriptionTextView != null)
          {
            descriptionTextView.setText(trackInfoDescription);
            descriptionTextView.setVisibility(View.VISIBLE);

            // Scrolling is posted so it runs after the dialog has laid out the description; done
            // earlier it would have no content to scroll.
            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
              // scroll to last position when view is drawn
              scrollView.post(new Runnable()
              {
                @Override
                public void run()
                {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
          }
        }
        else
        {
          if (descriptionHeading != null)
          {
            descriptionHeading.setVisibility(View.GONE);
          }

          if (descriptionUnderline != null)
          {
            descriptionUnderline.setVisibility(View.GONE);
          }

          if (descriptionTextView != null)
          {
            descriptionTextView.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == DIALOG_GETTING_TRACK_INFO)
    {
      // Preparing the progress dialog starts the fetch for the parked item.
      final AudioItem item = pendingItem;

      if (item != null)
      {
        // Live items are fetched with StreamInfoTask2, unless their uri equals lastBadHtml, in
        // which case an empty result is delivered at once.
        if (item.type.isLive())
        {
          if (isNewTrackInfo(item.uri))
          {
            pendingItem = item;

            StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener()
            {
              @Override
              public void onResult(LoadResult loadResult)
              {
                onTrackInfoFetched(item, loadResult);
              }
            };

            StreamInfoTask2 task = new StreamInfoTask2(listener);
            infoFetchTask = task;
            task.execute(item.uri);
          }
          else
          {
            onTrackInfoFetched(item, LoadResult.empty());
          }
        }
        else
        {
          pendingItem = item;

          StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener()
          {
            @Override
            public void onResult(final LoadResult loadResult)
            {
              onTrackInfoFetched(item, loadResult);
            }
          };

          // Bundled asset files are read from a file descriptor opened from the app's assets,
          // other items with StreamInfoTask on their uri.
          if (item.isAsset())
          {
            AssetInfoTask task = new AssetInfoTask(listener);
            infoFetchTask = task;

            try
            {
              String filePath = item.uri;
              String folderName = playlist != null ? playlist.folder : null;

              // The playlist folder is prefixed when set: folder "music" and uri "a.mp3" give
              // "music/a.mp3"; a null or empty folder leaves the uri as it is.
              if (folderName != null && !"".equals(folderName))
              {
                filePath = folderName + "/" + filePath;
              }

              task.execute(getAssets().openFd(filePath));
            }
            catch (IOException x)
            {
              // If the asset cannot be opened, the fetch state is cleared and a null result is
              // posted, which setTrackInfo handles by showing the title and description only.
              x.printStackTrace();

              infoFetchTask = null;
              pendingItem = null;

              // only show dialog on UI thread
              if (handler != null)
              {
                handler.post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    onTrackInfoFetched(item, null);
                  }
                });
              }
            }
          }
          else
          {
            StreamInfoTask task = new StreamInfoTask(listener);
            infoFetchTask = task;
            task.execute(item.uri);
          }
        }
      }
      else
      {
        // With no item, for example when the dialog is prepared again without a fetch, its removal
        // is posted so it runs after the current showDialog call returns.
        if (handler != null)
        {
          handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              removeDialog(DIALOG_GETTING_TRACK_INFO);
            }
          });
        }
      }
    }
  }

  //==========================================================================
  // onActivityResult
  //==========================================================================

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // Code 50 comes back from the write-settings screen; if the grant now holds and a request is
    // parked, it resumes at the storage-permission step, otherwise the pending pair is cleared.
    if (requestCode == 50)
    {
      if (canWriteSettings())
      {
        if (pendingRingtoneRequest != -1 && pendingRingtoneIndex != -1)
        {
          requestAndSetRingtone(pendingRingtoneRequest, pendingRingtoneIndex);
        }
      }
      else
      {
        pendingRingtoneRequest = -1;
        pendingRingtoneIndex = -1;
      }
    }

    // Every result, including code 50, is also passed to the superclass.
    super.onActivityResult(requestCode, resultCode, intent);
  }

  //==========================================================================
  // hasTelephony
  //==========================================================================

  private boolean hasTelephony()
  {
    // Assumes telephony when no TelephonyManager is available; only a reported PHONE_TYPE_NONE
    // gives false.
    boolean result = true;

    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    if (tm != null)
    {
      int phoneType = tm.getPhoneType();
      if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
      {
        result = false;
      }
    }

    return result;
  }

  //==========================================================================
  // setSystemSound
  //==========================================================================

  private void setSystemSound(int trackIndex, int type)
  {
    // Checks in order: external storage mounted, playlist present, index valid, item not live, and
    // telephony for the ringtone type; each failure shows its own toast.
    if (isExternalStorageMounted())
    {
      if (playlist != null)
      {
        AudioItem selected = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
        if (selected != null)
        {
          if (selected.type.isLive())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                .show();
          }
          else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            // The item, playlist folder and sound type go to SetRingtoneService, which reports
            // through the broadcasts SetRingtoneReceiver listens for.
            Intent serviceIntent = new Intent(Audioplayer_1592590857_43177a2484.this, SetRingtoneService.class);
            serviceIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", selected);
            serviceIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            serviceIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);

            startService(serviceIntent);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG)
          .show();
    }
  }

  //==========================================================================
  // getRingtoneTypeName
  //==========================================================================

  private String getRingtoneTypeName(int type)
  {
    final String result;

    // Only the three RingtoneManager types used in this activity have names; any other value
    // throws IllegalArgumentException.
    switch (type)
    {
      case RingtoneManager.TYPE_RINGTONE :
        result = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION :
        result = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM :
        result = getString(R.string.alarm_sound);
        break;
      default :
        throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
    }

    return result;
  }

  //==========================================================================
  // isExternalStorageMounted
  //==========================================================================

  private static boolean isExternalStorageMounted()
  {
    // True only when external storage is in the MEDIA_MOUNTED state.
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  //==========================================================================
  // describeTrack
  //==========================================================================

  private String describeTrack(AudioItem track)
  {
    String trackName = "";

    if (track != null)
    {
      String baseName = track.title;
      // With a title, the details go in brackets in album, genre, year order: title T with album
      // A, genre G and year Y gives "T (A, G, Y)"; genre and year alone give "T (G, Y)"; year
      // alone gives "T (Y)".
      if (baseName != null && baseName.length() > 0)
      {
        String albumName = track.album;
        String genreName = track.genre;
        String trackYear = track.year;

        boolean hasAlbum = albumName != null && albumName.length() > 0;
        boolean hasYear = trackYear != null && trackYear.length() > 0;
        boolean hasGenre = genreName != null && genreName.length() > 0;

        trackName = baseName;

        if (hasAlbum || hasYear || hasGenre)
        {
          trackName += " (";

          if (hasAlbum)
          {
            trackName += albumName;
            if (hasGenre)
            {
              trackName += ", " + genreName;
            }
            if (hasYear)
            {
              trackName += ", " + trackYear;
            }
          }
          else if (hasGenre)
          {
            trackName += genreName;
            if (hasYear)
            {
              trackName += ", " + trackYear;
            }
          }
          else if (hasYear)
          {
            trackName += trackYear;
          }

          trackName += ")";
        }

        // Streams get their uri after a space, so the text also names the source.
        if (track.isStream())
        {
          if (trackName.length() > 0)
          {
            trackName += " ";
          }

          trackName += track.uri;
        }
      }
      else
      {
        // Without a title, the uri alone is used; with neither, the text stays empty.
        String url = track.uri;
        if (url != null && url.length() > 0)
        {
          trackName = track.uri;
        }
      }
    }

    // The result is always wrapped in the listening_to format, even when the track text is empty.
    trackName = getString(R.string.listening_to, trackName);

    return trackName;
  }

  //==========================================================================
  // onClick
  //==========================================================================

  @Override
  public void onClick(View v)
  {
    if (v == null)
    {
      return;
    }

    final int id = v.getId();

    // Play pushes our playlist into the service and starts the current index, or 0 when there is
    // no playlist, with start position reset.
    if (id == R.id.play)
    {
      if (audioService != null)
      {
        audioService.setPlaylist(playlist);

        // reset the start index for the next command
        audioService.startPosition = 0;

        Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1592590857_43177a2484.this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
        startService(intent);

        // track event
        getAudioEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_43177a2484");
      }
    }
    else if (id == R.id.pause)
    {
      if (audioService != null)
      {
        Intent intent = new Intent(audioService.getPauseAction(), null, Audioplayer_1592590857_43177a2484.this, audioService.getClass());
        startService(intent);
      }
    }
    else if (id == R.id.stop)
    {
      if (audioService != null)
      {
        Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1592590857_43177a2484.this, audioService.getClass());
        startService(intent);
      }
    }
    else if (id == R.id.prev)
    {
      // is this playlist loaded into the service ?
      if (isPlaylistLoadedInService())
      {
        Intent intent = new Intent(audioService.getPreviousAction(), null, Audioplayer_1592590857_43177a2484.this, audioService.getClass());
        startService(intent);
      }
      // change tracks without starting the service ?
      else if (playlist != null)
      {
        playlist.previous();

        // trigger auto-scroll and refresh view
        RecyclerView.Adapter adapter = trackList.getAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (id == R.id.next)
    {
      // is this playlist loaded into the service ?
      if (isPlaylistLoadedInService())
      {
        Intent intent = new Intent(audioService.getNextAction(), null, Audioplayer_1592590857_43177a2484.this, audioService.getClass());
        startService(intent);
      }
      // change tracks without starting the service ?
      else if (playlist != null)
      {
        playlist.next(Playlist.AdvanceReason.MANUAL);

        // trigger auto-scroll and refresh view
        RecyclerView.Adapter adapter = trackList.getAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (id == R.id.indicator_shuffle)
    {
      // Toggles between SEQUENTIAL and SHUFFLE, starting from the preferred mode, and announces
      // the new state.
      Playlist.ShuffleMode mode = getPreferredShuffleMode();
      String message = null;

      if (mode == Playlist.ShuffleMode.SEQUENTIAL)
      {
        mode = Playlist.ShuffleMode.SHUFFLE;
        message = getString(R.string.audio_shuffle_is_on);
      }
      else
      {
        mode = Playlist.ShuffleMode.SEQUENTIAL;
        message = getString(R.string.audio_shuffle_is_off);
      }

      setShuffleMode(mode, message);
    }
    else if (id == R.id.indicator_repeat)
    {
      // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, with a toast for each step.
      Playlist.RepeatMode mode = getPreferredRepeatMode();

      switch (mode)
      {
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

  //==========================================================================
  // startRefreshProgress
  //==========================================================================

  private void startRefreshProgress()
  {
    // Expanding the refresh item's action view shows the progress; without the item the request is
    // deferred until onCreateOptionsMenu runs.
    if (refreshMenuItem != null)
    {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
      startProgressWhenReady = false;
    }
    else
    {
      // the menu isn't ready yet, start when it is
      startProgressWhenReady = true;
    }
  }

  //==========================================================================
  // stopRefreshProgress
  //==========================================================================

  private void stopRefreshProgress()
  {
    // Stopping also clears a deferred start, so a later menu build does not show progress.
    if (refreshMenuItem != null)
    {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
    }

    startProgressWhenReady = false;
  }

  //==========================================================================
  // updateSeekBar
  //==========================================================================

  private void updateSeekBar()
  {
    // The seek bar is looked up on every call because onStop clears the field.
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null)
    {
      // The bar is live only when the service holds our playlist; otherwise every control is reset
      // to the idle state.
      if (audioService != null && isPlaylistLoadedInService())
      {
        seekBar.setEnabled (true);

        if (audioService.hasTrack())
        {
          // set max value from duration
          seekBar.setMax(audioService.getDuration());

          // The title is refreshed when the view was dropped, or when no real title has been shown
          // yet.
          if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)) )
          {
            setTrackTitle(audioService.getNowPlayingText());
          }

          int pos = audioService.getPosition();
          // Position -1 is shown as progress 0 and "0:00".
          if (pos != -1)
          {
            seekBar.setProgress(pos);
            setCurrentTimeText(TimeFormatter.format(pos));
          }
          else
          {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }

          int duration = audioService.getDuration();
          if (duration != -1)
          {
            setTotalTimeText(TimeFormatter.format(duration));
          }
          else
          {
            setTotalTimeText("0:00");
          }

          if (audioService.isPlaying())
          {
            // Starts the once-a-second refresh while playing; progressRunnable continues it.
            seekBar.postDelayed(progressRunnable, 1000L);
          }
        }
        else
        {
          seekBar.setProgress(0);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
            // Only user drags seek the service; progress set by this code itself arrives with
            // fromUser false and is ignored.
            if (!fromUser || audioService == null)
            {
              return;
            }

            if (isPlaylistLoadedInService())
            {
              // Seeking is sent only while the service holds our playlist, but the time label
              // follows the drag either way.
              audioService.seekTo(progress);
            }

            setCurrentTimeText(formatTime(progress));
          }
        });

        updatePlayPauseButtons(audioService.isPlaying());
      }
      else
      {
        seekBar.setEnabled(false);
        seekBar.setProgress(0);

        updatePlayPauseButtons(false);

        setCurrentTimeText("0:00");
        setTotalTimeText("0:00");

        setTrackTitle(getString(R.string.no_track));

        stopBlinking();

        // The rows are redrawn so no row stays marked as playing.
        RecyclerView.Adapter adapter = trackList.getAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  //==========================================================================
  // loadPlaylist
  //==========================================================================

  private void loadPlaylist(long maxAgeMilliseconds)
  {
    // Asks the manager to load the saved playlist file if it is younger than the given age;
    // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED comes back, and the latter starts expansion.
    Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_43177a2484_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
    startService(intent);
  }

  //==========================================================================
  // savePlaylist
  //==========================================================================

  private void savePlaylist()
  {
    // The playlist travels through the manager's static slot, set before the service is started,
    // while only the file name goes in the intent.
    Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_43177a2484_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

    // temp reference used for saving
    Audioplayer_1592590857_43177a2484_PlaylistManager.setCurrentPlaylist(playlist);

    startService(intent);
  }

  //==========================================================================
  // updatePlayPauseButtons
  //==========================================================================

  private void updatePlayPauseButtons(boolean isPlaying)
  {
    final boolean showPauseButton;

    // Pause shows only while playing our own playlist; in every other case play shows, so exactly
    // one of the two is visible.
    if (isPlaying && isPlaylistLoadedInService())
    {
      showPauseButton = true;
    }
    else
    {
      showPauseButton = false;
    }

    if (playButton == null)
    {
      playButton = (ImageButton)findViewById(R.id.play);
    }

    if (playButton != null)
    {
      if (showPauseButton)
      {
        playButton.setVisibility(View.GONE);
      }
      else
      {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }

    if (pauseButton != null)
    {
      if (showPauseButton)
      {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else
      {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  //==========================================================================
  // updateShuffleIndicator
  //==========================================================================

  private void updateShuffleIndicator(Playlist.ShuffleMode mode)
  {
    ImageButton shuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffle != null)
    {
      // An unknown mode falls into the SEQUENTIAL case; SHUFFLE keeps the current icon and only
      // switches to the active primary color.
      switch (mode)
      {
        default:
        case SEQUENTIAL :
          shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
          break;
        case SHUFFLE :
          shuffle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }

  //==========================================================================
  // updateRepeatIndicator
  //==========================================================================

  private void updateRepeatIndicator(Playlist.RepeatMode mode)
  {
    ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeat != null)
    {
      // OFF and ALL_TRACKS share one icon and differ only in color; ONE_TRACK has its own icon.
      switch (mode)
      {
        default:
        case OFF:
          repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
          break;
        case ONE_TRACK:
          repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          repeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
          break;
        case ALL_TRACKS:
          repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
          repeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }

  //==========================================================================
  // updateModeIndicators
  //==========================================================================

  private void updateModeIndicators()
  {
    updateShuffleIndicator(getPreferredShuffleMode());
    updateRepeatIndicator(getPreferredRepeatMode());
  }

  //==========================================================================
  // showToast
  //==========================================================================

  private void showToast(String message)
  {
    if (message != null && message.length() > 0)
    {
      // One Toast is reused, so rapid mode changes replace its text instead of queueing several
      // toasts.
      if (toast == null)
      {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }

      if (toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }

  //==========================================================================
  // setTotalTimeText
  //==========================================================================

  private void setTotalTimeText(String text)
  {
    // The view is looked up lazily and cached; updates are skipped when the layout lacks it.
    if (totalTimeView == null)
    {
      totalTimeView = (TextView)findViewById(R.id.time_total);
    }
    if (totalTimeView != null)
    {
      totalTimeView.setText(text);
    }
  }

  //==========================================================================
  // setCurrentTimeText
  //==========================================================================

  private void setCurrentTimeText(final String text)
  {
    // The view is looked up lazily and cached; the blinker also uses this cached view.
    if (currentTimeView == null)
    {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeView != null)
    {
      currentTimeView.setText(text);
    }
  }

  //==========================================================================
  // setTrackTitle
  //==========================================================================

  private void setTrackTitle(String title)
  {
    // The text is recorded even when the view is missing, so it is saved in the instance state and
    // compared by later updates.
    statusText = title;

    if (trackTitleView == null)
    {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null)
    {
      trackTitleView.setText(title);
    }
  }

  //==========================================================================
  // stopBlinking
  //==========================================================================

  private void stopBlinking()
  {
    // Stopping leaves the time view visible; without the cached view nothing is stopped.
    if (mp3Blinker != null && currentTimeView != null)
    {
      mp3Blinker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  //==========================================================================
  // startBlinking
  //==========================================================================

  private void startBlinking()
  {
    // Starts the blinker, which alternates the visibility of the current-time view.
    if (mp3Blinker != null)
    {
      mp3Blinker.start();
    }
  }

  //==========================================================================
  // isCached
  //==========================================================================

  private boolean isCached(String fileName)
  {
    // Needs a bound cache service and a non-empty name; the file is checked at the path the
    // service gives for that name.
    return audioCacheService != null && fileName != null && fileName.length() > 0
        && new File(audioCacheService.getFilePath(fileName)).exists();
  }

  //==========================================================================
  // setTrackInfo
  //==========================================================================

  private void setTrackInfo(AudioItem item, LoadResult loadResult)
  {
    // With a real result, the song title is added after two line separators: item title "T" and
    // song "S" give "T", a blank line, then "S"; a null or empty result keeps only the title and
    // an empty status.
    if (loadResult != null && loadResult != LoadResult.empty())
    {
      String separator = System.getProperty("line.separator");

      if (loadResult.getSongTitle().length() > 0)
      {
        trackInfoTitle = item.title + separator + separator + loadResult.getSongTitle();
      }
      else
      {
        trackInfoTitle = item.title;
      }

      // A status other than 0 selects the online text, followed on separate lines by current and
      // unique listeners, peak, maximum and bitrate.
      trackInfoShoutcast =
          getString(loadResult.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
              separator +
              getString(R.string.metadata_current_listeners, Integer.valueOf(loadResult.currentListeners), Integer.valueOf(loadResult.uniqueListeners)) +
              separator +
              getString(R.string.metadata_peak_listeners, Integer.valueOf(loadResult.peakListeners)) +
              separator +
              getString(R.string.metadata_max_listeners, Integer.valueOf(loadResult.maxListeners)) +
              separator +
              getString(R.string.metadata_bitrate, Integer.valueOf(loadResult.bitrate));
    }
    else
    {
      trackInfoTitle = item.title;
      trackInfoShoutcast = "";
    }

    // Only title, status and description come from a fetch; the other three are emptied, which
    // hides their sections in the dialog.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
  }

  //==========================================================================
  // formatTime
  //==========================================================================

  private static String formatTime(int position)
  {
    // Kept as a wrapper so every position shown uses the same TimeFormatter format.
    return TimeFormatter.format(position);
  }

  //==========================================================================
  // resetSeekBar
  //==========================================================================

  private void resetSeekBar()
  {
    // Used when the service stops; the view may need a new lookup after onStop cleared the field.
    if (seekBar == null)
    {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    if (seekBar != null)
    {
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  //==========================================================================
  // syncWithServicePlaylist
  //==========================================================================

  private void syncWithServicePlaylist(Playlist newList)
  {
    // Moves a new playlist into the service while keeping the service's current track; when the
    // service holds a different playlist, it returns without changing the service.
    if (audioService != null && newList != null)
    {
      Playlist serviceList = audioService.getPlaylist();
      if (serviceList != null)
      {
        Playlist.isLoggingEnabled();

        // only do updates if a different list is loaded into the service
        if (!serviceList.isSameInstance(playlist))
        {
          if (!serviceList.isSamePlaylist(newList))
          {
            return;
          }

          // synchronize the current track between the 2 playlists
          int currentIndex = serviceList.getCurrentIndex();
          if (currentIndex == -1 || !AudioItem.areSame(serviceList.getItem(currentIndex), audioService.getCurrentItem()))
          {
            // If not, the current item is looked up in the new list, first by equality and then by
            // uri; example: service index -1 and the playing uri at row 5 of the new list give
            // index 5.
            AudioItem current = audioService.getCurrentItem();

            // if current track, look it up in the new list
            if (current != null)
            {
              currentIndex = newList.indexOf(current);
              if (currentIndex == -1)
              {
                currentIndex = newList.indexOfUri(current.uri);
              }
            }
            else
            {
              currentIndex = -1;
            }
          }

          // An index not valid for the new list leaves its current index unchanged.
          if (newList.isValidIndex(currentIndex))
          {
            newList.setCurrentIndex(currentIndex);
          }
        }

        // reflect player state from the service to the new list
        newList.playerState = audioService.getState();
      }

      // replace service data with the new playlist
      audioService.setPlaylist(newList);

      // reset the start index for the next command
      audioService.startPosition = 0;
    }
  }

  //==========================================================================
  // getHandleCustomWindowColor
  //==========================================================================

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  //==========================================================================
  // isDetailActivity
  //==========================================================================

  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }

  //==========================================================================
  // isToolbarEnabled
  //==========================================================================

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  //==========================================================================
  // onUserLeaveHint
  //==========================================================================

  @Override
  protected void onUserLeaveHint()
  {
  }

  //==========================================================================
  // CacheSyncTask
  //==========================================================================

  final class  CacheSyncTask extends AsyncTask<Void, Integer, Boolean>
  {
    /**
     * Activity whose playlist and services the task reads; it must be set before execute, because
     * doInBackground reads it without a null check.
     */
    Audioplayer_1592590857_43177a2484 activity;

    // method to be run in a background thread
    @Override
    protected Boolean doInBackground(Void... params)
    {
      boolean needsUpdate = false;

      // Runs on a background thread and reconciles cache records with the playlist; the return
      // value says whether any record changed and the list must be redrawn.
      Playlist current = activity.playlist;
      if (current != null && activity.audioCacheService != null)
      {
        boolean clearUnavailableCache = CacheSettings.isEnabled();
        boolean autoDownloadNext = CacheSettings.isAutoDownloadEnabled();

        if (activity.audioService != null)
        {
          // When the service holds another playlist, the current track is a placeholder from
          // AudioItem.empty(), so no row counts as current.
          final boolean serviceListLoaded = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
          AudioItem currentTrack = serviceListLoaded ? activity.audioService.getCurrentItem() : AudioItem.empty();

          int trackCount = activity.playlist.size();
          // The loop checks isCancelled on every step, so onStop's cancel ends it early.
          for(int index = 0; index < trackCount && !isCancelled(); index++)
          {
            // check if there is a record in the cache for this URL
            AudioItem track = activity.playlist.getItem(index);
            if (track != null)
            {
              String uri = track.uri;
              boolean isCurrent = track.isSameTrack(currentTrack);
              if (activity.audioCacheService.isInMap(uri))
              {
                CacheItem item = activity.audioCacheService.getItem(uri);

                // A partial record whose file is not confirmed, either because the setting is off
                // or the file is missing, has its flag cleared.
                if (item.partial)
                {
                  if (!(clearUnavailableCache && activity.isCached(item.fileName)))
                  {
                    activity.audioCacheService.setFlag(uri, false);
                    needsUpdate = true;
                  }
                }
                else if (item.state == CacheItem.CacheState.DOWNLOADED)
                {
                  if (clearUnavailableCache && activity.isCached(item.fileName))
                  {
                    activity.audioCacheService.setFlag(uri, true);
                  }
                  else
                  {
                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                  }

                  needsUpdate = true;
                }

                CacheItem.CacheState state = item.state;

                // With auto-download on, a QUEUED record of a downloadable, non-live track is
                // handed back to the cache service for download.
                if (autoDownloadNext && state == CacheItem.CacheState.QUEUED)
                {
                  if (track.isDownloadable() && !track.type.isLive())
                  {
                    // enqueue this URL
                    activity.audioCacheService.download(track.uri);
                  }
                }
                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!serviceListLoaded || !isCurrent))
                {
                  // track must be stopped
                  activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                  needsUpdate = true;
                }
              }

              // The current track is marked STREAMING, PLAYING or PAUSED from the service; when
              // stopped it is skipped and does not count as a change.
              if (serviceListLoaded && isCurrent)
              {
                if (activity.audioService.isPlaying())
                {
                  if (activity.audioService.isStreaming())
                  {
                    // track is streaming
                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                  }
                  else
                  {
                    // track is playing
                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                  }
                }
                else
                {
                  if (!activity.audioService.isPaused())
                  {
                    continue;
                  }

                  // track is paused
                  activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                }

                needsUpdate = true;
              }
            }
          }
        }
        else
        {
          // Without a service only the partial and downloaded checks run; other states are skipped
          // with continue.
          int trackCount = activity.playlist.size();
          for(int index = 0; index < trackCount && !isCancelled(); index++)
          {
            // check if there is a record in the cache for this URL
            AudioItem track = activity.playlist.getItem(index);
            if (track != null)
            {
              String uri = track.uri;
              if (activity.audioCacheService.isInMap(uri))
              {
                CacheItem item = activity.audioCacheService.getItem(uri);

                if (item.partial)
                {
                  if (clearUnavailableCache && activity.isCached(item.fileName))
                  {
                    continue;
                  }

                  activity.audioCacheService.setFlag(uri, false);
                }
                else
                {
                  if (item.state != CacheItem.CacheState.DOWNLOADED)
                  {
                    continue;
                  }

                  if (clearUnavailableCache && activity.isCached(item.fileName))
                  {
                    activity.audioCacheService.setFlag(uri, true);
                  }
                  else
                  {
                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                  }
                }

                needsUpdate = true;
              }
            }
          }
        }
      }
      else if (activity.playlist != null)
      {
        AudioCacheService cacheService = activity.audioCacheService;
      }

      return needsUpdate;
    }

    // method running on UI thread when the background task has completed
    @Override
    protected void onPostExecute(Boolean needsUpdate)
    {
      // The list is redrawn only for an uncancelled task that changed something and while the list
      // view exists.
      if (!isCancelled() && needsUpdate && activity.trackList != null)
      {
        // refresh listview
        RecyclerView.Adapter listAdapter = activity.trackList.getAdapter();
        if (listAdapter != null)
        {
          listAdapter.notifyDataSetChanged();
        }
      }
    }

    // method to be run in the UI thread
    @Override
    protected void onCancelled()
    {
    }
  }

  //==========================================================================
  // PlaylistManagerReceiver
  //==========================================================================

  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Computed before the playlist field is replaced, so it compares the service's list with
        // the old playlist; true when the service has none or the same one.
        boolean autoPlayIfLoaded = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

        Playlist.RepeatMode repeatMode = getPreferredRepeatMode();
        Playlist.ShuffleMode shuffleMode = getPreferredShuffleMode();

        Playlist fromManager = Audioplayer_1592590857_43177a2484_PlaylistManager.getCurrentPlaylist();
        if (fromManager != null)
        {
          playlist = fromManager;
          // The stored modes override those in the loaded file, so the user's last choice wins.
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          syncWithServicePlaylist(playlist);

          refreshListAdapter();

          updateModeIndicators();

          // The loaded playlist, now with the current modes, is saved back through the manager.
          savePlaylist();

          if (autoPlayIfLoaded)
          {
            // replace service data with playlist loaded by activity
            audioService.setPlaylist(playlist);

            // reset the start index for the next command
            audioService.startPosition = 0;
          }

          updateSeekBar();

          // if paused and there is a blinker, restart blinking
          if (audioService != null && isPlaylistLoadedInService() && audioService.getState() == AudioService.PlaybackState.Paused)
          {
            startBlinking();
          }
        }
      }
      else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        // start expansion
        expandPlaylist();
      }
      else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        // Same handling as a load, except no save, since expansion was started with
        // save-after-expanding, and the refresh progress ends.
        boolean autoPlayIfLoaded = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

        Playlist.RepeatMode repeatMode = getPreferredRepeatMode();
        Playlist.ShuffleMode shuffleMode = getPreferredShuffleMode();

        Playlist fromManager = Audioplayer_1592590857_43177a2484_PlaylistManager.getCurrentPlaylist();
        if (fromManager != null)
        {
          playlist = fromManager;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          syncWithServicePlaylist(playlist);

          refreshListAdapter();

          updateModeIndicators();

          if (autoPlayIfLoaded)
          {
            // replace service data with playlist loaded by activity
            audioService.setPlaylist(playlist);

            // reset the start index for the next command
            audioService.startPosition = 0;
          }
        }

        stopRefreshProgress();
      }
      else if (!"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
          && "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.broadcast.ERROR".equals(action))
      {
        // The status extra is parsed with valueOf; only an expansion error stops the refresh
        // progress.
        String statusName = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
        if (statusName != null)
        {
          PlaylistStatus status = PlaylistStatus.valueOf(statusName);
          switch (status)
          {
            case ERROR_SAVING :
              break;
            case ERROR_LOADING :
              break;
            case ERROR_EXPANDING :
              stopRefreshProgress();
              break;
            default :
              break;
          }
        }
      }
    }
  }

  //==========================================================================
  // SetRingtoneReceiver
  //==========================================================================

  public class SetRingtoneReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if (!"com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action))
      {
        "com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  //==========================================================================
  // AudioCacheServiceReceiver
  //==========================================================================

  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
  }

  //==========================================================================
  // AudioServiceReceiver
  //==========================================================================

  public class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      // Broadcasts from a service playing another playlist are ignored, so this screen only
      // follows its own tracks.
      if (!isPlaylistLoadedInService())
      {
        return;
      }

      if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action))
      {
        String stateName = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

        // A missing STATE extra makes valueOf throw; each state sets the buttons, blinking and
        // progress to match.
        switch (AudioService.PlaybackState.valueOf(stateName))
        {
          case Preparing:
          {
            // get track name for view caption
            if (audioService != null)
            {
              setTrackTitle(audioService.getNowPlayingText());
            }

            // Pause shows as soon as preparation starts, before audio plays.
            updatePlayPauseButtons(true);

            stopBlinking();

            if (seekBar != null)
            {
              seekBar.setProgress(0);
            }
            setCurrentTimeText("0:00");
            break;
          }

          case Stopped:
            resetSeekBar();

            updatePlayPauseButtons(false);

            stopBlinking();

            // After a stop the title is cleared to "" unless it already shows the no_track text.
            if (statusText != null && !statusText.equals(getString(R.string.no_track)))
            {
              setTrackTitle("");
            }

            break;

          case Playing:
            // A full refresh sets duration and position and restarts the once-a-second progress
            // updates.
            updateSeekBar();

            updatePlayPauseButtons(true);

            stopBlinking();
            break;

          case Paused:
            updatePlayPauseButtons(false);

            startBlinking();
            break;

          default:
            break;
        }

        // Rows are redrawn after any state change so the marked current row matches the service.
        RecyclerView.Adapter adapter = trackList.getAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action))
      {
        if (seekBar != null)
        {
          // The bar is updated only while the seek bar is known; a missing extra counts as
          // position 0.
          int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setCurrentTimeText(formatTime(position));
        }
      }
      else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlaying = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
        // An empty text becomes the no_track text; while the service is stopped and a real title
        // is shown, the new text is replaced by "" so the stale title is not restored.
        if (nowPlaying == null || nowPlaying.length() == 0)
        {
          nowPlaying = getString(R.string.no_track);
        }
        else
        {
          boolean keepExistingValue = audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped;
          if (keepExistingValue && statusText != null && !statusText.equals(getString(R.string.no_track)))
          {
            nowPlaying = "";
          }
        }

        setTrackTitle(nowPlaying);
      }
      else if (!"com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)
          && "com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action))
      {
        // An error message, when present, replaces the track title.
        String errorText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");

        if (errorText != null)
        {
          setTrackTitle(errorText);
        }
      }
    }
  }
}
