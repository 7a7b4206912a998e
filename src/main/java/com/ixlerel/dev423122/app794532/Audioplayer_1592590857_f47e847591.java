/*
 * Shows an audio playlist in a RecyclerView with a control bar, and drives playback through a
 * bound AudioService and downloads through a bound AudioCacheService. In onCreate the playlist is
 * either built at once from resource arrays or, when it is expandable, requested from the playlist
 * manager service, whose results arrive as local broadcasts in PlaylistManagerReceiver. onStart
 * binds both services and registers three receivers, and onStop undoes all of it, so service and
 * receiver fields are only dependable between those two calls. On connect, the activity gives the
 * service its playlist or adopts the service's copy, and may auto-play. State broadcasts from the
 * service then drive the seek bar, time labels, play and pause buttons and title. Shuffle and
 * repeat choices are kept in shared preferences and pushed to both the local list and the service.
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

import java.io.File;
import java.io.IOException;

/**
 * Registered as its own click listener for the control buttons and as the adapter's row-click and
 * context-menu listener, which is why refreshPlaylistAdapter passes this activity to the adapter
 * three times.
 */
public class Audioplayer_1592590857_f47e847591 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
  /**
   * Dialog ids used by onCreateDialog and onPrepareDialog: ID_TRACK_INFO shows the gathered track
   * details, and ID_WAIT is the progress dialog whose preparation starts the metadata fetch.
   */
  private static final int ID_TRACK_INFO = 2;
  private static final int ID_WAIT = 3;

  @Override
  protected boolean isParentReachable() {
    return parentReachability.isReachable(this, "material");
  }

  /**
   * Static, so one checker is shared by every instance of this activity; isParentReachable only
   * forwards to it.
   */
  private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  static private boolean initialFlag = true;

  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Set true in onRetainCustomNonConfigurationInstance and reset false in each onPause.
   */
  private boolean configRetained;
  /**
   * Remembers a refresh animation asked for before the options menu existed; onCreateOptionsMenu
   * starts it once the refresh item is found. It is saved with the instance state, so the request
   * survives rotation.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether the options menu keeps its refresh item; set only for an expandable playlist
   * and saved across recreation.
   */
  private boolean needRefreshAction;
  private boolean playlistExpandable;
  /**
   * True only on a fresh launch that did not come from the notification. Whichever of
   * onServiceConnected or refreshPlaylistAdapter first sees both a playlist and a service consumes
   * it.
   */
  private boolean autoPlayFirst;
  private boolean cacheBound;
  /**
   * serviceBound is set in onServiceConnected. serviceStarting marks a bindService call made
   * before that callback, so onStart and playTrackAt do not bind twice. onStop clears both, but
   * only when serviceBound is true.
   */
  private boolean serviceBound = false;
  private boolean serviceStarting = false;

  /**
   * Index to auto-play, read from the AutoPlayTrack extra only when there is no saved state, so a
   * rotation does not restart playback; -1 means none, and it returns to -1 after one attempt.
   */
  private int autoPlayIndex = -1;
  private int lastRotation = -1;
  /**
   * Last text given to setTrackTitle, kept even when the title view is missing. It is saved across
   * recreation and compared with the no_track string to decide whether later updates may overwrite
   * the title.
   */
  private String statusText;
  private MenuItem refreshMenuItem;
  private Playlist playlist;
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  /**
   * Control tints. applyColors replaces them from the toolbar theme or from the color it is given,
   * at the end of onCreate and again from onToolbarSwatchReady.
   */
  private int primaryColor = -536870913;
  private int secondaryColor = -536870913;
  private int toolbarColor;
  /**
   * Created on the thread that builds the activity, so runnables posted from metadata task
   * callbacks run where dialogs may be touched.
   */
  private final Handler uiHandler = new Handler();

  private AudioService audioService;
  private AudioCacheService cacheService;
  /**
   * Background pass that reconciles cache states with the playlist; onStop cancels it and drops
   * the reference.
   */
  private CacheSyncTask cacheSyncTask;

  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;

  private AudioServiceReceiver serviceReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  /**
   * Carry a set-as-sound request across the permission dialog, the write-settings screen and their
   * callbacks; -1 in either means nothing is pending. The type values 1, 2 and 3 match the context
   * menu group ids and double as the permission request codes.
   */
  private SetRingtoneReceiver ringtoneReceiver;
  private int pendingRingtoneType = -1;
  private int pendingItemIndex = -1;
  /**
   * Gate the ringtone, notification, alarm and share entries of the row context menu and their
   * handling in onContextItemSelected; shareMenuEnabled decides whether the toolbar share item is
   * kept.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = false;
  private boolean shareMenuEnabled = false;
  /**
   * Passed to AppLabels.getLabel to build the fallback share text when no track text is available.
   */
  int sourceId = -1;
  private MetadataTask pendingPlaylistLoader;

  /* track info dialog */
  private View trackInfoView;

  /**
   * State of the track info dialog. These strings, pendingTrack, lastBadHtml and showingTrackInfo
   * go into the saved instance state, and so does the scroll offset while the dialog is showing.
   * This lets the dialog and an unfinished request be rebuilt after rotation.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose details are being fetched. It is set while the wait dialog runs and cleared by
   * showTrackInfo, by cancelling the wait dialog while a task runs, or by a failed asset open.
   */
  AudioItem pendingTrack;
  TrackInfoTask metadataTask;
  /**
   * Compared by isNewHtml with a live item's uri; when they match, the stream lookup is skipped
   * and an empty result is shown. Volatile, so a write from another thread is seen by the main
   * thread.
   */
  volatile String lastBadHtml;
  /**
   * True from when the info dialog is shown until it is dismissed with OK or cancelled;
   * onPrepareDialog fills the views only while it is set.
   */
  boolean showingTrackInfo;

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  /**
   * Builds the screen, restores saved dialog and UI state, chooses between building the playlist
   * here and asking the playlist manager, and tints the controls. Services are not bound here;
   * onStart does that.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Obtained here because onStart registers the three receivers with it and onStop unregisters
    // them.
    localBroadcastManager = LocalBroadcastManager.getInstance(this);

    setToolbarTitle(R.string.Audioplayer_1592590857_f47e847591_activity_title);

    // The control bar is inflated from a stub at runtime. With View.NO_ID the inflated root keeps
    // the id from its own layout instead of taking one from the stub, and the stub is hidden if
    // inflation returns nothing.
    ViewStub stub = findViewById(R.id.music_controls);

    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      stub.setInflatedId(View.NO_ID);
      View inflated = stub.inflate();

      if (inflated == null) {
        stub.setVisibility(View.GONE);
      }
    }

    // The play and pause buttons are cached in fields, and updatePlayPauseButtons repeats the
    // lookup if they are still null. Each listener is attached only when its view exists, so
    // layouts that lack some controls still work.
    if (playButton == null) {
      playButton = findViewById(R.id.play);
    }

    if (playButton != null) {
      playButton.setOnClickListener(this);
    }

    if (pauseButton == null) {
      pauseButton = findViewById(R.id.pause);
    }

    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }

    ImageButton prevButton = findViewById(R.id.prev);

    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }

    ImageButton nextButton = findViewById(R.id.next);

    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }

    ImageButton shuffleIndicator = findViewById(R.id.indicator_shuffle);

    if (shuffleIndicator != null) {
      shuffleIndicator.setOnClickListener(this);
    }

    ImageButton repeatIndicator = findViewById(R.id.indicator_repeat);

    if (repeatIndicator != null) {
      repeatIndicator.setOnClickListener(this);
    }

    // The recycler is used here and in later adapter lookups without null checks, so the layout
    // must contain R.id.recycler.
    recyclerView = findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    boolean isRestored = false;

    // isRestored becomes true when the info dialog was showing or a fetch was pending. That later
    // makes loadPlaylist get a maximum age of 0 instead of one day.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      isRestored = showingTrackInfo;
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");

      if (pendingTrack != null) {
        isRestored = true;
      }

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");

      // Puts the last status back into the title at once, so the control bar shows it before the
      // service connects.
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
      autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
      fromNotification = intent.getBooleanExtra("fromNotification", false);
    }

    autoPlayFirst = (savedInstanceState == null && !fromNotification);

    // If the playlist manager is already loading or expanding, no new request is sent and the
    // result is left to its broadcast. On a fresh start the refresh flags are recomputed, since
    // there is no saved state to hold them.
    if (Audioplayer_1592590857_f47e847591_PlaylistManager.isLoadingOrExpanding(this)) {
      if (savedInstanceState == null) {
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_f47e847591_track_types, R.array.Audioplayer_1592590857_f47e847591_track_files);
      }

      // If the menu is not built yet, startRefreshAnimation only sets startProgressWhenReady.
      if (Audioplayer_1592590857_f47e847591_PlaylistManager.isExpanding(this)) {
        startRefreshAnimation();
      }
    } else {
      // With no manager work in progress, the resource arrays decide whether the playlist must be
      // expanded by the manager or can be built here.
      playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_f47e847591_track_types, R.array.Audioplayer_1592590857_f47e847591_track_files);

      if (playlistExpandable) {
        // Loading asks the manager for the saved playlist file. PLAYLIST_LOADED installs it, and
        // PLAYLIST_NOT_LOADED falls back to startPlaylistExpand.
        needRefreshAction = true;
        /* a saved playlist may be up to one day old, unless track info is being restored */
        loadPlaylist(!showingTrackInfo && !isRestored ? 86400000L : 0L);
      } else {
        // A non-expandable playlist is built synchronously from four parallel resource arrays,
        // under the same id string that startPlaylistExpand uses, and then shown at once.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audioplayer_1592590857_f47e847591/playlist_23";
        Playlist.PlaylistExpander resourceBuilder = builder.addTracks(
          this,
          R.array.Audioplayer_1592590857_f47e847591_track_files,
          R.array.Audioplayer_1592590857_f47e847591_track_titles,
          R.array.Audioplayer_1592590857_f47e847591_track_descriptions,
          R.array.Audioplayer_1592590857_f47e847591_track_types
        );
        resourceBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
        // Read before playlist is assigned. loadSavedShuffleMode yields the saved name or its
        // default whenever preferences exist, so the stored choice wins here.
        resourceBuilder.shuffleMode = getShuffleMode();
        resourceBuilder.repeatMode = getRepeatMode();
        resourceBuilder.creatorId = getClass().getName();
        playlist = resourceBuilder.build();
        refreshPlaylistAdapter();
      }
    }

    /* set volume control stream to use media volume */
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    if (display != null) {
      lastRotation = display.getRotation();
    }

    // -1 selects the theme's toolbar colors; onToolbarSwatchReady may call applyColors again later
    // with a concrete color.
    applyColors(-1);
  }

  /**
   * The primary color comes from the argument, or from the toolbar theme when the argument is -1.
   * If -1 is passed and no toolbar theme attribute is set, primaryColor keeps its previous value.
   * The secondary color is derived from the primary through the theme, or equals it when there is
   * no theme. Transport icons and time labels take the primary color, and the shuffle and repeat
   * indicators take the secondary one.
   */
  private void applyColors(int color) {
    if (color == -1) {
      /* default */
      int themeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

      if (themeAttr != 0) {
        primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeAttr));
      }
    } else {
      primaryColor = color;
    }
    secondaryColor = primaryColor;
    int themeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

    if (themeAttr != 0) {
      secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeAttr), primaryColor);
    }

    // findViewById returns the image buttons here as ImageView, their parent type; SRC_IN recolors
    // the icon shape with the tint and keeps its alpha.
    ImageView playImage = findViewById(R.id.play);

    if (playImage != null) {
      playImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView pauseImage = findViewById(R.id.pause);

    if (pauseImage != null) {
      pauseImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    TextView textView = findViewById(R.id.track_title);

    if (textView != null) {
      textView.setTextColor(primaryColor);
    }

    textView = findViewById(R.id.time_current);

    if (textView != null) {
      textView.setTextColor(primaryColor);
    }

    ImageView prevImage = findViewById(R.id.prev);

    if (prevImage != null) {
      prevImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView nextImage = findViewById(R.id.next);

    if (nextImage != null) {
      nextImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView indicatorImage = findViewById(R.id.indicator_shuffle);

    if (indicatorImage != null) {
      indicatorImage.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
    }

    indicatorImage = findViewById(R.id.indicator_repeat);

    if (indicatorImage != null) {
      indicatorImage.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
    }

    textView = findViewById(R.id.time_total);

    if (textView != null) {
      textView.setTextColor(primaryColor);
    }
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected void onToolbarSwatchReady(int backgroundColor, int toolbarTitleColor) {
    // A background of -1 is ignored and the bar keeps its color. The title color always goes to
    // applyColors, where -1 again means the theme default.
    if (backgroundColor != -1) {
      toolbarColor = backgroundColor;
      LinearLayout controlBar = findViewById(R.id.music_controls);

      if (controlBar != null) {
        controlBar.setBackgroundColor(toolbarColor);
      }
    }

    applyColors(toolbarTitleColor);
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
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audioplayer_1592590857_f47e847591_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  /**
   * Lower-cases the activity type and appends a suffix, giving audio_event.
   */
  private static String getEventName() {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * On connect, the service is cached and the controls are refreshed, then the playlists are
   * reconciled. An empty service gets the local list. A service already holding the same playlist
   * has its instance adopted locally and pushed into the adapter, so both sides share one object.
   * A service holding a different playlist is left alone. Last, pending auto-play is handled and
   * the mode indicators are repainted.
   */
  @SuppressWarnings("Convert2Lambda")
  private ServiceConnection audioServiceConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
      // The binder only carries a reference to the service; the null checks below cover the case
      // where it yields null.
      audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
      serviceBound = true;
      /* update controls */
      refreshPlaybackUi();

      // Mirrors the Paused branch of AudioServiceReceiver: the current time stops blinking while
      // the service is paused on this list.
      if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
        if (blinker != null) {
          blinker.stop();
        }
      }

      if (playlist != null && audioService != null) {
        Playlist servicePlaylist = audioService.getPlaylist();

        if (servicePlaylist == null || servicePlaylist.size() == 0) {
          /* it's a newly bound service, prepare it to play current list */
          audioService.setPlaylist(playlist);
          audioService.startPosition = 0;
          audioService.setKeepPosition(false);
        } else if (playlist.isSamePlaylist(servicePlaylist)) {
          /* update playlist */
          playlist = servicePlaylist;
          audioService.startPosition = 0;
          audioService.setKeepPosition(false);
          PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }

        // An explicit index takes precedence over play-first. Either one plays only when the
        // service is stopped, or is paused on another playlist, and both flags are cleared whether
        // or not playback starts. Example: launched with AutoPlayTrack 3 while the service is
        // paused on this same list, isSamePlaylist is true, nothing plays and autoPlayIndex
        // returns to -1.
        boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        if (autoPlayIndex >= 0) {
          if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
            playTrackAt(autoPlayIndex);
          }
          autoPlayIndex = -1;
          autoPlayFirst = false;
        } else if (autoPlayFirst) {
          if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
            playTrackAt(0);
          }
          autoPlayFirst = false;
        }
      }
      // The mode getters can fall back to the service, so the indicators are repainted once it is
      // known.
      updateModeButtons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its last reference until onDestroy.
      serviceBound = false;
    }
  };

  /**
   * On connect, the cache service is told which file to treat as current and asked to start
   * loading the second file name; both names are passed as they stand.
   */
  private ServiceConnection cacheServiceConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
      cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
      cacheBound = true;
      cacheService.setCurrentFile("audio_cache.dat");
      cacheService.startLoadIfNotNotFound("Audioplayer_1592590857_f47e847591_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      cacheBound = false;
      // Disconnect clears pendingPlaylistLoader but leaves cacheService assigned. The cacheBound
      // flag is what marks the connection as gone.
      pendingPlaylistLoader = null;
    }
  };

  /**
   * Row taps arrive here from PlaylistAdapter. A negative index is ignored; any other index starts
   * playback and logs a Play event.
   */
  @Override
  public final void onItemClick(int index) {
    if (index < 0) {
      return;
    }
    playTrackAt(index);
    getEventName();
    getActivityTitleForAnalytics();
    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f47e847591");
  }

  /**
   * Selects the row in the local playlist first, so the list can highlight it even without a
   * service. Playback is requested only when the adapter has an item at that index and a service
   * reference exists. The service then receives this same Playlist object and a play intent
   * carrying the index.
   */
  private void playTrackAt(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

    if ((adapter != null ? adapter.getItem(index) : null) != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.startPosition = 0;
      audioService.setKeepPosition(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
      startService(intent);
      // Clearing the cached title view makes refreshPlaybackUi overwrite the title with the
      // now-playing text, since its condition passes when the view is null; setTrackTitle then
      // finds the view again.
      trackTitleView = null;

      // If the service is not yet bound, it is bound with the play intent and the method returns;
      // onServiceConnected refreshes the UI instead.
      if (!serviceBound) {
        serviceStarting = true;
        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        return;
      }
      refreshPlaybackUi();
    }
  }

  /**
   * Shuffle and repeat choices are stored in this named preference file. The list scroll position
   * and player state go to the activity's own preferences through getPreferences.
   */
  private SharedPreferences getPrefs() {
    return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
  }

  /**
   * Pushes the mode to the service and the local list, repaints the indicator, then persists it
   * with commit, which writes before returning. A null or empty toastText shows nothing, which
   * keeps menu choices silent.
   */
  private void applyRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }

    if (playlist != null) {
      playlist.repeatMode = repeatMode;
    }
    updateRepeatButton(repeatMode);
    /* save current mode */
    SharedPreferences prefs = getPrefs();

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }

    if (toastText != null && toastText.length() > 0) {
      showToast(toastText);
    }
  }

  /**
   * Shuffling reorders the local playlist. The service's copy is only reshuffled when its order
   * differs from the local one, so a shared list is not shuffled twice.
   */
  private void applyShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;

      // The local list is reshuffled on every SHUFFLE request, even if it was already shuffled.
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }

    if (audioService != null) {
      Playlist servicePlaylist = audioService.getPlaylist();

      if (servicePlaylist != null) {
        // The mode field is always copied to the service's list. Choosing SEQUENTIAL only changes
        // that field here; this method does not put either list back in order.
        servicePlaylist.shuffleMode = shuffleMode;

        if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
          boolean contentsChanged = (playlist == null || !servicePlaylist.hasSameOrder(playlist));

          if (contentsChanged) {
            servicePlaylist.shuffle();
          }
        }
      }
    }
    updateShuffleButton(shuffleMode);
    /* save current mode */
    SharedPreferences prefs = getPrefs();

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null) {
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        editor.commit();
      }
    }

    if (toastText != null && toastText.length() > 0) {
      showToast(toastText);
    }
  }

  /**
   * loadSavedRepeatMode returns the stored name, or OFF, whenever getPrefs yields preferences, so
   * the playlist and service fallbacks below run only when getPrefs returns null.
   */
  private Playlist.RepeatMode getRepeatMode() {
    Playlist.RepeatMode repeatMode = loadSavedRepeatMode();

    if (repeatMode == null) {
      /* no saved preferences, get from playlist or service */
      if (playlist != null) {
        repeatMode = playlist.repeatMode;
      } else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      } else {
        /* default */
        repeatMode = Playlist.RepeatMode.OFF;
      }
    }
    return repeatMode;
  }

  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();

    if (shuffleMode == null) {
      /* no saved preferences, get from playlist or service */
      if (playlist != null) {
        shuffleMode = playlist.shuffleMode;
      } else if (audioService != null) {
        shuffleMode = audioService.getShuffleMode();
      } else {
        /* default */
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }

  private Playlist.RepeatMode loadSavedRepeatMode() {
    Playlist.RepeatMode repeatMode = null;
    /* check for saved mode */
    SharedPreferences prefs = getPrefs();

    if (prefs != null) {
      // valueOf throws IllegalArgumentException if the stored string is not a RepeatMode constant
      // name; the OFF default is used only when the key is absent.
      repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
    }
    return repeatMode;
  }

  private Playlist.ShuffleMode loadSavedShuffleMode() {
    Playlist.ShuffleMode shuffleMode = null;
    /* check for saved mode */
    SharedPreferences prefs = getPrefs();

    if (prefs != null) {
      // Same rule as for the repeat mode: a missing key gives SEQUENTIAL, and an unknown name
      // makes valueOf throw.
      shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
    }
    return shuffleMode;
  }

  /**
   * Reads the position saved by saveListState, or 0 when there is none, and jumps there without
   * animation.
   */
  private void restoreListScroll() {
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);

    if (prefs != null) {
      int scrollPos = prefs.getInt("listIndex", 0);

      if (layoutManager != null) {
        layoutManager.scrollToPosition(scrollPos);
      }
    }
  }

  /**
   * Stores the first fully visible row. RecyclerView.NO_POSITION, as for an empty list or when no
   * row is fully visible, is stored as 0. With a playlist it also records the player state name
   * and the current index. Called from onPause and before a refresh, so the list can return to the
   * same place.
   */
  private void saveListState() {
    if (layoutManager != null) {
      int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();

      if (firstVisible == RecyclerView.NO_POSITION) {
        firstVisible = 0;
      }
      /* save first visible position */
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);

      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();

        if (editor != null) {
          editor.putInt("listIndex", firstVisible);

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
   * The share item stays only when shareMenuEnabled. The refresh item stays only when
   * needRefreshAction, and is kept in refreshMenuItem so a refresh requested before the menu
   * existed can start now. Otherwise the field is cleared, so the animation calls do nothing.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareMenuEnabled) {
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
        startRefreshAnimation();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    // Forwarded to AndromoActivity's three-argument overload with the inflater and menu.
    return super.onCreateOptionsMenu(inflater, menu, true);
  }

  /**
   * Runs before each display of the menu and checks the submenu entries that match the current
   * modes; any repeat mode other than ALL_TRACKS and ONE_TRACK checks the off entry.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    /* shuffle */
    MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);

    if (subMenuItem != null) {
      SubMenu subMenu = subMenuItem.getSubMenu();

      if (subMenu != null) {
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        int resId = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        MenuItem menuItem = subMenu.findItem(resId);

        if (menuItem != null) {
          menuItem.setChecked(true);
        }
      }
    }

    /* repeat */
    subMenuItem = menu.findItem(R.id.repeat_mode);

    if (subMenuItem != null) {
      SubMenu subMenu = subMenuItem.getSubMenu();

      if (subMenu != null) {
        Playlist.RepeatMode repeatMode = getRepeatMode();
        int resId = R.id.repeat_mode_off;

        switch (repeatMode) {
          case ALL_TRACKS:
            resId = R.id.repeat_mode_all;
            break;
          case ONE_TRACK:
            resId = R.id.repeat_mode_single;
            break;
        }
        MenuItem menuItem = subMenu.findItem(resId);

        if (menuItem != null) {
          menuItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Returns true for items handled here, and the rest fall through to the superclass. Repeat
   * choices count as handled only when a playlist exists. The shuffle choices never set handled,
   * so after being applied they reach the superclass as well.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    switch (item.getItemId()) {
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      // Saves the scroll position before asking the manager to rebuild the playlist, since
      // refreshPlaylistAdapter restores it when the new list arrives.
      case R.id.refresh:
        saveListState();
        startPlaylistExpand();
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_f47e847591");
        handled = true;
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          applyRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      // The share text is built in steps. First the service's now-playing text, unless it is empty
      // or the no_track string, formatted with listening_to. Then a stream's uri is appended after
      // a space. Otherwise the local current item goes through describeTrack, and last comes the
      // app label. Example: now-playing text T on a stream with uri U gives listening_to(T), a
      // space, then U.
      case R.id.share:
        String shareText = "";

        if (audioService != null && audioService.hasTrack()) {
          String trackTitle = audioService.getNowPlayingText();

          if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
            shareText = getString(R.string.listening_to, trackTitle);
          }
          AudioItem currentItem = audioService.getCurrentItem();

          if (currentItem != null && currentItem.isStream()) {
            if (shareText.length() > 0) {
              shareText += " ";
            }
            shareText += currentItem.uri;
          }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
          shareText = describeTrack(playlist.getCurrentItem());
        }

        if (shareText.length() == 0) {
          shareText = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(share);
        handled = true;
        break;
      case R.id.shuffle_mode_off:
        applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        break;
      case R.id.shuffle_mode_on:
        applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        break;
      // Counted as handled even when there is no service reference, in which case nothing is sent.
      case R.id.stop:
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(),
            null, this, audioService.getClass()
          ));
        }
        handled = true;
        break;
    }
    return (handled || super.onOptionsItemSelected(item));
  }

  /**
   * Reads the player type, then binds the playback service unless it is bound or a bind is
   * pending, and binds the cache service. Receivers are registered only when their fields are
   * null, pairing with onStop, which unregisters them and sets the fields to null.
   */
  @Override
  public void onStart() {
    super.onStart();
    playerType = PodcastPreferences.getPlayerType(this);

    if (!serviceBound && !serviceStarting) {
      serviceStarting = true;
      Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    // bindService's return value becomes cacheBound, so a bind that fails leaves it false and is
    // tried again on the next start.
    if (!cacheBound) {
      cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    if (serviceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
      filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
      filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
      filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      serviceReceiver = new AudioServiceReceiver();

      if (serviceReceiver != null) {
        localBroadcastManager.registerReceiver(serviceReceiver, filter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver();

      if (ringtoneReceiver != null) {
        localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
      }
    }

    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver();

      if (playlistReceiver != null) {
        localBroadcastManager.registerReceiver(playlistReceiver, filter);
      }
    }
    // Repaints the controls with whatever service reference is present; onServiceConnected
    // repaints again when binding completes.
    refreshPlaybackUi();
  }

  /**
   * On return from the background, an expandable playlist is refreshed according to the manager's
   * state. EXPANDED re-runs the expansion, SAVED reloads the saved file with a one-day limit, and
   * any other status changes nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    if (playlistExpandable) {
      AdManager.refresh();
      PlaylistStatus status = Audioplayer_1592590857_f47e847591_PlaylistManager.getStatus(this);

      if (status == PlaylistStatus.EXPANDED) {
        startPlaylistExpand();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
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
   * Saves the scroll position on every pause and resets configRetained, which
   * onRetainCustomNonConfigurationInstance sets again if the activity is being recreated.
   */
  @Override
  public void onPause() {
    super.onPause();
    saveListState();
    configRetained = false;
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
   * expanding, cancels the cache pass, unbinds both services, unregisters the receivers, and drops
   * the cached title view and seek bar so they are looked up again. Dropping the seek bar also
   * ends the progressUpdater loop at its next tick.
   */
  @Override
  public void onStop() {
    super.onStop();

    if (playlistExpandable && !Audioplayer_1592590857_f47e847591_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    if (serviceBound) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceStarting = false;
    }
    if (cacheBound) {
      unbindService(cacheServiceConnection);
      cacheBound = false;
      cacheService = null;
    }

    if (serviceReceiver != null) {
      localBroadcastManager.unregisterReceiver(serviceReceiver);
      serviceReceiver = null;
    }

    if (ringtoneReceiver != null) {
      localBroadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistReceiver != null) {
      localBroadcastManager.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    /* invalidate momentary controls */
    trackTitleView = null;
    seekBar = null;
    stopRefreshAnimation();
  }

  /**
   * Cancels any running track info fetch and drops the pending item and service reference before
   * the superclass tears down.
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

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    configRetained = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Mirrors the reads in onCreate, so the keys must match exactly, including LastBad7Html. The
   * scroll offset is read from the dialog view only while the dialog is showing; otherwise no
   * offset is written, and onCreate reads 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (pendingTrack != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrack);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    if (showingTrackInfo && trackInfoView != null) {
      View view = trackInfoView.findViewById(R.id.scrollview);

      if (view != null) {
        trackInfoScrollY = view.getScrollY();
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
   * Starts a full rebuild of the playlist by the manager service. An empty playlist with the
   * shared id, load mode, current modes and creator is handed over through the manager's static
   * setter before the intent goes out. The intent carries the four resource array ids, the file
   * name and a request to save after expanding. The result arrives as PLAYLIST_EXPANDED or ERROR,
   * and both stop the animation started here.
   */
  private void startPlaylistExpand() {
    Intent expand = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1592590857_f47e847591_PlaylistManager.class);
    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.id = "Audioplayer_1592590857_f47e847591/playlist_23";
    builder.loadMode = Playlist.LoadMode.AUTOMATIC;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = getRepeatMode();
    builder.creatorId = getClass().getName();
    /* hand the empty playlist config to the manager */
    Audioplayer_1592590857_f47e847591_PlaylistManager.setCurrentPlaylist(builder.build());
    /* send extras */
    expand.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_f47e847591_track_files);
    expand.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_f47e847591_track_titles);
    expand.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_f47e847591_track_descriptions);
    expand.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_f47e847591_track_types);
    expand.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_f47e847591_playlist.json");
    expand.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(expand);
    startRefreshAnimation();
  }

  /**
   * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
   * saved scroll position. With both a playlist and a service present, it applies pending
   * auto-play under the same rule as onServiceConnected: play only when the service is stopped or
   * paused on another list. Without a service, the flags stay set for that callback.
   */
  private void refreshPlaylistAdapter() {
    if (recyclerView == null) {
      return;
    }

    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_f47e847591));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }

    /* maintain scroll listPosition */
    restoreListScroll();

    if (playlist != null && audioService != null) {
      if (autoPlayIndex >= 0) {
        boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

        // Auto-play starts only if the service is stopped, or is paused on a different list.
        // A service already playing or paused on this list is left alone.
        if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
          playTrackAt(autoPlayIndex);
        }
        autoPlayIndex = -1;
      } else if (autoPlayFirst) {
        boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

        if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
          playTrackAt(0);
        }
      } else {
        return;
      }
      autoPlayFirst = false;
    }
  }

  /**
   * Row context actions are encoded in the MenuItem: the item id is the row index and the group id
   * selects the action. Groups 1 to 4 and 6 come from onCreateContextMenu, and the other groups
   * cover download, cache and playback actions. An id of -1 or an unknown group goes to the
   * superclass; everything else returns true.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int index = item.getItemId();

    if (index == -1) {
      return super.onContextItemSelected(item);
    }
    int category = item.getGroupId();

    switch (category) {
      // Download, then play: only for downloadable, non-live items. A PLAY intent for the audio
      // service is built with the index, playlist id, manager prefix, title and a pending intent
      // that reloads the saved playlist file. That intent is wrapped as a PendingIntent and handed
      // to the cache service as its autoplay callback.
      case 11:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);

          if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
            int requestCode = RequestCodes.next();
            Playlist currentPlaylist = playlist;
            String title = audioItem.title;
            Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

            if (currentPlaylist != null) {
              playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", currentPlaylist.id);
            }
            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_f47e847591_PlaylistManager.getActionPrefix());

            if (title != null && !title.isEmpty()) {
              playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
            }
            Intent loadIntent = Audioplayer_1592590857_f47e847591_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_f47e847591_playlist.json");
            // Both PendingIntents are created with flags 0, under which an existing matching one
            // would be returned unchanged. The request code taken from RequestCodes.next() is what
            // keeps this request's extras from being replaced by an earlier match.
            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
            PendingIntent callbackIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

            if (callbackIntent != null) {
              // A bound cache service takes the request directly; otherwise the service is started
              // with a DOWNLOAD intent carrying the same callback.
              if (cacheService != null) {
                cacheService.enqueueDownload(audioItem.uri, false, true, callbackIntent);
              } else {
                Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", callbackIntent);
                startService(cacheIntent);
              }
              getEventName();
              getActivityTitleForAnalytics();
              Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f47e847591");
            } else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
          }
        }
        break;
      // Download only, with no playback afterwards; the same downloadable and non-live check
      // applies.
      case 12:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);

          if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
            if (cacheService != null) {
              cacheService.download(audioItem.uri);
            } else {
              Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
              cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
              startService(cacheIntent);
            }
          }
        }
        break;
      case 13:
        // Cancelling needs a bound cache service; without one the request is dropped.
        if (playlist != null && cacheService != null) {
          AudioItem audioItem = playlist.getItem(index);

          if (audioItem != null) {
            cacheService.cancelDownload(audioItem.uri);
          }
        }
        break;
      // Groups 14 and 15 both play the row and log the same event.
      case 14:
        playTrackAt(index);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f47e847591");
        break;
      case 15:
        playTrackAt(index);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f47e847591");
        break;
      // Pause and stop act only when the row is the current track of the same playlist the service
      // holds; for other rows nothing is sent.
      case 16:
        if (audioService != null && playlist != null) {
          boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          boolean isCurrentTrack = isSamePlaylist && playlist.isCurrentIndex(index);

          if (isCurrentTrack) {
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            startService(new Intent(audioService.getPauseAction(),
              null, this, audioService.getClass()
            ));
          }
        }
        break;
      case 17:
        if (audioService != null && playlist != null) {
          boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          boolean isCurrentTrack = isSamePlaylist && playlist.isCurrentIndex(index);

          if (isCurrentTrack) {
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            startService(new Intent(audioService.getStopAction(),
              null, this, audioService.getClass()
            ));
          }
        }
        break;
      // Restart from zero. For the current track, the service seeks to 0 and the cached progress
      // is cleared. For other rows only the cached progress is cleared, which needs the cache
      // service. The list is redrawn only if something changed.
      case 18:
        if (audioService != null && playlist != null) {
          boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          boolean isCurrentTrack = isSamePlaylist && playlist.isCurrentIndex(index);
          boolean redraw = false;

          if (isCurrentTrack) {
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            audioService.seekTo(0);

            if (cacheService != null) {
              cacheService.setProgress(playlist.getUri(index), 0);
            }
            redraw = true;
          } else if (cacheService != null) {
            cacheService.setProgress(playlist.getUri(index), 0);
            redraw = true;
          }

          if (redraw) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();

            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      // Deletes the cached copy, either directly through the bound service or by starting it with
      // a DELETE intent.
      case 19:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);

          if (audioItem != null) {
            if (cacheService != null) {
              cacheService.deleteCached(audioItem.uri);
            } else {
              Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
              startService(cacheIntent);
            }
          }
        }
        break;
      // Groups 1 to 3 set the track as the ringtone, notification or alarm sound. The
      // write-settings check comes first, and storage permission is handled later in
      // setAsWithPermission, so the flow may pass through two grants.
      case 1:
        if (ringtoneEnabled) {
          if (canWriteSettings()) {
            setAsWithPermission(1, index);
          } else {
            requestWriteSettings(1, index);
          }
        }
        break;
      case 2:
        if (notificationEnabled) {
          if (canWriteSettings()) {
            setAsWithPermission(2, index);
          } else {
            requestWriteSettings(2, index);
          }
        }
        break;
      case 3:
        if (alarmEnabled) {
          if (canWriteSettings()) {
            setAsWithPermission(3, index);
          } else {
            requestWriteSettings(3, index);
          }
        }
        break;
      // Only records the item and shows the wait dialog; onPrepareDialog starts the actual fetch.
      case 6:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);

          if (audioItem != null) {
            pendingTrack = audioItem;
            showDialog(ID_WAIT);
          }
        }
        break;
      // Sharing a row uses describeTrack, or the app label when that yields empty text, and shows
      // a toast when the item or the playlist is missing.
      case 4:
        if (shareEnabled) {
          Intent share;
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(index);

            if (selectedItem != null) {
              String shareText = describeTrack(selectedItem);

              if (shareText.length() == 0) {
                shareText = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
              }
              share = new Intent(Intent.ACTION_SEND);
              share.setType("text/plain");
              share.putExtra(Intent.EXTRA_TEXT, shareText);
            } else {
              share = null;
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            share = null;
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }

          if (share != null) {
            startActivity(share);
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }

  /**
   * Second stage of setting a sound, entered once system settings may be written. It stores the
   * request so it can resume, then applies it at once if storage permission is held, or asks for
   * the permission. The request code equals the type, so onRequestPermissionsResult maps 1, 2 and
   * 3 back to ringtone, notification and alarm.
   */
  private void setAsWithPermission(int type, int index) {
    pendingRingtoneType = type;
    pendingItemIndex = index;

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // If a rationale is due, a dialog explains first. OK asks for the permission with
      // pendingRingtoneType as the code; Cancel, dismissal or any other button forgets the
      // request.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        DialogInterface.OnClickListener doneListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int button) {
            switch (button) {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(Audioplayer_1592590857_f47e847591.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
              default:
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
                break;
            }
          }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
          }
        };
        showConfirmDialog(getString(R.string.file_save_permission_request), doneListener, cancelListener);
      } else {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
      }
    } else {
      // Permission is already held: the group type is mapped to its RingtoneManager constant and
      // applied, and the pending state is cleared. A type outside 1 to 3 applies nothing but still
      // clears it.
      switch (type) {
        case 1:
          applyAudioAs(index, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          applyAudioAs(index, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          applyAudioAs(index, RingtoneManager.TYPE_ALARM);
          break;
      }
      pendingRingtoneType = -1;
      pendingItemIndex = -1;
    }
  }

  /**
   * One listener serves both buttons, so callers tell them apart by the button value; the cancel
   * listener handles dialog cancellation.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
    /* request permission */
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
  }

  /**
   * Request codes 1 to 3 are the sound types from setAsWithPermission, and a grant applies the
   * pending row. Pending state is cleared after every result, including denials and codes passed
   * to the superclass.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 1:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyAudioAs(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyAudioAs(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyAudioAs(pendingItemIndex, RingtoneManager.TYPE_ALARM);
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
   * First stage of setting a sound. It explains the need and, on OK, opens the system screen for
   * this package's write-settings permission with request code 50, which onActivityResult checks.
   * Cancel or dismissal forgets the pending request.
   */
  private void requestWriteSettings(int type, int index) {
    pendingRingtoneType = type;
    pendingItemIndex = index;
    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int button) {
        switch (button) {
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
    };
    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
      }
    };
    showConfirmDialog(getString(R.string.write_settings_permission_request), onClickListener, onCancelListener);
  }

  /**
   * Below VERSION_CODES.M the check is skipped and writing is treated as allowed; from M on,
   * Settings.System.canWrite decides.
   */
  private boolean canWriteSettings() {
    boolean canWriteSettings = true;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      canWriteSettings = Settings.System.canWrite(this);
    }
    return canWriteSettings;
  }

  /**
   * True whenever the service holds the same playlist as this screen, whether it is playing,
   * paused or stopped. The receivers, controls and progress code use it to ignore a service that
   * is busy with another list.
   */
  private boolean isPlayingCurrentPlaylist() {
    return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
  }

  /**
   * Builds the row menu with the row index as every item's id and the action as the group id,
   * matching onContextItemSelected. The info entry appears only when the row has an item, and the
   * ringtone entry also needs a device with phone service.
   */
  @Override
  public final void onCreateContextMenu(ContextMenu menu, int index) {
    if (playlist != null && playlist.isValidIndex(index)) {
      AudioItem audioItem = playlist.getItem(index);

      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.title);
        menu.add(6, index, Menu.NONE, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (ringtoneEnabled && hasPhoneService()) {
        menu.add(1, index, Menu.NONE, R.string.audio_context_menu_ringtone);
      }

      if (notificationEnabled) {
        menu.add(2, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
      }

      if (alarmEnabled) {
        menu.add(3, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
      }

      if (shareEnabled) {
        menu.add(4, index, Menu.NONE, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Called from a task callback with the fetched result. The task and pending item are cleared at
   * once, and the dialog work is posted to the UI handler: the wait dialog is removed, the info
   * strings are filled and the info dialog is shown, which onPrepareDialog then populates.
   */
  @SuppressWarnings("Convert2Lambda")
  private void showTrackInfo(final AudioItem track, final LoadResult result) {
    final Audioplayer_1592590857_f47e847591 activity = this;
    metadataTask = null;
    pendingTrack = null;

    if (uiHandler != null) {
      uiHandler.post(new Runnable() {
        @Override
        public void run() {
          activity.removeDialog(ID_WAIT);

          // LoadResult.empty() is compared by reference, so only that shared instance or null
          // counts as no result.
          if (result != null && result != LoadResult.empty()) {
            String lineSep = System.getProperty("line.separator");

            // A non-empty song title goes under the track title after a blank line: for track
            // title A and song title B, the text is A, two line separators, then B.
            if (result.getSongTitle().length() > 0) {
              trackInfoTitle = track.title + lineSep + lineSep + result.getSongTitle();
            } else {
              trackInfoTitle = track.title;
            }

            // The stream status block lists online or offline, decided by a non-zero status, then
            // current and unique listeners, peak, maximum and bitrate, one per line.
            trackInfoShoutcast = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSep + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSep + getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSep + getString(R.string.metadata_max_listeners, result.maxListeners) + lineSep + getString(R.string.metadata_bitrate, result.bitrate);
          } else {
            trackInfoTitle = track.title;
            trackInfoShoutcast = "";
          }
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = track.description;
          // Artist, album and year are blank here, so onPrepareDialog hides those sections; the
          // scroll position starts at the top for a new result.
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          activity.showDialog(ID_TRACK_INFO);
          isNewHtml(track.uri);
        }
      });
    }
  }

  /**
   * True for any non-null string that differs from lastBadHtml; while lastBadHtml is null, every
   * non-null uri counts as new.
   */
  private boolean isNewHtml(String html) {
    return (html != null && !html.equals(lastBadHtml));
  }

  /**
   * Managed dialogs: the activity creates each id once and reuses it until removeDialog drops it.
   * The info dialog's content view is inflated here and kept in trackInfoView for onPrepareDialog
   * and onSaveInstanceState. OK and cancel both clear showingTrackInfo.
   */
  @SuppressWarnings("Convert2Lambda")
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
      case ID_TRACK_INFO:
        LayoutInflater inflater = LayoutInflater.from(Audioplayer_1592590857_f47e847591.this);
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        dialog = new android.support.v7.app.AlertDialog.Builder(Audioplayer_1592590857_f47e847591.this).setTitle(R.string.audio_context_menu_track_info)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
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
      case ID_WAIT:
        ProgressDialog pd = new ProgressDialog(Audioplayer_1592590857_f47e847591.this);
        dialog = pd;
        pd.setMessage(getString(R.string.getting_track_info));
        pd.setIndeterminate(true);
        // Cancelling the wait dialog stops a running fetch and removes the dialog, so the next
        // showDialog(ID_WAIT) builds a fresh one and prepares a new fetch. With no task running,
        // cancelling changes no state.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            if (metadataTask != null) {
              metadataTask.cancel(true);
              metadataTask = null;
              pendingTrack = null;
              removeDialog(ID_WAIT);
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
   * Runs on every showDialog, including the automatic re-show of managed dialogs after recreation.
   * For the info dialog, each section's heading, divider and text are shown only when its string
   * is non-empty. For the wait dialog, preparing it is what starts the fetch for pendingTrack,
   * which is why a pendingTrack restored in onCreate resumes its request.
   */
  @SuppressWarnings({"Convert2Lambda", "ConstantConditions"})
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == ID_TRACK_INFO) {
      if (showingTrackInfo && trackInfoView != null) {
        /* title */
        TextView textView = trackInfoView.findViewById(R.id.title_text);
        if (textView != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            textView.setText(trackInfoTitle);
          } else {
            textView.setText(getString(R.string.track_has_no_title));
          }

        }

        /* artist */
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        textView = trackInfoView.findViewById(R.id.artist_text);

        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }

          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }

          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        /* album */
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        textView = trackInfoView.findViewById(R.id.album_text);

        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }

          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }

          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        /* year */
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        textView = trackInfoView.findViewById(R.id.year_text);

        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }

          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }

          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        /* shoutcast */
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        textView = trackInfoView.findViewById(R.id.shoutcast_text);

        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }

          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }

          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        /* description */
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        textView = trackInfoView.findViewById(R.id.description_text);

        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }

          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(trackInfoDescription);
            textView.setVisibility(View.VISIBLE);
            final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);

            // Posted so that the scroll runs after the new text has been laid out and can reach
            // the saved offset.
            if (scrollView != null) {
              /* restore scroll position */
              scrollView.post(new Runnable() {
                @Override
                public void run() {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }

          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == ID_WAIT) {
      AudioItem item = pendingTrack;

      if (item != null) {
        // Live items use StreamInfoTask2 unless their uri equals lastBadHtml, in which case an
        // empty result is shown at once.
        if (item.type.isLive()) {
          if (isNewHtml(item.uri)) {
            pendingTrack = item;
            StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
              @Override
              public void onResult(final LoadResult result) {
                showTrackInfo(item, result);
              }
            };
            StreamInfoTask2 shoutcastTask = new StreamInfoTask2(callback);
            metadataTask = shoutcastTask;
            shoutcastTask.execute(new String[]{item.uri});
          } else {
            showTrackInfo(item, LoadResult.empty());
          }
        } else {
          pendingTrack = item;
          StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
            @Override
            public void onResult(final LoadResult result) {
              showTrackInfo(item, result);
            }
          };

          // Assets are opened through AssetManager.openFd; with a playlist folder the path becomes
          // folder/uri, so folder tracks and uri a.mp3 open tracks/a.mp3. openFd fails for assets
          // it cannot map, such as compressed ones, and then the wait dialog is removed with no
          // info shown.
          if (item.isAsset()) {
            AssetInfoTask assetTask = new AssetInfoTask(callback);
            metadataTask = assetTask;
            try {
              String filePath = item.uri;
              String folder = playlist != null ? playlist.folder : null;

              if (folder != null && !"".equals(folder)) {
                filePath = folder + "/" + filePath;
              }
              assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filePath)});
            } catch (IOException e) {
              e.printStackTrace();
              metadataTask = null;
              pendingTrack = null;

              if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    removeDialog(ID_WAIT);
                  }
                });
              }
            }
          } else {
            // Other non-live items go through StreamInfoTask with their uri.
            StreamInfoTask streamTask = new StreamInfoTask(callback);
            metadataTask = streamTask;
            streamTask.execute(new String[]{item.uri});
          }
        }
      } else {
        // With nothing pending the dialog removes itself; the removal is posted rather than done
        // inside the prepare callback.
        if (uiHandler != null) {
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              removeDialog(ID_WAIT);
            }
          });
        }
      }
    }
  }

  /**
   * Request code 50 is the write-settings screen opened by requestWriteSettings. If writing is now
   * allowed and a request is pending, it continues in setAsWithPermission, which may still ask for
   * storage permission; otherwise the request is forgotten.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode == 50) {
      if (canWriteSettings()) {
        if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
          setAsWithPermission(pendingRingtoneType, pendingItemIndex);
        }
      } else {
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }

  /**
   * A missing TelephonyManager is treated as having phone service; only PHONE_TYPE_NONE counts as
   * none.
   */
  private boolean hasPhoneService() {
    TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

    return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * The checks run in this order: external storage mounted, playlist present, index valid with an
   * item, item not live, and phone service for ringtones. Each failure shows its own toast. When
   * all pass, SetRingtoneService gets the item, the playlist folder and the RingtoneManager type,
   * and it reports back through the receiver registered in onStart.
   */
  private void applyAudioAs(int index, int type) {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem selectedItem = null;

        if (playlist.isValidIndex(index)) {
          selectedItem = playlist.getItem(index);
        }

        if (selectedItem != null) {
          if (selectedItem.type.isLive()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel(type)), Toast.LENGTH_LONG).show();
          } else {
            if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
              Intent saveIntent = new Intent(this, SetRingtoneService.class);
              saveIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", selectedItem);
              saveIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
              saveIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
              startService(saveIntent);
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel(type)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Maps a RingtoneManager type to its display name for toasts; any other value throws, and the
   * callers here pass only the three constants.
   */
  private String typeLabel(int type) {
    String label = null;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        label = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        label = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        label = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return label;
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
   * Only MEDIA_MOUNTED counts, so read-only or absent storage blocks setting a sound.
   */
  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Builds the title followed by album, artist and year in brackets, using only the parts that are
   * present, then adds a stream's uri; with no title it falls back to the bare uri. Example: title
   * T, no album, artist A and year Y give T (A, Y). The result always passes through listening_to,
   * even for a null item.
   */
  private String describeTrack(AudioItem item) {
    String shareText = "";

    if (item != null) {
      String text = item.title;
      boolean hasTitle = (text != null && text.length() > 0);

      if (hasTitle) {
        String album = item.album;
        String artist = item.artist;
        String year = item.year;
        boolean hasAlbum = (album != null && album.length() > 0);
        boolean hasArtist = (artist != null && artist.length() > 0);
        boolean hasYear = (year != null && year.length() > 0);

        if (hasAlbum || hasArtist || hasYear) {
          text += " (";

          if (hasAlbum) {
            text += album;

            if (hasArtist) {
              text += ", " + artist;
            }

            if (hasYear) {
              text += ", " + year;
            }
          } else if (hasArtist) {
            text += artist;

            if (hasYear) {
              text += ", " + year;
            }
          } else if (hasYear) {
            text += year;
          }
          text += ")";
        }

        if (item.isStream()) {
          if (text.length() > 0) {
            text += " ";
          }
          text += item.uri;
        }
      } else {
        /* fallback to uri */
        if (item.uri != null && item.uri.length() > 0) {
          text = item.uri;
        } else {
          text = "";
        }
      }
      shareText = text;
    }
    shareText = getString(R.string.listening_to, shareText);
    return shareText;
  }

  /**
   * Handles the control bar. Play hands the service this playlist and starts the current index, or
   * 0 without a playlist; pause and stop just send their action. Previous and next go to the
   * service when it holds this list; otherwise they only move the local selection and redraw. The
   * shuffle indicator toggles between its two modes, and the repeat indicator cycles OFF,
   * ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
   */
  @Override
  public void onClick(View v) {
    if (v == null) return;
    int id = v.getId();

    if (id == R.id.play) {
      if (audioService != null) {
        // Unlike playTrackAt, this path does not call setKeepPosition.
        audioService.setPlaylist(playlist);
        audioService.startPosition = 0;
        Intent startIntent = new Intent(audioService.getPlayAction(),
          null, this, audioService.getClass()
        );
        int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
        startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", trackIndex);
        startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
        startService(startIntent);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f47e847591");
      }
    } else if (id == R.id.pause) {
      if (audioService != null) {
        startService(new Intent(audioService.getPauseAction(),
          null, this, audioService.getClass()
        ));
      }
    } else if (id == R.id.stop) {
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(),
          null, this, audioService.getClass()
        ));
      }
    } else if (id == R.id.prev) {
      if (isPlayingCurrentPlaylist()) {
        startService(new Intent(audioService.getPreviousAction(),
          null, this, audioService.getClass()
        ));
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
        startService(new Intent(audioService.getNextAction(),
          null, this, audioService.getClass()
        ));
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
      Playlist.ShuffleMode shuffleMode = getShuffleMode();

      if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
        applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    } else if (id == R.id.indicator_repeat) {
      Playlist.RepeatMode repeatMode = getRepeatMode();

      switch (repeatMode) {
        case OFF:
          applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          applyRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
      }
    }
  }

  /**
   * Expands the refresh item's action view; with no item yet, the request is held in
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
   * Always clears the held request, even when there is no item to collapse.
   */
  private void stopRefreshAnimation() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    startProgressWhenReady = false;
  }

  /**
   * Repaints the playback controls, looking the seek bar up again on every call because onStop
   * discards it. When the service holds this list, the bar is enabled with the track duration as
   * maximum, position and times come from the service, and progressUpdater is scheduled while
   * playing. Otherwise everything resets to zero, the title shows no_track and the list is
   * redrawn. With no seek bar in the layout, nothing is updated.
   */
  private void refreshPlaybackUi() {
    /* get control id's if user is returning, either by rotation or to the app */
    seekBar = findViewById(R.id.seekbar);

    if (seekBar != null) {
      if (audioService != null && isPlayingCurrentPlaylist()) {
        seekBar.setEnabled(true);

        // The title is overwritten with the now-playing text only when the title view was dropped
        // or the status is null or no_track, so an error or other message set through
        // setTrackTitle stays visible.
        if (audioService.hasTrack()) {
          seekBar.setMax(audioService.getDuration());

          /* only if not something else's status */
          if (trackTitleView == null || (null == statusText || statusText.equals(getString(R.string.no_track)))) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          // A position or duration of -1 is shown as 0:00.
          int progress = audioService.getPosition();

          if (progress != -1) {
            seekBar.setProgress(progress);
            setCurrentTime(TimeFormatter.format(progress));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }

          progress = audioService.getDuration();

          if (progress != -1) {
            setTotalTime(TimeFormatter.format(progress));
          } else {
            setTotalTime("0:00");
          }

          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }

        // A new listener replaces the previous one on each repaint.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            // Only user drags seek, and only on the service's own list. Programmatic progress
            // updates come back here with fromUser false.
            if (fromUser && audioService != null) {
              if (isPlayingCurrentPlaylist()) {
                audioService.seekTo(progress);
              }
              setCurrentTime(TimeFormatter.format(progress));
            }
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekbar) {
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekbar) {
          }
        });
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setCurrentTime("0:00");
        setTotalTime("0:00");
        setTrackTitle(getString(R.string.no_track));
        startBlinking();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * blinkState flips on each tick of blinker while currentTimeView is known, so the current time
   * alternates between visible and invisible.
   */
  private boolean blinkState = false;
  private BlinkTimer blinker = new BlinkTimer(new Runnable() {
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
  }
  );
  /**
   * Polls the service position once per second and posts itself again only while the service is
   * playing, so pausing ends the loop; the loop also ends once onStop sets seekBar to null.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (audioService != null && seekBar != null) {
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
  };

  /**
   * Receives playback broadcasts from the audio service and ignores all of them unless the service
   * holds this screen's playlist.
   */
  @SuppressWarnings("Convert2Lambda")
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();

      if (!isPlayingCurrentPlaylist()) {
        return;
      }

      if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

        // valueOf throws if the state extra is missing or is not a PlaybackState name. Blinking
        // runs for Preparing, Stopped and Playing and stops for Paused, and the list is redrawn
        // after every state.
        switch (AudioService.PlaybackState.valueOf(stateName)) {
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            startBlinking();

            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");
            break;
          case Stopped:
            resetProgress();
            updatePlayPauseButtons(false);
            startBlinking();

            // On stop, a non-null title other than no_track is blanked; a null status is left as
            // it is.
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          // Playing triggers a full repaint, which also restarts the progress polling.
          case Playing:
            refreshPlaybackUi();
            updatePlayPauseButtons(true);
            startBlinking();
            break;
          case Paused:
            updatePlayPauseButtons(false);

            if (blinker != null) {
              blinker.stop();
            }
            break;
          default:
            break;
        }

        /* update adapter */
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
        String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");

        // An empty text becomes no_track. A non-empty text is blanked while the service is stopped
        // and the title holds something other than no_track, matching the Stopped branch above.
        if (text == null || text.length() == 0) {
          text = getString(R.string.no_track);
        } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
          text = "";
        }
        setTrackTitle(text);
      } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");

        if (errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
    }
  }

  /**
   * Asks the manager service to load the saved playlist file, passing the age limit as given; the
   * answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent load = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_f47e847591_PlaylistManager.class);
    load.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_f47e847591_playlist.json");
    load.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(load);
  }

  /**
   * The playlist is handed over through the manager's static setter before the SAVE intent is
   * sent, so it is already set when the manager handles the action.
   */
  private void savePlaylist() {
    Intent save = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_f47e847591_PlaylistManager.class);
    save.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_f47e847591_playlist.json");
    Audioplayer_1592590857_f47e847591_PlaylistManager.setCurrentPlaylist(playlist);
    startService(save);
  }

  /**
   * The pause button is shown only when requested and the service holds this list; when both
   * buttons exist, exactly one of them is visible afterwards.
   */
  private void updatePlayPauseButtons(boolean showPause) {
    if (showPause && isPlayingCurrentPlaylist()) {
      showPause = true;
    } else {
      showPause = false;
    }

    if (playButton == null) {
      playButton = findViewById(R.id.play);
    }

    if (playButton != null) {
      if (showPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = findViewById(R.id.pause);
    }

    if (pauseButton != null) {
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Sequential mode restores the shuffle icon with the secondary tint; shuffle keeps the current
   * icon and tints it with the primary color.
   */
  private void updateShuffleButton(Playlist.ShuffleMode shuffleMode) {
    ImageButton indicator = findViewById(R.id.indicator_shuffle);

    if (indicator != null) {
      switch (shuffleMode) {
        case SHUFFLE:
          indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
          break;
        case SEQUENTIAL:
        default:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }

  /**
   * ONE_TRACK switches to the repeat-one icon; ALL_TRACKS and OFF both use the plain repeat icon
   * and are told apart by primary versus secondary tint.
   */
  private void updateRepeatButton(Playlist.RepeatMode repeatMode) {
    ImageView indicator = findViewById(R.id.indicator_repeat);

    if (indicator != null) {
      switch (repeatMode) {
        case ALL_TRACKS:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
          indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
          break;
        case ONE_TRACK:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
          break;
        case OFF:
        default:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }

  private void updateModeButtons() {
    updateShuffleButton(getShuffleMode());
    updateRepeatButton(getRepeatMode());
  }

  /* align the service with a newly loaded playlist, keeping its current track */
  private void syncServicePlaylist(Playlist newPlaylist) {
    // Does nothing without a service or a new list. When the service has a list, the service's
    // current track and state are copied into the new list, unless the service is on a different
    // playlist, in which case the method returns and the service keeps its own list. Otherwise the
    // new list is given to the service.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();

      if (servicePlaylist != null) {
        Playlist.isLoggingEnabled();

        // Both call sites assign playlist = newPlaylist first, so this asks whether the service
        // already holds the new instance; if it does, no index work is needed.
        if (!servicePlaylist.isSameInstance(playlist)) {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          /* update current index */
          int currentIndex = servicePlaylist.getCurrentIndex();

          // The service list's index is trusted only if it points at the service's current item;
          // otherwise the new list is searched for that item, then for its uri. Example: service
          // index 2 holds X but the service plays Y, and Y sits at 5 in the new list, so the new
          // list's current index becomes 5.
          if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
            AudioItem item = audioService.getCurrentItem();

            if (item != null) {
              currentIndex = newPlaylist.indexOf(item);

              if (currentIndex == -1) {
                currentIndex = newPlaylist.indexOfUri(item.uri);
              }
            } else {
              currentIndex = -1;
            }
          }

          // An index that stays -1 or falls outside the new list leaves the new list's current
          // index unchanged.
          if (newPlaylist.isValidIndex(currentIndex)) {
            newPlaylist.setCurrentIndex(currentIndex);
          }
        }
        newPlaylist.playerState = audioService.getState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.startPosition = 0;
    }
  }

  /**
   * Applies playlist manager results. A loaded or expanded list replaces the local one but keeps
   * the current shuffle and repeat choices, and it is synced with the service, shown in the
   * adapter and reflected in the mode buttons. A failed load falls back to expansion, and both a
   * finished expansion and an expansion error stop the refresh animation.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();

      if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Computed before playlist is replaced: true when the service has no list or holds the
        // same playlist as the old local one, in which case it is handed the new list below.
        boolean isServicePlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
        Playlist.RepeatMode currentRepeatMode = getRepeatMode();
        Playlist.ShuffleMode currentShuffleMode = getShuffleMode();
        Playlist newPlaylist = Audioplayer_1592590857_f47e847591_PlaylistManager.getCurrentPlaylist();

        if (newPlaylist != null) {
          playlist = newPlaylist;
          playlist.repeatMode = currentRepeatMode;
          playlist.shuffleMode = currentShuffleMode;
          syncServicePlaylist(playlist);
          refreshPlaylistAdapter();
          updateModeButtons();
          // Only a loaded list is saved here; an expansion already asked the manager to save after
          // expanding.
          savePlaylist();

          if (isServicePlaylist) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
          }
          /* reset view in case app was left open */
          refreshPlaybackUi();

          // Same rule as in onServiceConnected: no blinking while the service is paused on this
          // list.
          if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
            if (blinker != null) {
              blinker.stop();
            }
          }
        }
      } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        startPlaylistExpand();
      } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        boolean isServicePlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
        Playlist.RepeatMode currentRepeatMode = getRepeatMode();
        Playlist.ShuffleMode currentShuffleMode = getShuffleMode();
        Playlist newPlaylist = Audioplayer_1592590857_f47e847591_PlaylistManager.getCurrentPlaylist();

        if (newPlaylist != null) {
          playlist = newPlaylist;
          playlist.repeatMode = currentRepeatMode;
          playlist.shuffleMode = currentShuffleMode;
          syncServicePlaylist(playlist);
          refreshPlaylistAdapter();
          updateModeButtons();

          if (isServicePlaylist) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
          }
        }
        // Runs even when the manager had no playlist to hand over.
        stopRefreshAnimation();
      } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        return;
      } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.broadcast.ERROR".equals(action)) {
        String error = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");

        if (error != null) {
          // valueOf throws if the status is not a PlaylistStatus name; load and save errors change
          // nothing here.
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(error);

          switch (playlistStatus) {
            case ERROR_LOADING:
              break;
            case ERROR_SAVING:
              break;
            case ERROR_EXPANDING:
              stopRefreshAnimation();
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
   * Starts only once the time view has been found, and makes the view visible at the start.
   */
  private void startBlinking() {
    if (blinker != null && currentTimeView != null) {
      blinker.start();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  private void resetProgress() {
    if (seekBar == null) {
      seekBar = findViewById(R.id.seekbar);
    }

    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }

  /**
   * The time and title views are looked up lazily and cached; onStop drops the title view and seek
   * bar so they are found again after a restart.
   */
  private void setTotalTime(String timeString) {
    if (totalTimeView == null) {
      totalTimeView = findViewById(R.id.time_total);
    }

    if (totalTimeView != null) {
      totalTimeView.setText(timeString);
    }
  }

  private void setCurrentTime(String timeString) {
    if (currentTimeView == null) {
      currentTimeView = findViewById(R.id.time_current);
    }

    if (currentTimeView != null) {
      currentTimeView.setText(timeString);
    }
  }

  /**
   * statusText is set before the view lookup, so the status is remembered and saved even when the
   * layout has no title view.
   */
  private void setTrackTitle(String title) {
    statusText = title;

    if (trackTitleView == null) {
      trackTitleView = findViewById(R.id.track_title);
    }

    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  /**
   * A single Toast instance is reused, so rapid mode changes replace the visible text instead of
   * queueing several toasts.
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
   * True only with a cache service, a non-empty name and an existing file at the path the service
   * gives for that name.
   */
  private static boolean isCachedFile(Audioplayer_1592590857_f47e847591 activity, String fileName) {
    return (activity.cacheService != null && fileName != null && fileName.length() > 0 && new File(activity.cacheService.getFilePath(fileName)).exists());
  }

  /**
   * Background pass that reconciles the cache service's state for each uri with the playlist. The
   * caller must set activity before execute, because no constructor sets it. Each loop checks
   * isCancelled between items, so onStop's cancel ends the scan early, and the returned flag tells
   * onPostExecute whether to redraw.
   */
  final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
    Audioplayer_1592590857_f47e847591 activity;

    @Override
    protected final Boolean doInBackground(Void[] params) {
      boolean refresh = false;

      if (activity.playlist != null && activity.cacheService != null) {
        boolean cacheEnabled = CacheSettings.isEnabled();
        boolean autoDownloadNext = CacheSettings.isAutoDownloadEnabled();
        String uri;
        CacheItem cacheItem;
        CacheItem.CacheState state;
        boolean isCurrentTrack;

        if (activity.audioService != null) {
          boolean isSamePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
          // When the service plays another list, currentTrack is AudioItem.empty(), so no row
          // matches as the current track.
          AudioItem currentTrack = (isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty());
          int count = activity.playlist.size();
          AudioItem item;

          for (int i = 0; i < count && !isCancelled(); i++) {
            item = activity.playlist.getItem(i);

            if (item != null) {
              uri = item.uri;
              isCurrentTrack = item.isSameTrack(currentTrack);

              if (activity.cacheService.isInMap(uri)) {
                cacheItem = activity.cacheService.getItem(uri);

                // A partial download loses its flag when caching is off or its file is gone. A
                // completed download falls back to NONE in the same cases, and otherwise has its
                // flag set to true.
                if (cacheItem.partial) {
                  if (!cacheEnabled || !isCachedFile(activity, cacheItem.fileName)) {
                    activity.cacheService.setFlag(uri, false);
                    refresh = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (!cacheEnabled || !isCachedFile(activity, cacheItem.fileName)) {
                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                  } else {
                    activity.cacheService.setFlag(uri, true);
                  }
                  refresh = true;
                }
                state = cacheItem.state;

                // With auto-download on, queued items are queued again.
                if (autoDownloadNext && state == CacheItem.CacheState.QUEUED) {
                  // Queuing the item again skips items that are not downloadable or are live.
                  if (item.isDownloadable() && !item.type.isLive()) {
                    activity.cacheService.download(item.uri);
                  }
                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)) {
                  // A PLAYING or STREAMING mark on any row other than the service's current track
                  // on this list is reset to STOPPED.
                  if (!isSamePlaylist || !isCurrentTrack) {
                    activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                    refresh = true;
                  }
                }
              }

              // The current track's state is taken from the service: STREAMING or PLAYING while it
              // plays, PAUSED while it is paused; a stopped service leaves the state as it is.
              if (isSamePlaylist && isCurrentTrack) {
                if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming()) {
                    activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                  } else {
                    activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                  }
                  refresh = true;
                } else if (activity.audioService.isPaused()) {
                  activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                  refresh = true;
                }
              }
            }
          }
        } else {
          // Without a service only the partial and downloaded checks run, and playback marks are
          // left as they are.
          int count = activity.playlist.size();
          AudioItem item;

          for (int i = 0; i < count && !isCancelled(); i++) {
            item = activity.playlist.getItem(i);

            if (item != null) {
              uri = item.uri;

              if (activity.cacheService.isInMap(uri)) {
                cacheItem = activity.cacheService.getItem(uri);

                if (cacheItem.partial) {
                  if (!cacheEnabled || !isCachedFile(activity, cacheItem.fileName)) {
                    activity.cacheService.setFlag(uri, false);
                    refresh = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (!cacheEnabled || !isCachedFile(activity, cacheItem.fileName)) {
                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                  } else {
                    activity.cacheService.setFlag(uri, true);
                  }
                  refresh = true;
                }
              }
            }
          }
        }
      }
      return refresh;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Boolean result) {
      boolean refresh = result;

      // The list is redrawn only when the pass changed something and was not cancelled.
      if (!isCancelled() && refresh) {
        if (activity.recyclerView != null) {
          RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
    }
  }
}
