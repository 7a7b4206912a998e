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

import com.ixlerel.dev423122.app794532.AudioService.PlaybackState;
import com.ixlerel.dev423122.app794532.Playlist.AdvanceReason;
import com.ixlerel.dev423122.app794532.Playlist.LoadMode;
import com.ixlerel.dev423122.app794532.Playlist.RepeatMode;
import com.ixlerel.dev423122.app794532.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Implements the button click listener for the transport controls and the PlaylistAdapter
 * callbacks for row taps and row context menus.
 */
public class Audioplayer_1592590857_ea79d679be extends AndromoActivity implements 
						View.OnClickListener,
                        PlaylistAdapter.ItemClickListener,
						PlaylistAdapter.ContextMenuListener {
	
	private static boolean initialized = true;
	/**
	 * Static, so one checker instance is shared by every instance of this activity;
	 * isParentReachable asks it about the "material" parent.
	 */
	private static AndromoActivity.ParentChecker parentHelper = new AndromoActivity.ParentChecker();
	
	@Override
	protected boolean isParentReachable() {
		return parentHelper.isReachable(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray() {	
		// The parent class names come from a string array resource rather than from code, so
		// changing the parents means editing that array.
		return getResources().getStringArray(R.array.activity_000_classes);	
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1592590857_ea79d679be_activity_title);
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
	protected boolean getHandleCustomWindowColor() {	
		return false;
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}
	
	private LocalBroadcastManager broadcastManager;
	
	private AudioService audioService;
	
	private AudioCacheService audioCacheService;	
	
	private AudioServiceReceiver audioReceiver;
    
    private PlaylistManagerReceiver playlistReceiver;
    
    private SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Last text passed to setTrackTitle. It is saved in instance state, and refreshPlayerUi
	 * compares it with the no_track string to decide whether the title should be re-read from the
	 * service.
	 */
	private String statusText;
	private View trackInfoView;
	/**
	 * Cancelled and cleared in onStop so a running sync cannot outlive the bound cache service it
	 * reads from.
	 */
	private CacheSyncTask cacheTask;
	/**
	 * Set from the return value of bindService in onStart, before the connection callback arrives,
	 * and cleared in onStop or when the connection is lost.
	 */
	private boolean cacheBound;
	/**
	 * Vertical scroll offset of the track info dialog's ScrollView. It is captured in
	 * onSaveInstanceState, reapplied by a posted scrollTo in onPrepareDialog, and reset to 0
	 * whenever new track info is loaded.
	 */
	int trackInfoScrollY;
	
	// contents of the track info dialog
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	
	/**
	 * Item whose info is being fetched for the progress dialog (id 3). It is parceled into the
	 * saved state, so after recreation onPrepareDialog restarts the fetch for the same item.
	 */
	AudioItem pendingItem = null;
	/**
	 * Info task started by onPrepareDialog; it is cancelled by the progress dialog's cancel
	 * listener and in onDestroy, and cleared in onTrackInfoLoaded.
	 */
	TrackInfoTask pendingTask = null;
	/**
	 * Compared with an item's uri by isNewHtml to decide whether a live item needs a fresh info
	 * fetch; it is round-tripped through the "LastBad7Html" instance state key.
	 */
	volatile String lastHtml;
	
	/**
	 * True when the resource arrays describe a playlist that the manager service has to expand; it
	 * controls saving in onStop, reloading in onRestart and whether a refresh menu item is needed.
	 */
	private boolean playlistExpandable = false;
	/**
	 * Request to start track 0 once both a playlist and the service are available; it is set only
	 * on a fresh launch that did not come from the notification, and cleared once handled.
	 */
	private boolean autoPlay = false;
	
	/**
	 * Context menu group (1 ringtone, 2 notification, 3 alarm) and row index held while a
	 * permission request or rationale dialog is open; -1 in either field means nothing is pending.
	 */
	private int pendingRequestType = -1;
	private int pendingItemId = -1;
	
	/**
	 * Passed to AppLabels.getLabel to build the fallback share text when no track text is
	 * available.
	 */
	int sourceId = -1;
	
	/**
	 * Read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Set when a configuration change retains the instance and cleared again in onPause.
	 */
	private boolean retaining = false;
	
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	
	private MenuItem refreshItem;
	/**
	 * Records that the refresh spinner was requested before the menu item existed;
	 * onCreateOptionsMenu starts the spinner once the item has been found.
	 */
	private boolean refreshPending = false;
	
	/**
	 * Whether the options menu keeps its refresh item; it is true for expandable playlists and
	 * survives recreation through the saved state.
	 */
	private boolean needsRefresh = false;
	
	/**
	 * True while the track info dialog (id 2) should be visible; it is cleared by the dialog's OK
	 * and cancel handlers and saved across recreation.
	 */
	boolean showingTrackInfo = false;
	
	private Playlist playlist;
	
	private TrackInfoTask trackInfoLoader;
	/**
	 * A single Toast reused by showToast, so quick repeated taps replace the text instead of
	 * queueing several toasts.
	 */
	private Toast toast = null;
	
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	
	private int toolbarColor;
	/**
	 * Tint for the transport controls and time labels; applyColors replaces this default with the
	 * toolbar theme colour or a swatch colour.
	 */
	private int accentColor = 0xDFFFFFFF;
	/**
	 * Tint for the shuffle and repeat buttons in their inactive state, derived from accentColor
	 * through the toolbar theme's secondary colour.
	 */
	private int indicatorColor = 0xDFFFFFFF;
	
	/**
	 * bindPending stops onStart from issuing a second bindService while a connection is still
	 * outstanding; onStop clears both flags after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindPending = false;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * These flags gate both the context menu entries added in onCreateContextMenu and the matching
	 * handlers in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = false;
	private boolean shareMenuVisible = false;

	/**
	 * Phase of the pause blink: each BlinkTimer tick shows the current time label when true and
	 * hides it when false, then flips the flag.
	 */
	private boolean blinkOn = false;

	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation captured in onCreate, or -1 when no default display is available.
	 */
	private int rotation = -1;
	
	/**
	 * Track index from the "AutoPlayTrack" intent extra, read only when there is no saved state;
	 * -1 means no specific track was requested.
	 */
	private int autoPlayIndex = -1;
	
	/**
	 * Handles the player binding: it stores the service, reconciles the local playlist with the
	 * service's, runs any pending autoplay, and refreshes the indicators.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() { 
		@Override 
		public void onServiceConnected(ComponentName className, IBinder binder) { 
			// The binder carries a reference to the service; get() can return null, which is why
			// each later step checks audioService again.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;
			// Called before the playlist reconciliation below, so the controls first reflect
			// whatever the service is already playing.
			refreshPlayerUi();
			if (audioService != null) {
				if (isPlayingThisPlaylist()) {
					if (audioService.getState() == PlaybackState.Paused) {
						// A service left paused on this playlist restarts the blinking time label,
						// the same as a Paused broadcast would.
						if (blinkScheduler != null) {
							blinkScheduler.start();
						}
					}
				}
			}				
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// A service with no playlist, or an empty one, is handed the local playlist, with
				// the start position reset so playback begins at the track start.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					audioService.setKeepPosition(false);
				} else if (playlist.isSamePlaylist(servicePlaylist)) {
					// For the same playlist the activity adopts the service's instance, so the
					// adapter and the service share one current index and player state.
					playlist = servicePlaylist;
					audioService.startPosition = 0;
					audioService.setKeepPosition(false);
					// recyclerView could be null here
					PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
				// Example: a service paused on a different playlist gives isSamePlaylist false, so
				// the requested track starts; paused on this same playlist, nothing is started. In
				// both cases the request is cleared so it runs at most once.
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (autoPlayIndex >= 0) {
					if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist) {
						playTrack(autoPlayIndex);
					}
			        // Cleared even when nothing was started, so a later rebind does not replay the
			        // launch request.
			        autoPlayIndex = -1;
			        autoPlay = false;
				} else if (autoPlay) {
					if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist) {
						playTrack(0);
					}
					autoPlay = false;
				}
			}
			// make sure we show the correct shuffle/repeat icons
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		} 
		
		@Override 
		public void onServiceDisconnected(ComponentName className) { 
			serviceBound = false;
		} 
	};
	
	/**
	 * Handles the cache binding: it points the service at its working cache file and starts
	 * loading this activity's own cache file.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() { 
		@Override 
		public void onServiceConnected(ComponentName className, IBinder binder) { 
			// Unlike the player connection, this result is used without a null check on the very
			// next line.
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_ea79d679be_cache.dat");
		} 
		
		@Override 
		public void onServiceDisconnected(ComponentName className) { 
			cacheBound = false;
			// trackInfoLoader is only cleared on a lost cache connection.
			trackInfoLoader = null;
		} 
	};

	private static String getEventName() {
		// Lower-cases the literal and appends the suffix, giving "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: the controls are inflated and wired up, saved state is restored, the
		// autoplay request is read, and only then is the playlist loaded or built, since
		// setupAdapter consumes the autoplay fields.
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1592590857_ea79d679be_activity_title);
		// create layout
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The stub exists only on the first inflation; NO_ID leaves the inflated root with the id
		// from its own layout, and if inflation returns nothing the stub is hidden.
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}
		// The null checks let these fields survive from an earlier lookup; otherwise they are
		// found in the newly inflated controls.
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
		// The list view is used without a null check here and in several later methods, so the
		// layout must provide R.id.recycler.
		recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);				
		// Becomes true when a track info fetch was interrupted by recreation; it forces the saved
		// playlist to be accepted at any age below.
		boolean showingPendingItem = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			// if we have a pending item, assign it and continue
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				showingPendingItem = true;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Restores the title text shown before recreation without waiting for the service
				// to rebind.
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} 
		boolean fromNotify = false;
		// see if we should automatically start playback
		Intent intent = getIntent();
		if (intent != null) {
			// Reading the index only when savedInstanceState is null keeps a rotation from
			// starting the requested track a second time.
			autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotify = intent.getBooleanExtra("fromNotification", false);
		}
		// Autoplay applies only to a fresh launch; opening from the notification or recreating
		// after rotation leaves current playback alone.
		if (savedInstanceState == null && !fromNotify) {
			autoPlay = true;
		}
		// While the manager service is already loading or expanding, no new request is sent; its
		// broadcast will deliver the playlist to PlaylistManagerReceiver.
		if (Audioplayer_1592590857_ea79d679be_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				// ensure playlistExpandable is initialized properly when returning to activity
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_ea79d679be_track_types, R.array.Audioplayer_1592590857_ea79d679be_track_files);
				needsRefresh = playlistExpandable;
			}
			// Only an expansion shows the spinner; a plain load finishes without one.
			if (Audioplayer_1592590857_ea79d679be_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		} else { // not loading or expanding so we must either load or build the playlist
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_ea79d679be_track_types, R.array.Audioplayer_1592590857_ea79d679be_track_files);
			if (playlistExpandable) {
				needsRefresh = true;
				// maximum age of the saved playlist
				schedulePlaylistLoad(!showingTrackInfo && !showingPendingItem ? 86400000L : 0L);
			} else {
				// For a non-expandable playlist the tracks come straight from the files, titles,
				// descriptions and types arrays, with shuffle and repeat taken from the stored
				// preferences.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Audioplayer_1592590857_ea79d679be/playlist_79";
				expander = expander.addTracks(this, R.array.Audioplayer_1592590857_ea79d679be_track_files, R.array.Audioplayer_1592590857_ea79d679be_track_titles, R.array.Audioplayer_1592590857_ea79d679be_track_descriptions, R.array.Audioplayer_1592590857_ea79d679be_track_types);
				expander.loadMode = LoadMode.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = getRepeatMode();
				expander.creatorId = getClass().getName();
				playlist = expander.build();
				// setupAdapter also runs any pending autoplay, but only if the service is already
				// bound; otherwise onServiceConnected handles it.
				setupAdapter();
			}
		}					
		// Routes the hardware volume keys to the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// Only the rotation is recorded; the display itself is not kept.
		WindowManager windowMgr = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowMgr.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
		
		// use the toolbar text color until a swatch is available
		applyColors(0xffffffff);
	}
	
	/**
	 * Derives two tints, accentColor for the play, pause, previous and next buttons and the title
	 * and time labels, and indicatorColor for the shuffle and repeat buttons. Example: with a
	 * swatch of 0xFF3366CC, accentColor takes that value and indicatorColor becomes the theme's
	 * secondary colour for it.
	 */
	private void applyColors(int accentClr) {		
		if (accentClr == 0xffffffff) { // signal we do not have a swatch and should use toolbar text color		
			int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				Context toolbarStyle = ThemeUtils.getThemedContext(this, toolbarTheme);
				accentColor = ThemeUtils.getPrimaryColor(toolbarStyle);
			}
		} else { // we have a swatch so use it
			accentColor = accentClr;
		}
		// When no toolbar theme is found, the indicator buttons fall back to the accent colour.
		indicatorColor = accentColor;
		int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			Context toolbarStyle = ThemeUtils.getThemedContext(this, toolbarTheme);
			indicatorColor = ThemeUtils.getSecondaryColor(toolbarStyle, accentColor);
		}
		ImageView playButton = (ImageView)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}		
		TextView titleView = ((TextView)findViewById(R.id.track_title));
		if (titleView != null) {
			titleView.setTextColor(accentColor);
		}
		TextView currentTimeView = ((TextView)findViewById(R.id.time_current));
		if (currentTimeView != null) {
			currentTimeView.setTextColor(accentColor);
		}	
		ImageView prevButton = (ImageView)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextButton = (ImageView)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}	
		ImageView shuffleButton = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatButton = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		}
		TextView totalTimeView = ((TextView)findViewById(R.id.time_total));
		if (totalTimeView != null) {
			totalTimeView.setTextColor(accentColor);
		}	
	}
		
	@Override
	protected void onToolbarSwatchReady(int toolbarClr, int accentClr) {
		if (toolbarClr != 0xffffffff) {
			toolbarColor = toolbarClr;
			LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarColor);
			}
		}
		applyColors(accentClr);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
        // Both flags are checked so that a bind already in flight from playTrack or an earlier
        // onStart is not repeated.
        if (!serviceBound && !bindPending) {
    		bindPending = true;  	
			Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
			// Player type 0 is the same value that the play button and the download-and-play
			// intents send.
			intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
	        bindService(intent, playerConnection, Context.BIND_AUTO_CREATE); 
	    }
		if (!cacheBound) {
			// The binding result is stored at once, so a failed bind leaves cacheBound false and
			// the next onStart tries again.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// create the audio broadcast receiver and register it to our broadcast manager
		if (audioReceiver == null) {
			// Every player broadcast this activity reacts to goes to one receiver, which first
			// filters out updates for other playlists.
			IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");      
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");         
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");  
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");           
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");          
			filter.addCategory(Intent.CATEGORY_DEFAULT);  
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");	
			filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");				
			filter.addCategory(Intent.CATEGORY_DEFAULT);  
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		// create the playlist manager broadcast receiver and register to listen
        if (playlistReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ea79d679be.PlaylistManager.broadcast.PLAYLIST_LOADED");        
    		filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ea79d679be.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");            
    		filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ea79d679be.PlaylistManager.broadcast.PLAYLIST_SAVED"); 
    		filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ea79d679be.PlaylistManager.broadcast.PLAYLIST_EXPANDED");	
    		filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ea79d679be.PlaylistManager.broadcast.ERROR"); 	
    		filter.addCategory(Intent.CATEGORY_DEFAULT);  	
    		playlistReceiver = new PlaylistManagerReceiver();
    		if (playlistReceiver != null) {
    			broadcastManager.registerReceiver(playlistReceiver, filter);
    		}
        }
        // make sure ui is properly updated
		refreshPlayerUi();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_ea79d679be_PlaylistManager.readStatus(this);
	        if (status == PlaylistStatus.EXPANDED) {
	        	startPlaylistExpand();
	        } else if (status == PlaylistStatus.SAVED) {
	        	schedulePlaylistLoad(86400000L);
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
		saveScrollPosition();	
		retaining = false;
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Audioplayer_1592590857_ea79d679be_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null; // make safe for gc
		}
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			audioCacheService = null;
		}
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistReceiver != null) {
        	broadcastManager.unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
        }
		// Clearing titleView makes the next refreshPlayerUi re-read the now playing text, because
		// its title refresh is triggered by a null titleView.
		titleView = null;
		seekBar = null;
		stopRefreshAnimation();	
	}
	
	@Override
	public void onDestroy() {
		// Any running info fetch is cancelled so its callback does not post dialog work for a
		// destroyed activity.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Sets the flag before delegating; the superclass supplies the retained object.
		retaining = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
		
	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		if (pendingItem != null) {
			savedState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedState.putString("LastBad7Html", lastHtml);
		savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll position is read only while it is showing and its view exists;
		// otherwise the last stored offset is kept.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedState.putString("TrackInfoTitle", trackTitle);
		savedState.putString("TrackInfoAlbum", trackAlbum);
		savedState.putString("TrackInfoArtist", trackArtist);
		savedState.putString("TrackInfoYear", trackYear);
		savedState.putString("TrackInfoShoutcast", trackShoutcast);
		savedState.putString("TrackInfoDescription", trackDescription);
		savedState.putBoolean("StartProgressWhenActionReady", refreshPending);
		savedState.putBoolean("NeedRefreshAction", needsRefresh);
		savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {	
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * Registers a skeleton playlist carrying only the id, load mode, modes and creator with the
	 * manager, then asks the manager service to fill it from the resource arrays and save it as
	 * JSON. The result comes back as a PLAYLIST_EXPANDED broadcast.
	 */
	private void startPlaylistExpand() {
		Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ea79d679be.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1592590857_ea79d679be_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Audioplayer_1592590857_ea79d679be/playlist_79";
		expander.loadMode = LoadMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.creatorId = getClass().getName();
		// The skeleton is handed over before startService so the service finds it when it handles
		// the EXPAND intent.
		Audioplayer_1592590857_ea79d679be_PlaylistManager.setCurrentPlaylist(expander.build());
		// These resource ids must match the arrays used by isExpandable and addTracks in
		// onCreate.
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_ea79d679be_track_files);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_ea79d679be_track_titles);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_ea79d679be_track_descriptions);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_ea79d679be_track_types);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_ea79d679be_playlist.json");
        // With this flag the manager saves after expanding, which is why the PLAYLIST_EXPANDED
        // handler does not call savePlaylist itself.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
		// If the menu is not built yet, the spinner request is kept in refreshPending.
		startRefreshAnimation();
	}
	
	/**
	 * The first call creates the adapter and later calls swap its playlist, so the same adapter
	 * instance is kept. It then restores the scroll position and, if the service is bound,
	 * consumes one pending autoplay request, the specific index taking priority over autoPlay.
	 */
	private void setupAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_ea79d679be));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			} 
		}
		restoreScrollPosition();
		if (playlist != null && audioService != null) {
			// Example: a launch with AutoPlayTrack 3 while the service is stopped starts track 3,
			// and autoPlayIndex and autoPlay both become cleared.
			if (autoPlayIndex >= 0) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			    // && binds tighter than ||, so this reads as stopped, or (paused and a different
			    // playlist).
			    if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist) { 
			        playTrack(autoPlayIndex);	
			    }
			    autoPlayIndex = -1;
			} else if (!autoPlay) { // do nothing
				return;
			} else { // autoPlay
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			    if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist) {
					playTrack(0);
			    }
			}
			autoPlay = false; // we handled autoPlay request
		}
	}
	
	@Override
	public final void onItemClick(int index) {	
		if (index < 0) {
			return;
		}
		playTrack(index);
		getEventName();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_ea79d679be"); // event
	}
	
	/**
	 * The playlist index is moved even when nothing is played; playback needs both an adapter item
	 * at that index and a bound service.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item is looked up through the adapter, so the index must be a position in the
		// adapter's current playlist.
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = adapter.getItem(index);
		}
		if (item != null) {
			if (audioService != null) {
				// The service is given this activity's playlist on every play, which takes it away
				// from any other activity's list.
				audioService.setPlaylist(playlist);
				audioService.startPosition = 0;
				audioService.setKeepPosition(false);
				// The action string and target class both come from the service, so the intent
				// matches whichever service class is bound.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
				startService(intent);
				titleView = null; // force it to be recreated when service is re-bound
				// When a play starts before the binding completes, this binds with the play
				// intent; otherwise the controls are refreshed straight away.
				if (!serviceBound) {	        	
					bindPending = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE); 
				} else {
					refreshPlayerUi();
				}
			}
		}
	}	
	
	/**
	 * Shuffle and repeat modes live in this named preferences file, separate from the
	 * activity-private preferences used for the scroll position.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", MODE_PRIVATE);
	}
	
	/**
	 * The order is: service, local playlist, indicator, then storage. The indicator is updated
	 * even when neither playlist exists, so the choice is visible and persisted for the next
	 * launch.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// make changes to the service
		if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
		} 
		// make changes to our playlist
		if (playlist != null) {
        	playlist.repeatMode = repeatMode;
		}
		// always change indicator
		updateRepeatIndicator(repeatMode);		
		// persist the changes
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
	        if (editor != null) {
	        	editor.putString("REPEAT_MODE", repeatMode.name());
	        	// commit writes synchronously, so the stored mode is already in place when
	        	// getRepeatMode next reads it.
	        	editor.commit();
	        }
        }
		// notify the user
		if (message != null && message.length() > 0) {
			showToast(message);
		}
    }
	
	/**
	 * With SHUFFLE the local playlist is reshuffled. The service playlist is reshuffled too,
	 * unless it already has the local one's order. The mode is
	 * persisted under "PLAYLIST_MODE".
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String message) {
		// The local shuffle happens first, so the service-side order comparison below sees the new
		// local order.
		Playlist servicePlaylist = null;
		// make changes to our playlist
		if (playlist != null) {
        	playlist.shuffleMode = shuffleMode;
        	if (shuffleMode == ShuffleMode.SHUFFLE) {
        		playlist.shuffle();
        	}
		}
		if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }		
		// make changes to service playlist
		if (servicePlaylist != null) {
        	servicePlaylist.shuffleMode = shuffleMode;
        	if (shuffleMode == ShuffleMode.SHUFFLE) {
        		// With no local playlist the service list is reshuffled unconditionally.
        		if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
        			servicePlaylist.shuffle();
        		}
        	}
		}
		// always update indicator
		updateShuffleIndicator(shuffleMode);
		// persist the changes
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
	        if (editor != null) {
	        	editor.putString("PLAYLIST_MODE", shuffleMode.name());
	        	editor.commit();
	        }
        }
		// notify the user
		if (message != null && message.length() > 0) {
			showToast(message);
		}
    }
	
	/**
	 * loadRepeatMode defaults a missing key to OFF, so the playlist and service fallbacks are
	 * reached only when getPrefs returns null.
	 */
	private RepeatMode getRepeatMode() {
		RepeatMode result = loadRepeatMode();
		if (result == null) {
			if (playlist != null) {
				result = playlist.repeatMode;
			} else if (audioService != null) {
            	result = audioService.getRepeatMode();
            } else {
            	result = RepeatMode.OFF;
            }
		}
		return result;
	}
	
	/**
	 * This mirrors getRepeatMode: a missing key reads as SEQUENTIAL, so the fallbacks matter only
	 * without a preferences object.
	 */
	private ShuffleMode getShuffleMode() {		
		ShuffleMode result = loadShuffleMode();
		if (result == null) {
			if (playlist != null) {
        		result = playlist.shuffleMode;
        	} else if (audioService != null) {
            	result = audioService.getShuffleMode();
            } else {
            	result = ShuffleMode.SEQUENTIAL;
            }
		}
		return result;
	}
	
	private RepeatMode loadRepeatMode() {		
		RepeatMode result = null;
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			String mode = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			// Enum.valueOf throws IllegalArgumentException if the stored string is not a
			// RepeatMode constant name, so stored values must stay in step with the enum.
			result = RepeatMode.valueOf(mode);
        }
		return result;
	}
	
	private ShuffleMode loadShuffleMode() {
		ShuffleMode result = null;
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			String mode = settings.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
			result = ShuffleMode.valueOf(mode);
        }
		return result;
	}
	
	/**
	 * Reads from the activity-private preferences; with no saved value it scrolls to row 0.
	 */
	private void restoreScrollPosition() {		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			int listIndex = settings.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
        }
	}
	
	/**
	 * Besides the first fully visible row, it stores the playlist's player state name and current
	 * index under "playerState" and "currentTrack".
	 */
	private void saveScrollPosition() {
		if (layoutManager != null) {
			// NO_POSITION, meaning no fully visible row (for example an empty list), is stored as
			// 0.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION) {
				listIndex = 0;
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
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
		
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {    
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuVisible) {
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
		// create the refresh button on demand
		if (needsRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is started now that refreshItem has been
			// found.
			if (refreshPending) {
				startRefreshAnimation();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		// This calls the superclass overload that takes the inflater and a flag, not the standard
		// single-argument method.
		return super.onCreateOptionsMenu(inflater, menu, true);
	} 
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {      
		// set the currently selected shuffle mode
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu submenu = shuffleItem.getSubMenu();
			if (submenu != null) {
				// Any mode other than SEQUENTIAL checks the "on" item.
				MenuItem modeItem = submenu.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		// set the currently selected repeat mode
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu submenu = repeatItem.getSubMenu();
			if (submenu != null) {
				MenuItem modeItem = null;
				switch (getRepeatMode()) {
					case ONE_TRACK:
						modeItem = submenu.findItem(R.id.repeat_mode_single);
						break;
					case ALL_TRACKS:
						modeItem = submenu.findItem(R.id.repeat_mode_all);
						break;
					case OFF:
					default:
						modeItem = submenu.findItem(R.id.repeat_mode_off);
						break;
				}
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {   
    	switch (item.getItemId()) {	 
    	// The shuffle cases break instead of returning, so after the mode is set the item still
    	// reaches super.onOptionsItemSelected.
    	case R.id.shuffle_mode_on:
    		setShuffleMode(ShuffleMode.SHUFFLE, null);
    		break;
    	case R.id.shuffle_mode_off:
    		setShuffleMode(ShuffleMode.SEQUENTIAL, null);
    		break;
    	case R.id.repeat_mode_single:
    		// Repeat items act only when a playlist exists; without one they fall through to the
    		// superclass.
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ONE_TRACK, null);
    			return true;
    		}
    		break;
    	case R.id.repeat_mode_all:
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
    			return true;
    		}
    		break;
    	case R.id.repeat_mode_off:
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.OFF, null);
    			return true;
    		}
    		break;
    	case R.id.goto_current_track:
    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    		return true;
    	// The text comes from the service when it has a track, using the now playing text plus the
    	// stream uri for streams. Otherwise it comes from the local current item through
    	// buildListeningText, and last from the app label for sourceId.
    	case R.id.share: {
    		String text = "";
    		if (audioService != null && audioService.hasTrack()) {
    			String trackInfo = audioService.getNowPlayingText();
    			// The no_track placeholder is not shared as if it were a track name.
    			if (trackInfo != null && trackInfo.length() > 0 && !trackInfo.equals(getString(R.string.no_track))) {
    				text = getString(R.string.listening_to, trackInfo);	
    			}
    			AudioItem audioItem = audioService.getCurrentItem();
    			if (audioItem != null && audioItem.isStream()) {
    				if (text.length() > 0) {
    					text = text + " ";
    				}
    				text = text + audioItem.uri;
    			}
    		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    			text = buildListeningText(playlist.getCurrentItem());
    		}
			if (text.length() == 0) {
				text = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
			}
    		Intent intent = new Intent(Intent.ACTION_SEND);
    		intent.setType("text/plain");
    		intent.putExtra(Intent.EXTRA_TEXT, text);
    		startActivity(intent);
    		return true;
    	}
    	case R.id.stop: 
    		if (audioService != null) {
    			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    			startService(intent);
		    }
    		return true;
    	case R.id.refresh:
    		// The scroll position is saved before expanding, because setupAdapter restores it once
    		// the new list arrives.
    		saveScrollPosition();
    		startPlaylistExpand();	
    		getEventName();
    		getActivityTitleForAnalytics();
    		Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_ea79d679be"); // event
    		return true;
    	}
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * True only with a bound service and a local playlist that isSamePlaylist reports as the
	 * service's list.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, int pos) {
		if (playlist != null && playlist.isValidIndex(pos)) {
			AudioItem audioItem = playlist.getItem(pos);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.title);
				menu.add(6, pos, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone is offered only when isCellularAvailable reports a phone radio.
			if (ringtoneEnabled && isCellularAvailable()) {
				menu.add(1, pos, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, pos, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, pos, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, pos, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId != -1) {
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1: // Ringtone menu
				if (ringtoneEnabled) {
		        	// There are two permission stages: the system write-settings grant is checked
		        	// first, and setSoundWithPermission then checks storage access.
		        	if (!canWriteSettings()) {
		        		requestWriteSettingsPermission(1, itemId);
		        	} else {
		        		setSoundWithPermission(1, itemId);
		        	}
				}
				break;
			case 2: // Notification sound menu
				if (notificationEnabled) {
		        	if (!canWriteSettings()) {
		        		requestWriteSettingsPermission(2, itemId);
		        	} else {
		        		setSoundWithPermission(2, itemId);
		        	}
				}
				break;
			case 3: // Alarm sound menu
				if (alarmEnabled) {
		        	if (!canWriteSettings()) {
		        		requestWriteSettingsPermission(3, itemId);
		        	} else {
		        		setSoundWithPermission(3, itemId);
		        	}
				}
				break;
			case 4: // Share menu
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
			    		AudioItem audioItem = playlist.getItem(itemId);
			    		if (audioItem != null) {
		    				String text = buildListeningText(audioItem);
		    				if (text.length() == 0) {
		    					text = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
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
			case 6: // Track info menu
				if (playlist != null) {
		    		AudioItem audioItem = playlist.getItem(itemId);
		    		if (audioItem != null) {			    		
		    			// Only the pending item is set here; onPrepareDialog for id 3 starts the
		    			// fetch, so the item must be set before showDialog.
		    			pendingItem = audioItem;
		    			showDialog(3);	    				    			
		    		}
				}
				break;
			case 11: // Download and Play menu
				if (playlist != null) {
		    		AudioItem audioItem = playlist.getItem(itemId);
		    		// Live items and items that are not downloadable are skipped. The cache
		    		// service receives a PendingIntent that plays this track from this playlist
		    		// when the download finishes, with a nested PendingIntent that reloads the
		    		// playlist JSON first.
		    		if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
		    			// The two PendingIntents use distinct request codes from
		    			// RequestCodes.next(), so the system does not treat them as one and
		    			// replace the other.
		    			int requestCode = RequestCodes.next();
		    			Playlist list = playlist;
		    			String title = audioItem.title;	
		    			Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, Audioplayer_1592590857_ea79d679be.this, AudioService.class);
		        		playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", itemId); 
		        		playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
		        		if (list != null) {
		        			playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", list.id);
		        		}
		        		playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_ea79d679be_PlaylistManager.getActionPrefix());
		        		if (title != null && !title.isEmpty()) {
		        			playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);	
		        		}	
		        		Intent loadIntent = Audioplayer_1592590857_ea79d679be_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_ea79d679be_playlist.json");
		        		playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
		        		PendingIntent callbackIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
		        		if (callbackIntent != null) {
		        			// When the cache service is not bound, the download is requested
		        			// through startService with the same autoplay callback.
		        			if (audioCacheService != null) {
				    			audioCacheService.enqueueDownload(audioItem.uri, false, true, callbackIntent);
				    		} else {
				    			Intent downloadIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    			downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
				    			downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
				    			downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", callbackIntent);
				    			startService(downloadIntent);
				    		}
		        			getEventName();
		        			getActivityTitleForAnalytics();
		        			Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_ea79d679be"); // event
		        		} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
		    		}
				}	
				break;	
			case 12: // Download menu
				if (playlist != null) {
		    		AudioItem audioItem = playlist.getItem(itemId);
		    		if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
		    			// A plain download has no autoplay; the unbound path sends AUTOPLAY false.
		    			if (audioCacheService != null) {
		    				audioCacheService.download(audioItem.uri);
			    		} else {
			    			Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
							startService(intent);
			    		}
		    		}
				}
				break;
			case 13: // Cancel download menu
				// Cancelling needs the bound service; there is no startService fallback for it.
				if (playlist != null && audioCacheService != null) {
		    		AudioItem audioItem = playlist.getItem(itemId);
		    		if (audioItem != null) {
		    			audioCacheService.cancelDownload(audioItem.uri);	 
		    		}
				}
				break;
			case 14: // Play menu
				playTrack(itemId);	
				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_ea79d679be"); // event
				break;
			case 15: // Play menu
				playTrack(itemId);	
				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_ea79d679be"); // event
				break;
			case 16: // Pause menu
				// Pause and stop are sent only when the service holds this playlist and the index
				// is valid, so a row menu cannot stop another list's playback.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
					if (playlist.isValidIndex(itemId)) {
						audioService.startPosition = 0;
						audioService.setKeepPosition(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		    			startService(intent);
					}
				}
				break;
			case 17: // Stop menu
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
					if (playlist.isValidIndex(itemId)) {
						audioService.startPosition = 0;
						audioService.setKeepPosition(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    			startService(intent);
					}
				}
				break;
			case 18: // Replay from start menu
				// When this list is on the service, the player is also seeked to 0; otherwise only
				// the cached progress is reset, and that needs the cache service.
				if (audioService != null && playlist != null) {
					boolean fromStart = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(itemId)) {
						audioService.startPosition = 0;
						audioService.setKeepPosition(false);
						// Seeks the current player to 0 when this list is already loaded; either
						// way the track's saved cache position is reset to 0.
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(itemId), 0);
						}
						fromStart = true;
					} else if (audioCacheService != null) {
		    			audioCacheService.setProgress(playlist.getUri(itemId), 0);
		    			fromStart = true;
		    		} 
					// The rows are redrawn so a progress shown for the row drops back to the
					// start.
					if (fromStart) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // Delete download menu
				if (playlist != null) {
		    		AudioItem audioItem = playlist.getItem(itemId);
		    		if (audioItem != null) {
		    			if (audioCacheService != null) {
		    				audioCacheService.deleteCached(audioItem.uri);	
			    		} else {
			    			Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
							startService(intent);	
			    		}
		    		}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Stores the request, then checks storage access. Without it, the request code passed is the
	 * menu group (1 to 3), which onRequestPermissionsResult maps back to a sound type; with it,
	 * the sound is set at once and the pending fields are cleared.
	 */
	private void setSoundWithPermission(int type, int index) {
    	pendingRequestType = type;
    	pendingItemId = index;
    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
    		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    			showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
        			@Override
        			public final void onClick(DialogInterface dialog, int which) {
        				switch (which) {
        				case DialogInterface.BUTTON_POSITIVE:
        					// The stored type doubles as the request code, so the result handler
        					// can pick the sound type.
        					ActivityCompat.requestPermissions(Audioplayer_1592590857_ea79d679be.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
        					break;
        				case DialogInterface.BUTTON_NEGATIVE:
        				default:
        					pendingRequestType = -1;
        					pendingItemId = -1;
        					break;
        				}
        			}
        		}, new DialogInterface.OnCancelListener() {
        			@Override
        			public void onCancel(DialogInterface dialog) {
        				pendingRequestType = -1;
    					pendingItemId = -1;
        			}
        		});
    		} else {
    			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
    		}
    	} else {
    		switch (type) {
    		case 1:
    			setSystemSound(index, RingtoneManager.TYPE_RINGTONE);
    			break;
    		case 2:
    			setSystemSound(index, RingtoneManager.TYPE_NOTIFICATION);
    			break;
    		case 3:
    			setSystemSound(index, RingtoneManager.TYPE_ALARM);
    			break;
    		}
    		pendingRequestType = -1;
			pendingItemId = -1;
    	}
    }
	
	/**
	 * The same listener serves both buttons and tells them apart by its which argument, and
	 * dismissing the dialog goes through the cancel listener.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener onYesNo, DialogInterface.OnCancelListener onCancel) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, onYesNo)
				.setNegativeButton(android.R.string.cancel, onYesNo)
				.setOnCancelListener(onCancel)
				.create()
				.show();
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
        case 1: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	setSystemSound(pendingItemId, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        }
        case 2: {
        	// If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	setSystemSound(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        }
        case 3: {
        	// If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	setSystemSound(pendingItemId, RingtoneManager.TYPE_ALARM);
            }
            break;
        }
        default: {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        }
        pendingRequestType = -1;
		pendingItemId = -1;
    }
	
	/**
	 * Opens the system write-settings screen for this package with request code 50;
	 * onActivityResult re-checks canWrite and continues through setSoundWithPermission.
	 */
	private void requestWriteSettingsPermission(int type, int index) {
		pendingRequestType = type;
    	pendingItemId = index;
		showPermissionRationale(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:			        			
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
			        intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
					startActivityForResult(intent, 50);							
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					pendingRequestType = -1;
					pendingItemId = -1;
					break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRequestType = -1;
				pendingItemId = -1;
			}
		});
	}
	
	/**
	 * Before API 23 (M) there is no runtime write-settings grant, so the result stays true.
	 */
	private boolean canWriteSettings() {
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = Settings.System.canWrite(this);
		}
		return result;
	}
	
	/**
	 * Called from the task callbacks. The pending fields are cleared straight away, and the dialog
	 * work is posted to uiHandler, which was created on the thread that built the activity.
	 * Example: item "Radio One" with song "Track A" gives the title "Radio One", a blank line,
	 * then "Track A".
	 */
	private void onTrackInfoLoaded(final AudioItem item, final LoadResult result) {		
		pendingTask = null; // make sure we clear this task before returning
		pendingItem = null; // make sure we clear pending item before returning	
		if (uiHandler != null) {
			uiHandler.post(new Runnable() {
	   			@Override
	   			public final void run() {
	   				removeDialog(3);
	   				// LoadResult.empty() is compared by reference, so only that exact instance, as
	   				// passed by the error callbacks, takes the plain-title branch.
	   				if (result != null && result != LoadResult.empty()) {
		   				String newline = System.getProperty("line.separator");
	   					if (result.getSongTitle().length() > 0) {
	   						trackTitle = item.title + newline + newline + result.getSongTitle();
	   					} else {
	   						trackTitle = item.title;
	   					}
		   				// A non-zero status picks the online text, and four more lines follow for
		   				// current and unique listeners, peak listeners, maximum listeners and
		   				// bitrate.
		   				trackShoutcast = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline
		   						+ getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)) + newline
		   						+ getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)) + newline
		   						+ getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)) + newline
		   						+ getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
	 				} else {
	 					trackTitle = item.title;
	 					trackShoutcast = "";
					}
	 				// Artist, album and year are blanked, so onPrepareDialog hides those sections
	 				// for every fetched item.
	 				trackArtist = "";
	 				trackAlbum = "";
	 				trackYear = "";
	 				trackDescription = item.description;
	 				trackInfoScrollY = 0;
	 				showingTrackInfo = true;
					showDialog(2);
					isNewHtml(item.uri);
	   			}
	 		});
		}
	}
	
	/**
	 * True for a non-null value that differs from lastHtml; a null value always counts as not new.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 3: // loading track info
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));			
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog aborts the fetch and clears the item, so
					// onTrackInfoLoaded is not expected to follow.
					if (pendingTask != null) {
						pendingTask.cancel(true);
						pendingTask = null;
						pendingItem = null; // make sure we clear pending item associated with pendingTask
						removeDialog(3);	
					} 				
				}
			});
			break;
		case 2: // track info viewer
			LayoutInflater inflater = LayoutInflater.from(this);
	    	// The inflated view is kept in a field so onPrepareDialog can fill it and
	    	// onSaveInstanceState can read its scroll offset.
	    	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.audio_context_menu_track_info) 
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int id) {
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
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		TextView textView;
		if (id == 2) {
			if (!showingTrackInfo || trackInfoView == null) { // do not prepare if we have no view to prepare!
				return;
			}
			textView = (TextView)trackInfoView.findViewById(R.id.title_text);
			if (textView != null) {
				if (trackTitle != null && trackTitle.length() > 0) {
					textView.setText(trackTitle);
				} else {
					textView.setText(getString(R.string.track_has_no_title));
				}
			}
			View heading = trackInfoView.findViewById(R.id.artist_heading);
			View line = trackInfoView.findViewById(R.id.artist_line);
			textView = (TextView)trackInfoView.findViewById(R.id.artist_text);	
			if (trackArtist != null && trackArtist.length() > 0) {
				if (heading != null) heading.setVisibility(View.VISIBLE);
				if (line != null) line.setVisibility(View.VISIBLE);
				if (textView != null) {
					textView.setText(trackArtist);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) heading.setVisibility(View.GONE);
				if (line != null) line.setVisibility(View.GONE);
				if (textView != null) {
					textView.setVisibility(View.GONE);
				} 
			}
			heading = trackInfoView.findViewById(R.id.album_heading);
			line = trackInfoView.findViewById(R.id.album_line);
			textView = (TextView)trackInfoView.findViewById(R.id.album_text);
			if (trackAlbum != null && trackAlbum.length() > 0) {
				if (heading != null) heading.setVisibility(View.VISIBLE);
				if (line != null) line.setVisibility(View.VISIBLE);
				if (textView != null) {
					textView.setText(trackAlbum);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) heading.setVisibility(View.GONE);
				if (line != null) line.setVisibility(View.GONE);
				if (textView != null) {
					textView.setVisibility(View.GONE);
				} 
			}
			heading = trackInfoView.findViewById(R.id.year_heading);
			line = trackInfoView.findViewById(R.id.year_line);
			textView = (TextView)trackInfoView.findViewById(R.id.year_text);
			if (trackYear != null && trackYear.length() > 0) {
				if (heading != null) heading.setVisibility(View.VISIBLE);
				if (line != null) line.setVisibility(View.VISIBLE);
				if (textView != null) {
					textView.setText(trackYear);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) heading.setVisibility(View.GONE);
				if (line != null) line.setVisibility(View.GONE);
				if (textView != null) {
					textView.setVisibility(View.GONE);
				} 
			}
			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
			line = trackInfoView.findViewById(R.id.shoutcast_line);
			textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackShoutcast != null && trackShoutcast.length() > 0) {
				if (heading != null) heading.setVisibility(View.VISIBLE);
				if (line != null) line.setVisibility(View.VISIBLE);
				if (textView != null) {
					textView.setText(trackShoutcast);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) heading.setVisibility(View.GONE);
				if (line != null) line.setVisibility(View.GONE);
				if (textView != null) {
					textView.setVisibility(View.GONE);
				} 
			}
			heading = trackInfoView.findViewById(R.id.description_heading);
			line = trackInfoView.findViewById(R.id.description_line);
			textView = (TextView)trackInfoView.findViewById(R.id.description_text);
			if (trackDescription != null && trackDescription.length() > 0) {
				if (heading != null) heading.setVisibility(View.VISIBLE);
				if (line != null) line.setVisibility(View.VISIBLE);
				if (textView != null) {
					textView.setText(trackDescription);
					textView.setVisibility(View.VISIBLE);
					final ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (scroll != null) {
						// The scroll is posted so it runs after the dialog's layout, when the
						// content height is known.
						scroll.post(new Runnable() { 
				            @Override
				            public void run() { 
				                scroll.scrollTo(0, trackInfoScrollY);     
				            } 
				        });
					}
				} 
			} else {
				if (heading != null) heading.setVisibility(View.GONE);
				if (line != null) line.setVisibility(View.GONE);
				if (textView != null) {
					textView.setVisibility(View.GONE);
				} 
			}
		} else if (id == 3) {
			// The removal is posted rather than done inline, so it runs after the current show
			// call has returned.
			if (pendingItem == null) { // no item so don't do anything more
				if (uiHandler != null) {
					uiHandler.post(new Runnable() {
		    			@Override
		    			public final void run() {
		    				removeDialog(3);	
		    			}
		    		});
				}
				return;
			}
			final AudioItem item = pendingItem;
			if (item.type.isLive()) {
				// A live item is fetched only when its uri differs from lastHtml; otherwise the
				// dialog opens at once with just the item's title and description.
				if (isNewHtml(item.uri)) {
					pendingItem = item;
					StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
						public final void onStarted() {
						}
						@Override
						public final void onResult(final LoadResult result) { 
							onTrackInfoLoaded(item, result);
						}
						@Override
						public final void onError(final String error, final int code) {
							onTrackInfoLoaded(item, LoadResult.empty());
						}
					};
					pendingTask = new StreamInfoTask2(callback);
					((StreamInfoTask2)pendingTask).execute(item.uri);
				} else {
					onTrackInfoLoaded(item, LoadResult.empty());
				}
			} else {
				pendingItem = item;
				StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
					public final void onStarted() {
					}
					@Override
					public final void onResult(final LoadResult result) { 
						onTrackInfoLoaded(item, result);
					}
					@Override
					public final void onError(final String error, final int code) {
						onTrackInfoLoaded(item, LoadResult.empty());
					}
				};
				// Asset paths are resolved under the playlist folder. Example: folder "audio" and
				// uri "intro.mp3" open "audio/intro.mp3".
				if (item.isAsset()) {
					pendingTask = new AssetInfoTask(callback);
					try {
						String fileUri = item.uri;
						String folderPath = playlist != null ? playlist.folder : null;
						if (folderPath != null && !"".equals(folderPath)) {
							fileUri = folderPath + "/" + fileUri;
						}
						AssetFileDescriptor afd = getAssets().openFd(fileUri);
						((AssetInfoTask)pendingTask).execute(afd);
					} catch (IOException e) {
						// On a failed open the pending state is cleared and the progress dialog
						// removed, so no info dialog is shown.
						e.printStackTrace();
						pendingTask = null; // make sure we clear this task before returning
						pendingItem = null; // make sure we clear pending item before returning
						if (uiHandler != null) {
							uiHandler.post(new Runnable() {
				    			@Override
				    			public final void run() {
				    				removeDialog(3);
				    			}
				    		});
						}
						return;
					}
				} else {
					// Items that are neither live nor assets are read by StreamInfoTask from their
					// uri.
					pendingTask = new StreamInfoTask(callback);
					((StreamInfoTask)pendingTask).execute(item.uri);
				}
			}
		}
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 50: // write settings request
			// Returning from the settings screen resumes the stored request only if the grant now
			// exists and both pending fields are set.
			if (canWriteSettings()) {
				if (pendingRequestType != -1 && pendingItemId != -1) {
					setSoundWithPermission(pendingRequestType, pendingItemId);
				}
			} else {
				pendingRequestType = -1;
				pendingItemId = -1;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private boolean isCellularAvailable() {
		// make sure we don't allow ringtone for wifi players	
		TelephonyManager telephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);               
		// A missing TelephonyManager counts as available; only a device that reports
		// PHONE_TYPE_NONE is excluded.
		return telephonyMgr == null || telephonyMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Checks run in order: mounted external storage, a playlist, a valid item, not live, and, for
	 * ringtones only, a phone radio. Only then does SetRingtoneService get the item, the playlist
	 * folder and the type.
	 */
	private void setSystemSound(int index, int type) {
		if (isExternalStorageMounted()) { // else unable to save anything
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (audioItem != null) {	
					if (audioItem.type.isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!isCellularAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {					
						Intent intent = new Intent(this, SetRingtoneService.class);
				   		intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", audioItem);
				   		intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);	  		
				   		intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);	
				   		startService(intent);
					}
				} else {
			    	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			    }
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
    }
		
	/**
	 * Only the three RingtoneManager types used in this class are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}
	
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Builds "title (album, artist, year)", leaving out empty parts, and appends the uri for
	 * streams. Example: title "Song", album "LP", year "1999" gives "Song (LP, 1999)". With no
	 * title the uri alone is used, and the result is wrapped in the listening_to string.
	 */
	private String buildListeningText(AudioItem audioItem) {
		String trackInfo = "";
		if (audioItem != null && audioItem.title != null && audioItem.title.length() > 0) {
			boolean hasAlbum = audioItem.album != null && audioItem.album.length() > 0;
			boolean hasArtist = audioItem.artist != null && audioItem.artist.length() > 0;
			boolean hasYear = audioItem.year != null && audioItem.year.length() > 0;
			trackInfo = audioItem.title;
			if (hasAlbum || hasArtist || hasYear) {
				trackInfo += " (";
				if (hasAlbum) {
   					trackInfo += audioItem.album;
   					if (hasArtist) {
   						trackInfo += ", " + audioItem.artist;
   					}
   					if (hasYear) {
   						trackInfo += ", " + audioItem.year;
   					}
				} else if (hasArtist) {
   					trackInfo += audioItem.artist;
   					if (hasYear) {
   						trackInfo += ", " + audioItem.year;
   					}
   				} else if (hasYear) {
   					trackInfo += audioItem.year;
   				}
				trackInfo += ")";	
			}
			if (audioItem.isStream()) {
				if (trackInfo.length() > 0) {
	   				trackInfo += " ";
	   			}
				trackInfo += audioItem.uri;
			}
		} else if (audioItem != null && audioItem.uri != null && audioItem.uri.length() > 0) {
			trackInfo = audioItem.uri;
		}
		return getString(R.string.listening_to, trackInfo);
	}
    
    @Override
    public void onClick(View v) {
    	if (v != null) {
    		int id = v.getId();
    		if (id == R.id.play) {
    			if (audioService != null) {
    				Intent intent;
    				audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
    				intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// With no playlist the track index sent is 0.
					intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
					startService(intent);	
					getEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_ea79d679be"); // event
    			}
    		} else if (id == R.id.stop) {
    			if (audioService != null) {
    				Intent intent;
    				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);	
    			}
    		} else if (id == R.id.pause) {
    			if (audioService != null) {
    				Intent intent;
    				intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);	
    			}
    		} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent intent;
    				intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
    				playlist.previous();
        			// forward to current adapter
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} 
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
		        	Intent intent;
		        	intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
	        	} else if (playlist != null) {
	        		playlist.next(AdvanceReason.MANUAL);	
	        		// forward to current adapter
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} 
				}  else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) { // toggle the shuffle mode
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) { // toggle the repeat mode
				// Each tap moves repeat one step through OFF, ONE_TRACK, ALL_TRACKS and back to
				// OFF, with a toast naming the new mode.
				switch (getRepeatMode()) {
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					default:
						break;
				}
    		}
    	}
    }
    
    /**
     * Empty or null messages are ignored; otherwise the one shared toast gets the new text and is
     * shown again.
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
     * Without a menu item to expand, the request is remembered in refreshPending for
     * onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
    	if (refreshItem != null) {
    		MenuItemCompat.expandActionView(refreshItem);
        	refreshPending = false;
    	} else {
    		refreshPending = true;
    	}
    }
    
    private void stopRefreshAnimation() {
    	if (refreshItem != null) {
    		MenuItemCompat.collapseActionView(refreshItem);
    	}
    	refreshPending = false;
    }
    
    /**
     * The seek bar is looked up again on each call. It is enabled only while the service plays
     * this playlist, with its maximum set to the duration and its progress to the current
     * position. When the service is playing, a one-second poll is posted. Otherwise everything is
     * reset and the no_track title is shown.
     */
    private void refreshPlayerUi() {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
        	// seekbar could be enabled if all we are doing is changing activities without restart so check current track
        	if (audioService != null && isPlayingThisPlaylist()) {
	        	seekBar.setEnabled(true);
	        	if (audioService.hasTrack()) {
			     	seekBar.setMax(audioService.getDuration());	
			     	// The title is re-read from the service only when the view was dropped or the
			     	// shown text is missing or the placeholder, so an error message set earlier is
			     	// not overwritten.
			     	if ((titleView == null) || 
			     		(statusText == null) ||
			     		(statusText.equals(getString(R.string.no_track)))) {
			     		setTrackTitle(audioService.getNowPlayingText());
			     	}
					int curPosition = audioService.getPosition();
					if (curPosition != -1) {
						seekBar.setProgress(curPosition);
						setCurrentTime(TimeFormatter.format(curPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalDuration = audioService.getDuration();
					if (totalDuration != -1) {
						setTotalTime(TimeFormatter.format(totalDuration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
	        	} else {
			    	seekBar.setProgress(0);
	        	}
			    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		 
			        @Override
			        public void onStopTrackingTouch(SeekBar seekBar) {
			        }
		 
			        @Override
			        public void onStartTrackingTouch(SeekBar seekBar) {
			        }
		 
			        @Override
			        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
			           // Only touch changes seek, and only while this list is on the service; the
			           // time label follows the thumb in either case.
			           if (fromTouch && audioService != null) {
			        	   if (isPlayingThisPlaylist()) {        
			        		   audioService.seekTo(progress); 
			        	   }
			        	   setCurrentTime(TimeFormatter.format(progress));
			           }
			        }
			      });
			    setPlayPauseVisible(audioService.isPlaying());
        	} else {
        		seekBar.setEnabled(false);
        		seekBar.setProgress(0);
        		setPlayPauseVisible(false);
        		setCurrentTime("0:00");
        		setTotalTime("0:00");
        		setTrackTitle(getString(R.string.no_track));
        		resetBlink();
        		RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
        	}
        }
    }
    
    /**
     * Reschedules itself every 1000 ms while the service is playing and stops once it is not, so a
     * pause ends the polling.
     */
    private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			int currentPosition;
			if (audioService != null) {
				if (seekBar != null) {
					currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(currentPosition);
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
	 * Brings the cache service's per-item states into line with the files on disk and the current
	 * player state, then redraws the rows if anything changed. The activity field must be set
	 * before execute, because doInBackground dereferences it without a check.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
		Audioplayer_1592590857_ea79d679be activity;
		
		@Override
		protected final Object doInBackground(Object[] params) {	
			boolean changed = false;
			if (activity.playlist != null && activity.audioCacheService != null) {
				boolean cacheEnabled = CacheSettings.isEnabled();
				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean isServicePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					AudioItem currentItem = isServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int itemCount = activity.playlist.size();
					for (int index = 0; index < itemCount; ++index) {
						// The loop can be long for large playlists, so cancellation is checked
						// before each item.
						if (isCancelled()) { // we need to check this often as it may be slow
		    				break;
		    			}
						AudioItem audioItem = activity.playlist.getItem(index);
						if (audioItem != null) {
			    			String url = audioItem.uri;
			    			boolean isCurrentItem = audioItem.isSameTrack(currentItem);
			    			if (activity.audioCacheService.isInMap(url)) {
				    			CacheItem cacheItem = activity.audioCacheService.getItem(url);
				    			// A partial entry loses its flag when caching is disabled or its
				    			// file is missing.
				    			if (cacheItem.partial) {
				    				if (!(cacheEnabled && isCachedFile(activity, cacheItem.fileName))) {
				    					activity.audioCacheService.setFlag(url, false);
				    					changed = true;
				    				}
				    			} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
				    				if (cacheEnabled && isCachedFile(activity, cacheItem.fileName)) {
				    					activity.audioCacheService.setFlag(url, true);
				    				} else {
				    					activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
				    				}
				    				changed = true;
				    			}
				    			CacheItem.CacheState state = cacheItem.state;
				    			if (autoDownload && state == CacheItem.CacheState.QUEUED) {
				    				if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
				    					activity.audioCacheService.download(audioItem.uri);
				    				}
				    			} else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) { 
				    				if (!isServicePlaylist || !isCurrentItem) {
				    			    	activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
				    			    	changed = true;
				    				}
								}
			    			} 
			    			// The current track of this list is then marked STREAMING, PLAYING or
			    			// PAUSED from the live service state.
			    			if (isServicePlaylist && isCurrentItem) { // if we have a playing item
				    			if (activity.audioService.isPlaying()) {
				    				if (activity.audioService.isStreaming()) {
				    					activity.audioCacheService.setState(url, CacheItem.CacheState.STREAMING);
				    				} else {
				    					activity.audioCacheService.setState(url, CacheItem.CacheState.PLAYING);
				    				}
				    				changed = true;		    
				    			} else if (activity.audioService.isPaused()) {
				    				activity.audioCacheService.setState(url, CacheItem.CacheState.PAUSED);
				    				changed = true;	
				    			}
			    			} 
						}
		    		}
				} else {
					// Without a bound player only the file checks run, because current-track
					// states cannot be known.
					int itemCount = activity.playlist.size();
	    			for (int index = 0; index < itemCount; ++index) {
	    				if (isCancelled()) { // we need to check this often as it may be slow
	    					break;
	    				}
	    				AudioItem audioItem = activity.playlist.getItem(index);
	    				if (audioItem != null) {
		    				String url = audioItem.uri;
		    				if (activity.audioCacheService.isInMap(url)) {
		    					CacheItem cacheItem = activity.audioCacheService.getItem(url);
		    					if (cacheItem.partial) {
		    						if (!(cacheEnabled && isCachedFile(activity, cacheItem.fileName))) {
		    							activity.audioCacheService.setFlag(url, false);
		    							changed = true;
		    						}
		    					} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
		    						if (cacheEnabled && isCachedFile(activity, cacheItem.fileName)) {
		    							activity.audioCacheService.setFlag(url, true);
		    						} else {
			    						activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
		    						}
		    						changed = true;
		    					} 
		    				}
		    			}
	    			}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return Boolean.valueOf(changed);
		}
		
		@Override
		protected final void onCancelled() {
		}	
		
		@Override
		protected final void onPostExecute(Object changed) {
			// A cancelled task or an unchanged cache causes no redraw.
			if (!isCancelled() && (Boolean) changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
    
    /**
     * A null or empty file name counts as not cached; otherwise the name is resolved through the
     * cache service's getFilePath and checked on disk.
     */
    private static boolean isCachedFile(Audioplayer_1592590857_ea79d679be activity, String filePath) {
    	return activity.audioCacheService != null && filePath != null && filePath.length() > 0 && new File(activity.audioCacheService.getFilePath(filePath)).exists();
    }
    
    /**
     * Asks the manager service to load the saved JSON if it is no older than maxAgeMillis.
     * PlaylistManagerReceiver handles the replies, and a PLAYLIST_NOT_LOADED reply leads to
     * startPlaylistExpand.
     */
    private void schedulePlaylistLoad(long maxAgeMillis) {
    	Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ea79d679be.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_ea79d679be_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_ea79d679be_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * The playlist is handed over through the manager's static current-playlist slot before the
     * SAVE intent is started.
     */
    private void savePlaylist() {
    	Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ea79d679be.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_ea79d679be_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_ea79d679be_playlist.json");
        Audioplayer_1592590857_ea79d679be_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    // hands a freshly loaded playlist to the service, keeping the current track where possible
    private void replacePlaylistOnService(Playlist newPlaylist) {
    	// Callers assign newPlaylist to playlist first, so the identity check below compares the
    	// service's list with the new instance.
    	if (audioService != null && newPlaylist != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if (servicePlaylist != null) {
    			Playlist.isLoggingEnabled();
    			if (!servicePlaylist.isSameInstance(playlist)) {
    				// A service playing a different playlist is left untouched.
    				if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
    					return;
    				}
    				// The current track carries over to the new instance: the service index is
    				// used while it still points at the playing item. Otherwise the item is
    				// searched by indexOf, then by uri. Example: the playing item at index 2 moved
    				// to index 5 gives current 5.
    				int current = servicePlaylist.getCurrentIndex();
    				if (current == -1 || !AudioItem.areSame(servicePlaylist.getItem(current), audioService.getCurrentItem())) {
    					AudioItem currentItem = audioService.getCurrentItem();
    					if (currentItem != null) {
    						current = newPlaylist.indexOf(currentItem);
    						if (current == -1) {
    							current = newPlaylist.indexOfUri(currentItem.uri);
    						}
    					} else {
    						current = -1;
    					}
    				}
    				if (newPlaylist.isValidIndex(current)) {
    					newPlaylist.setCurrentIndex(current);
    				}
    			}
    			// The service's playback state is copied onto the new list before it replaces the
    			// old one on the service.
    			newPlaylist.playerState = audioService.getState();
    		}
    		audioService.setPlaylist(newPlaylist);
    		audioService.startPosition = 0;
    	}
    }
    
    private void setPlayPauseVisible(boolean isPlaying) {
    	// Example: a service playing another activity's playlist passes true but ends up false
    	// here, so this screen keeps showing play.
    	isPlaying = (isPlaying && isPlayingThisPlaylist());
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
     * For SHUFFLE only the tint changes to the accent colour, so the drawable already set is kept.
     */
    private void updateShuffleIndicator(ShuffleMode mode) {
    	ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE:
					shuffleIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
    }
    
    /**
     * ONE_TRACK switches to the repeat-one drawable; OFF and any other value use the plain
     * drawable with the indicator tint.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
    	ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary)); 
					repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
    }
    
    private void setTotalTime(String formattedTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}	
		if (totalTimeView != null) {
			totalTimeView.setText(formattedTime);
		}
	}
	
	private void setCurrentTime(String formattedTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(formattedTime);
		}
	}
	
	private void setTrackTitle(String trackTitle) {
		statusText = trackTitle; // need to save across configuration changes
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(trackTitle);
		}
	}
	
	/**
	 * Clears the seek bar progress and the time label, but not the total time.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Stops blinking only when the time label is cached, and leaves the label visible so a stop
	 * during the hidden phase does not leave it blank.
	 */
	private void resetBlink() {
		if (blinkScheduler != null && currentTimeView != null) {
			blinkScheduler.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each tick flips the current time label between visible and invisible; it is started on pause
	 * and stopped by resetBlink.
	 */
	private BlinkTimer blinkScheduler = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) { 
     			if (blinkOn) {
     				currentTimeView.setVisibility(View.VISIBLE);
     			} else {
     				currentTimeView.setVisibility(View.INVISIBLE);
     			}
     			blinkOn = !blinkOn;     			
     		}            
        }
    });
    
    /**
     * Registered in onStart for the player broadcasts. Updates are dropped unless the service
     * holds this activity's playlist, so another list's playback does not disturb these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {    	    	

        public AudioServiceReceiver() {
        }
        
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			
        	// ignore updates for other playlists
			if (!isPlayingThisPlaylist()) {
				return;
            }
			
        	if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
        		String playerStateStr = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
        		intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
        		// Enum.valueOf throws if the STATE extra is missing or is not a PlaybackState
        		// name, so the sender must always include a valid name.
        		PlaybackState playerState = PlaybackState.valueOf(playerStateStr);
     			switch(playerState) {
     			// Preparing already shows the pause button and resets progress before the track
     			// starts.
     			case Preparing:
     				if (audioService != null) {
     					setTrackTitle(audioService.getNowPlayingText());
     				}     				
     				setPlayPauseVisible(true);
     				resetBlink();
     				if (seekBar != null) {
     					seekBar.setProgress(0);
     				}
     		    	setCurrentTime("0:00");
     				break;
     			case Playing:
     				refreshPlayerUi();
     				setPlayPauseVisible(true);
     				resetBlink();
     				break;
     			case Paused:
     				setPlayPauseVisible(false);
     				if (blinkScheduler != null) {
     					blinkScheduler.start(); // don't reset time
     				}
     				break;
     			case Stopped:
     				// A stop resets the progress and clears the title to empty text, unless it is
     				// already the no_track placeholder.
     				resetSeekBar();
     		    	setPlayPauseVisible(false);
     		    	resetBlink();
     		    	if (statusText != null && !statusText.equals(getString(R.string.no_track)))  {
     		    		setTrackTitle("");
     		    	}
     				break;
     			default:
     				break;
     			}
     			// The rows are redrawn after every state change so the row for the current track
     			// can show the new state.
     			RecyclerView.Adapter adapter = recyclerView.getAdapter();
     			if (adapter != null) {
     				adapter.notifyDataSetChanged();
     			} 
     			
     		}  else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) { 
     			if (seekBar != null) {
            		int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
            		seekBar.setProgress(position);
            		setCurrentTime(TimeFormatter.format(position));
     			}
        	} else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) { 
        		String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
        		// Empty text becomes the no_track placeholder; while stopped, a real title already
        		// shown causes new text to be blanked.
        		if (text == null || text.length() == 0) {
     				text = getString(R.string.no_track);
     			} else {
     				if (audioService != null) {
	     				if (audioService.getState() == PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track)))  {
	     	    			text = "";
	     	    		} // else leave as-is
     				}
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
    
    public class AudioCacheServiceReceiver extends BroadcastReceiver {    	    	

        public AudioCacheServiceReceiver() {
        }
        
		@Override
		public void onReceive(Context ctx, Intent intent) {
		}
    }
    
    public class SetRingtoneReceiver extends BroadcastReceiver { 
      
        public SetRingtoneReceiver() {
        }
        
		@Override
		public void onReceive(Context ctx, Intent intent) {		
			String action = intent.getAction();
			if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	} else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
    
    /**
     * Handles the playlist manager replies: a load or expansion replaces the local playlist and
     * rebinds it to the adapter and service, a failed load triggers an expansion, and an expansion
     * error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {    	    	

        public PlaylistManagerReceiver() {
        }
        
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			
			if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ea79d679be.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {	
				// This is computed against the old playlist before it is replaced. A service with
				// no playlist also counts, so it receives the new list below.
				boolean isServicePlaylist = audioService != null && (audioService.getPlaylist() == null || (audioService.getPlaylist().isSamePlaylist(playlist)));
				RepeatMode repeatMode = getRepeatMode(); // allow changes to remain even if local to controls only
				ShuffleMode shuffleMode = getShuffleMode(); // save off old shuffle mode
				Playlist newPlaylist = Audioplayer_1592590857_ea79d679be_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode; 
					playlist.shuffleMode = shuffleMode;
					replacePlaylistOnService(playlist);
					setupAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// The loaded list is saved again after the local modes have been applied to
					// it.
					savePlaylist();
					if (isServicePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
					refreshPlayerUi();
	        		if (audioService != null && isPlayingThisPlaylist()) {
						if (audioService.getState() == PlaybackState.Paused) {
							if (blinkScheduler != null) {
								blinkScheduler.start();
							}
						} 
	        		}				
				}
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ea79d679be.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Falls back to expanding from the resource arrays when no usable saved playlist
				// was found.
				startPlaylistExpand();
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ea79d679be.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {	
				// The same replacement as a load, without savePlaylist because the expansion was
				// requested with save-after-expanding, and it ends by stopping the spinner.
				boolean isServicePlaylist = audioService != null && (audioService.getPlaylist() == null || (audioService.getPlaylist().isSamePlaylist(playlist)));
				RepeatMode repeatMode = getRepeatMode(); // allow changes to remain even if local to controls only
				ShuffleMode shuffleMode = getShuffleMode(); // save off old shuffle mode
				Playlist newPlaylist = Audioplayer_1592590857_ea79d679be_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode; 
					playlist.shuffleMode = shuffleMode;
					replacePlaylistOnService(playlist);
					setupAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if (isServicePlaylist) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
				}
				stopRefreshAnimation();
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ea79d679be.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ea79d679be.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The STATUS extra must be a PlaylistStatus name, or valueOf throws; only
					// ERROR_EXPANDING has a visible effect here.
					PlaylistStatus playlistLoadStatus = PlaylistStatus.valueOf(status);
					switch (playlistLoadStatus) {
					case ERROR_LOADING:
						break;
					case ERROR_EXPANDING:
						stopRefreshAnimation();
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
   
}
