/*
 * Runs an audio playlist screen: PlaylistAdapter shows the tracks, a bound AudioService plays them
 * when intents are sent to it, and a bound AudioCacheService handles downloads. The playlist is
 * built from resource arrays in onCreate or, when expandable, obtained from
 * Audioplayer_1592590857_8401ebc7e3_PlaylistManager through LOAD, EXPAND and SAVE intents whose
 * results come back as local broadcasts. onStart binds both services and registers three
 * receivers, and onStop saves, unbinds and unregisters. Autoplay flags set in onCreate are
 * consumed once, by whichever of onServiceConnected or setupPlaylistAdapter first sees both a
 * playlist and a service. Context menu actions set ringtones, share tracks, show track info and
 * manage downloads.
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
 * The activity is the click listener for every control button and is passed three times to
 * PlaylistAdapter in setupPlaylistAdapter, once as row click listener and once as context menu
 * listener, so row taps arrive in onItemClick and long presses in onCreateContextMenu.
 */
public class Audioplayer_1592590857_8401ebc7e3 extends AndromoActivity
		implements View.OnClickListener,
		PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	static private boolean firstLaunch = true;
	/**
	 * Static, so one checker is shared by every instance of this activity; isParentReachable asks
	 * it about this activity with the "material" key.
	 */
	static private AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	/**
	 * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog;
	 * showDialog with DIALOG_GETTING_TRACK_INFO is what starts a track-info fetch.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Matched in onActivityResult when the system write-settings screen returns; it must differ
	 * from the permission request codes 1 to 3, which onRequestPermissionsResult reads as ringtone
	 * types.
	 */
	static final private int REQUEST_CODE_WRITE_SETTINGS = 50;

	private int m_iToolbarDarkBackground;
	private String m_StatusText;
	private AudioService m_AudioService;
	private AudioServiceReceiver m_AudioServiceReceiver;
	private boolean m_CacheBound;
	private AudioCacheService m_AudioCacheService;
	private SetRingtoneReceiver m_RingtoneReceiver;
	private PlaylistManagerReceiver m_PlaylistManagerReceiver;
	private LocalBroadcastManager m_broadcastManager;
	private PlaylistCacheSyncTask m_CacheSyncTask;
	private View m_TrackInfoView;
	int m_TrackInfoScrollY;
	String m_TrackInfoTitle;
	String m_TrackInfoAlbum;
	String m_TrackInfoArtist;
	String m_TrackInfoYear;
	String m_TrackInfoShoutcast;
	String m_TrackInfoDescription;
	/**
	 * Item whose info is being fetched for the track-info dialog; set by context group 6, kept
	 * across recreation under "GettingTrackInfo", and cleared by onTrackInfoLoaded or when the
	 * progress dialog is cancelled.
	 */
	AudioItem m_PendingTrackItem;
	/**
	 * The running info task, kept so the progress dialog's cancel listener and onDestroy can
	 * cancel it.
	 */
	TrackInfoTask m_PendingTrackTask;
	/**
	 * Compared with a stream uri in isNewStatus; saved and restored under the bundle key
	 * "LastBad7Html".
	 */
	volatile String m_LastBadHtml;
	/**
	 * True when the playlist comes through the PlaylistManager service; it decides whether
	 * onRestart reloads or re-expands and whether onStop asks for a save.
	 */
	private boolean m_PlaylistIsExpandable;
	/**
	 * True only on a fresh launch that did not come from the notification; cleared as soon as an
	 * autoplay decision is made, whether or not a track starts.
	 */
	private boolean m_AutoPlayPending;
	private boolean m_ConfigurationChanging;
	protected RecyclerView mRecyclerView;
	protected LinearLayoutManager mLayoutManager;
	private MenuItem m_RefreshMenuItem;
	/**
	 * Records that a refresh spinner was asked for before the refresh menu item existed, so
	 * onCreateOptionsMenu can start it once the menu is built.
	 */
	private boolean m_StartProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; set for expandable playlists and carried across
	 * recreation.
	 */
	private boolean m_NeedRefreshAction;
	boolean m_ShowingTrackInfo;
	private Playlist m_Playlist;
	private MetadataTask m_CacheListener;
	private SeekBar m_SeekBar;
	private TextView m_CurrentTime;
	private TextView m_TotalTime;
	private TextView m_TrackTitle;
	private ImageButton m_Play;
	private ImageButton m_Pause;
	/**
	 * Passed to AppLabels.getLabel to build the fallback share text when no track text is
	 * available.
	 */
	int shareSourceId = -1;
	/**
	 * Ringtone kind waiting on a permission or settings round trip, using the context menu group
	 * ids 1, 2 and 3; -1 means nothing is pending.
	 */
	private int m_PendingRingtoneType = -1;
	/**
	 * Row index paired with m_PendingRingtoneType; both are reset to -1 together once the request
	 * ends in any way.
	 */
	private int m_PendingTrackIndex = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * A single Toast reused by showToast, so repeated taps on the shuffle or repeat buttons
	 * replace the message instead of queueing new toasts.
	 */
	private Toast m_Toast = null;
	// Cache the accent and secondary colors using the toolbar theme.
	private int m_AccentColor = -536870913;
	/**
	 * Both colors keep their initial value until applyThemeColors runs at the end of onCreate; the
	 * mode indicators pick between them to show whether shuffle or repeat is on.
	 */
	private int m_SecondaryColor = -536870913;
	/**
	 * Set in onServiceConnected and cleared in onStop and onServiceDisconnected; onStop only calls
	 * unbindService when it is true.
	 */
	private boolean m_ServiceBound = false;
	/**
	 * Set as soon as a bind is requested so a second onStart or playTrackAt does not issue another
	 * bind before the connection callback arrives.
	 */
	private boolean m_ServiceBinding = false;
	private boolean m_RingtoneEnabled = false;
	private boolean m_NotificationEnabled = false;
	private boolean m_AlarmEnabled = false;
	private boolean m_ShareEnabled = false;
	private boolean m_ShareVisible = false;
	/**
	 * Flipped on each blink tick, so the current-time text alternates between visible and
	 * invisible.
	 */
	private boolean m_BlinkVisible = false;
	/**
	 * Created while the activity is being constructed on the main thread, so runnables posted to
	 * it, such as those in onTrackInfoLoaded, run on the UI thread.
	 */
	private final Handler m_Handler = new Handler();
	private int m_LastRotation = -1;
	/**
	 * Track index from the "AutoPlayTrack" extra on a fresh launch; -1 means no explicit track,
	 * and it is reset to -1 once used.
	 */
	private int m_AutoPlayTrackIndex = -1;

	// Play service access:
	private ServiceConnection m_PlayerConnection = new ServiceConnection() {
		// Called on the main thread after a bind from onStart or playTrackAt. The service is taken
		// from ServiceBinder.serviceRef, and each later step still tests m_AudioService for null
		// before using it.
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			m_AudioService =
					(AudioService) ((ServiceBinder) binder).serviceRef.get();

			m_ServiceBound = true;
			// Runs before the playlists are reconciled, so the controls first reflect whatever the
			// service already holds.
			refreshPlaybackUi();

			// Reattaching to a paused service that is on this playlist starts the blink here,
			// without waiting for a STATE_CHANGED broadcast.
			if (m_AudioService != null && isQueueActive()
					&& m_AudioService.getState() == AudioService.PlaybackState.Paused) {
				startBlink();
			}

			if (m_Playlist != null && m_AudioService != null) {
				Playlist servicePlaylist = m_AudioService.getPlaylist();
				// A non-empty service playlist that matches this one replaces the local instance,
				// so the activity, the adapter and the service share one object with one current
				// index and order; an empty or absent service playlist is instead given the
				// activity's playlist.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (m_Playlist.isSamePlaylist(servicePlaylist)) {
						m_Playlist = servicePlaylist;
						m_AudioService.startPosition = 0;
						m_AudioService.setKeepPosition(false);

						// Link the local list to the user-facing contents.
						PlaylistAdapter adapter = (PlaylistAdapter) mRecyclerView
								.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					// Link the service to this activity's playlist.
					m_AudioService.setPlaylist(m_Playlist);
					m_AudioService.startPosition = 0;
					m_AudioService.setKeepPosition(false);
				}

				// An explicit track index from the launching intent wins over the generic autoplay
				// of track 0; both flags are cleared so autoplay runs once.
				// Autoplay only if the service is idle, or paused on a different playlist.
				boolean canAutoPlay = m_AudioService.isStopped()
						|| (m_AudioService.isPaused()
						&& !m_Playlist.isSamePlaylist(m_AudioService.getPlaylist()));
				// Example: launched with AutoPlayTrack 3 and the service stopped, track 3 plays;
				// if the service is already paused on this same playlist, canAutoPlay is false and
				// nothing starts, but the index and the pending flag are still cleared.
				if (m_AutoPlayTrackIndex >= 0) {
					if (canAutoPlay) {
						playTrackAt(m_AutoPlayTrackIndex);
					}
					m_AutoPlayTrackIndex = -1;
					m_AutoPlayPending = false;
				} else if (m_AutoPlayPending) {
					if (canAutoPlay) {
						playTrackAt(0);
					}
					// Reached only when no explicit index was given; a paused service on another
					// playlist still lets track 0 start.
					m_AutoPlayPending = false;
				}
			}

			// Ensure icons are up to date.
			updateModeIndicators();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			m_ServiceBound = false;
		}
	};

	private ServiceConnection m_CacheConnection = new ServiceConnection() {
		// Records the cache service, selects "audio_cache.dat" as its current file and then asks
		// it to load this activity's own cache file; m_CacheBound was already set in onStart from
		// bindService's return value.
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder binder) {
			m_AudioCacheService =
					(AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			m_CacheBound = true;

			m_AudioCacheService
					.setCurrentFile("audio_cache.dat");
			m_AudioCacheService
					.startLoadIfNotNotFound("Audioplayer_1592590857_8401ebc7e3_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// The metadata listener is dropped together with the connection.
			m_CacheBound = false;
			m_CacheListener = null;
		}
	};

	// Blinks the current time text while playback is paused.
	private BlinkTimer blinkHandler = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			// Each BlinkTimer tick toggles the current-time text; startBlink and stopBlink control
			// the timer, and stopBlink forces the text back to visible so it is not left hidden.
			if ( m_CurrentTime != null )
			{
				if ( m_BlinkVisible )
				{
					m_CurrentTime.setVisibility( View.VISIBLE );
				}
				else
				{
					m_CurrentTime.setVisibility( View.INVISIBLE );
				}

				m_BlinkVisible = !m_BlinkVisible;
			}
		}
	}
	);

	// Updates the seek bar once a second while playing.
	private Runnable m_UpdateSeekBarRunnable = new Runnable() {
		@Override
		public void run() {
			// The runnable reposts itself every 1000 ms only while the service reports isPlaying,
			// so the loop ends on pause or stop; refreshPlaybackUi starts it again. It also ends
			// once onStop nulls m_SeekBar.
			if (m_AudioService != null) {
				if (m_SeekBar != null) {
					int position = m_AudioService.getPosition();
					if (position != -1) {
						m_SeekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						// A position of -1 means the service has none; the bar gets -1, which
						// ProgressBar clamps to its minimum, and the text shows "0:00".
						m_SeekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					if (m_AudioService.isPlaying()) {
						m_SeekBar.postDelayed(this, 1000L);
					}
				}
			}
		}
	};

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The parent class names come from the string array resource activity_000_classes.
		return getResources().getStringArray(R.array.activity_000_classes);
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
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		// The same "Audio" string is passed as the category to each Analytics.logEvent call in
		// this class.
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1592590857_8401ebc7e3_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Builds the controls and list, restores saved dialog and playlist flags, reads the autoplay
	 * extras, then prepares the playlist along one of three paths and applies the theme colors.
	 * m_AudioService is still null here because binding starts in onStart, so any autoplay waits
	 * for onServiceConnected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1592590857_8401ebc7e3_activity_title);

		// When the layout has no controls stub, the lookups below return null and each button is
		// checked before a listener is set.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// An inflated id of View.NO_ID keeps the controls' own layout id, which applyThemeColors and
			// onToolbarSwatchReady look up as R.id.music_controls.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// m_Play and m_Pause may already be cached; updatePlayPauseButtons looks them up the same
		// lazy way.
		if (m_Play == null) {
			m_Play = (ImageButton) findViewById(R.id.play);
		}
		if (m_Play != null) {
			m_Play.setOnClickListener(this);
		}

		if (m_Pause == null) {
			m_Pause = (ImageButton) findViewById(R.id.pause);
		}
		if (m_Pause != null) {
			m_Pause.setOnClickListener(this);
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

		// The layout must provide R.id.recycler; it is used without a null check here and in
		// several later handlers.
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
		mRecyclerView.setHasFixedSize(true);

		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		boolean hadTrackInfo;
		// hadTrackInfo becomes true when the dialog was showing or a fetch was pending at save
		// time; it later forces a max age of 0 on the playlist load.
		if (savedInstanceState != null) {
			hadTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			m_ShowingTrackInfo = hadTrackInfo;
			m_LastBadHtml = savedInstanceState.getString("LastBad7Html");
			m_PendingTrackItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (m_PendingTrackItem != null) {
				hadTrackInfo = true;
			}
			m_TrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			m_TrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			m_TrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			m_TrackInfoYear = savedInstanceState.getString("TrackInfoYear");
			m_TrackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			m_TrackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			m_TrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
					0);
			m_StatusText = savedInstanceState.getString("StatusText");
			// A saved status text is put back in the title view so the controls keep showing it
			// before the service reconnects.
			if (m_StatusText != null) {
				setTrackTitle(m_StatusText);
			}
			m_StartProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			m_NeedRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			m_PlaylistIsExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			hadTrackInfo = false;
		}

		boolean fromNotification = false;
		Intent intent = getIntent();
		if (intent != null) {
			// The extra is read only on a fresh launch; a recreated activity, such as after
			// rotation, gets -1 so the same track is not started again.
			m_AutoPlayTrackIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// Example: launched from the launcher, the flag is true; launched from the notification,
		// or recreated after rotation, it is false.
		m_AutoPlayPending = (savedInstanceState == null && !fromNotification);

		// Check if playlist being loaded or expanded by PlaylistManager.
		if (!Audioplayer_1592590857_8401ebc7e3_PlaylistManager.isLoadingOrExpanding(this)) {
			// With the PlaylistManager idle, an expandable playlist is requested through a LOAD
			// intent and anything else is built at once from the resource arrays. With the manager
			// busy, the activity waits for its broadcasts, recomputes expandability only on a
			// fresh launch and shows the spinner if expansion is running.
			m_PlaylistIsExpandable = Playlist.isExpandable(
							this,
							R.array.Audioplayer_1592590857_8401ebc7e3_track_types,
							R.array.Audioplayer_1592590857_8401ebc7e3_track_files);

			if (m_PlaylistIsExpandable) {
				// The max age below is 24 * 60 * 60 * 1000 = 86,400,000 ms, or 0 when the
				// track-info dialog was open or being loaded.
				m_NeedRefreshAction = true;
				// Use a day as max age unless track info was being shown.
				requestPlaylistLoad(
						(!m_ShowingTrackInfo && !hadTrackInfo) ? 24L * 60L
								* 60L * 1000L : 0L);
			} else {
				// Load playlist from track assets.
				Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
				// expandPlaylist gives its playlist the same id string, so both build paths name
				// the playlist alike.
				playlistExpander.id = "Audioplayer_1592590857_8401ebc7e3/playlist_55";
				Playlist.PlaylistExpander loadedExpander = playlistExpander.addTracks(
						this,
						R.array.Audioplayer_1592590857_8401ebc7e3_track_files,
						R.array.Audioplayer_1592590857_8401ebc7e3_track_titles,
						R.array.Audioplayer_1592590857_8401ebc7e3_track_descriptions,
						R.array.Audioplayer_1592590857_8401ebc7e3_track_types);
				loadedExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
				// Shuffle and repeat come from the saved preferences, so a newly built playlist
				// keeps the user's last choice.
				loadedExpander.shuffleMode = getShuffleMode();
				loadedExpander.repeatMode = getRepeatMode();
				loadedExpander.creatorId = getClass().getName();
				m_Playlist = loadedExpander.build();
				// The adapter gets the playlist at once; with no service yet, setupPlaylistAdapter
				// skips its autoplay block and leaves the pending flags for onServiceConnected.
				setupPlaylistAdapter();
			}
		} else {
			if (savedInstanceState == null) {
				m_PlaylistIsExpandable = Playlist.isExpandable(
								this,
								R.array.Audioplayer_1592590857_8401ebc7e3_track_types,
								R.array.Audioplayer_1592590857_8401ebc7e3_track_files);

				// The refresh item is shown only when this fresh launch finds the playlist
				// expandable; after recreation the saved flag is kept.
				m_NeedRefreshAction = m_PlaylistIsExpandable;
			}

			if (Audioplayer_1592590857_8401ebc7e3_PlaylistManager.isExpanding(this)) {
				showRefreshItem();
			}
		}

		// Volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Ad setup
		AdManager.loadContentAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));

		final Display display = ( (WindowManager)getSystemService(Context.WINDOW_SERVICE) ).getDefaultDisplay();
		if ( display != null )
		{
			// The display rotation at creation time is recorded.
			m_LastRotation = display.getRotation();
		}

		// Use the colors of the toolbar theme.
		applyThemeColors( -1 );
	}

	// A color of -1 means the toolbar theme's accent color is used.
	private void applyThemeColors( int toolbarTextIconColor )
	{
		// -1 means "use the toolbar theme": the accent becomes that theme's primary color, and if
		// no toolbar theme attribute resolves, the accent keeps its previous value. The secondary
		// color is derived from the accent when a theme exists, otherwise it equals the accent.
		// Main controls get the accent and the shuffle and repeat icons get the secondary color,
		// which updateShuffleIndicator and updateRepeatIndicator later change to the accent for an
		// active mode.
		if ( toolbarTextIconColor == -1 )
		{
			int toolbarTheme = ThemeUtils.getThemeResId( this, R.attr.toolbar_theme );
			if ( toolbarTheme != 0 )
				m_AccentColor = ThemeUtils.getPrimaryColor( ThemeUtils.getThemedContext( this, toolbarTheme ) );
		}
		else
		{
			m_AccentColor = toolbarTextIconColor;
		}

		// Pick the best secondary color for the background.
		m_SecondaryColor = m_AccentColor;
		int toolbarTheme = ThemeUtils.getThemeResId( this, R.attr.toolbar_theme );
		if ( toolbarTheme != 0 )
			m_SecondaryColor = ThemeUtils.getSecondaryColor( ThemeUtils.getThemedContext( this, toolbarTheme ), m_AccentColor );

		final int currentColor = m_AccentColor;
		ImageView btn = (ImageView)findViewById( R.id.play );
		if ( btn != null )
			btn.setColorFilter( currentColor, PorterDuff.Mode.SRC_IN );
		btn = (ImageView)findViewById( R.id.pause );
		if ( btn != null )
			btn.setColorFilter( currentColor, PorterDuff.Mode.SRC_IN );
		TextView txt = (TextView)findViewById( R.id.track_title );
		if ( txt != null )
			txt.setTextColor( currentColor );
		txt = (TextView)findViewById( R.id.time_current );
		if ( txt != null )
			txt.setTextColor( currentColor );
		btn = (ImageView)findViewById( R.id.prev );
		if ( btn != null )
			btn.setColorFilter( currentColor, PorterDuff.Mode.SRC_IN );
		btn = (ImageView)findViewById( R.id.next );
		if ( btn != null )
			btn.setColorFilter( currentColor, PorterDuff.Mode.SRC_IN );
		btn = (ImageView)findViewById( R.id.indicator_shuffle );
		if ( btn != null )
			btn.setColorFilter( m_SecondaryColor, PorterDuff.Mode.SRC_IN );
		btn = (ImageView)findViewById( R.id.indicator_repeat );
		if ( btn != null )
			btn.setColorFilter( m_SecondaryColor, PorterDuff.Mode.SRC_IN );
		txt = (TextView)findViewById( R.id.time_total );
		if ( txt != null )
			txt.setTextColor( currentColor );
	}

	@Override
	protected void onToolbarSwatchReady( int swatchColor, int toolbarTextIconColor )
	{
		// Update the Music Controls background with the content window color.
		if ( swatchColor != -1 )
		{
			// -1 means no swatch color, in which case the controls bar background is left as it
			// is.
			m_iToolbarDarkBackground = swatchColor;
			LinearLayout controlsBar = (LinearLayout)findViewById( R.id.music_controls );
			if ( controlsBar != null )
				controlsBar.setBackgroundColor( m_iToolbarDarkBackground );
		}

		// The text and icon color passed here overrides the theme color unless it is -1.
		applyThemeColors( toolbarTextIconColor );
	}

	private static String getEventName() {
		// Yields "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);

		// connect to the Service
		if (!m_ServiceBound && !m_ServiceBinding) {
			m_ServiceBinding = true;
			Intent intent = new Intent(
					"com.ixlerel.dev423122.app794532.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
			bindService(intent, m_PlayerConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (!m_CacheBound) {
			// bindService returns true when the bind request was accepted, before the connection
			// exists, so m_CacheBound means "bound or binding".
			m_CacheBound = bindService(new Intent(this, AudioCacheService.class),
					m_CacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (m_AudioServiceReceiver == null) {
			IntentFilter audioServiceIntentFilter = new IntentFilter(
					"com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
			audioServiceIntentFilter
					.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceIntentFilter
					.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
			audioServiceIntentFilter
					.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
			audioServiceIntentFilter
					.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");

			audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			m_AudioServiceReceiver = new AudioServiceReceiver();
			if (m_AudioServiceReceiver != null) {
				m_broadcastManager.registerReceiver(m_AudioServiceReceiver,
						audioServiceIntentFilter);
			}
		}

		if (m_RingtoneReceiver == null) {
			IntentFilter setRingtoneIntentFilter = new IntentFilter(
					"com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
			setRingtoneIntentFilter
					.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");

			setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			m_RingtoneReceiver = new SetRingtoneReceiver();
			if (m_RingtoneReceiver != null) {
				m_broadcastManager.registerReceiver(m_RingtoneReceiver,
						setRingtoneIntentFilter);
			}
		}

		if (m_PlaylistManagerReceiver == null) {
			IntentFilter playlistIntentFilter =
					new IntentFilter(
							"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter
					.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter
					.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistIntentFilter
					.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter
					.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.broadcast.ERROR");

			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			m_PlaylistManagerReceiver = new PlaylistManagerReceiver();
			if (m_PlaylistManagerReceiver != null) {
				m_broadcastManager.registerReceiver(m_PlaylistManagerReceiver,
						playlistIntentFilter);
			}
		}

		// Refresh playback UI, including list UI.
		refreshPlaybackUi();
	}

	@Override
	protected void onRestart() {
		// onRestart runs after onStop and before onStart. An expandable playlist whose saved
		// status is EXPANDED is expanded again and the method returns; SAVED reloads it with a
		// one-day max age; any other status changes nothing.
		super.onRestart();

		if (m_PlaylistIsExpandable) {
			AdManager.refresh();

			// Expand the playlist again if expanded before. Load it if it was saved.
			PlaylistStatus status = Audioplayer_1592590857_8401ebc7e3_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(24L * 60L * 60L * 1000L);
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
		// Stores the scroll position and the playlist's state and current index in the activity's
		// own preferences before the screen goes away.
		saveListPosition();

		m_ConfigurationChanging = false;
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdManager.loadContentAd( this, (LinearLayout)findViewById( R.id.contentAdLayout ) );
	}

	@Override
	public void onStop() {
		// The save request goes out before the services are unbound and the receivers removed. It
		// is skipped while the manager is saving or expanding, which already ends in a saved
		// playlist.
		super.onStop();

		// Make sure the playlist is saved unless the PlaylistManager is busy with it.
		if ( m_PlaylistIsExpandable && !Audioplayer_1592590857_8401ebc7e3_PlaylistManager.isSavingOrExpanding( this ) )
		{
			requestPlaylistSave();
		}

		if (m_CacheSyncTask != null) {
			m_CacheSyncTask.cancel(true);
			m_CacheSyncTask = null;
		}

		// unbindService throws for a connection that is not bound, so each unbind is gated by its
		// flag, and the flags are cleared so the next onStart binds again.
		if (m_ServiceBound) {
			unbindService(m_PlayerConnection);
			m_ServiceBound = false;
			m_ServiceBinding = false;
		}
		if (m_CacheBound) {
			unbindService(m_CacheConnection);
			m_CacheBound = false;
			m_AudioCacheService = null;
		}

		if (m_AudioServiceReceiver != null) {
			m_broadcastManager.unregisterReceiver(m_AudioServiceReceiver);
			m_AudioServiceReceiver = null;
		}

		if (m_RingtoneReceiver != null) {
			m_broadcastManager.unregisterReceiver(m_RingtoneReceiver);
			m_RingtoneReceiver = null;
		}

		if (m_PlaylistManagerReceiver != null) {
			m_broadcastManager.unregisterReceiver(m_PlaylistManagerReceiver);
			m_PlaylistManagerReceiver = null;
		}

		// Clearing these cached views makes later calls look them up again; the seek-bar runnable
		// checks m_SeekBar and stops reposting once it is null.
		m_TrackTitle = null;
		m_SeekBar = null;

		// Collapses the spinner and clears m_StartProgressWhenReady so a later menu build does not
		// restart it.
		hideRefreshItem();
	}

	@Override
	public void onDestroy() {
		// A running info task is cancelled before teardown so its result does not reach a
		// destroyed activity.
		if (m_PendingTrackTask != null) {
			m_PendingTrackTask.cancel(true);
			m_PendingTrackTask = null;
		}
		m_PendingTrackItem = null;
		m_AudioService = null;

		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		m_ConfigurationChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The keys written here are the ones onCreate reads back. The scroll offset is taken from
		// the dialog's scroll view only while it is showing; otherwise no TrackInfoScrollY key is
		// written and onCreate restores 0.
		super.onSaveInstanceState(savedInstanceState);
		if (m_PendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo",
					m_PendingTrackItem);
		}
		savedInstanceState.putString("LastBad7Html", m_LastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", m_ShowingTrackInfo);
		if (m_ShowingTrackInfo && m_TrackInfoView != null) {
			View scroller = m_TrackInfoView
					.findViewById(R.id.scrollview);
			if (scroller != null) {
				m_TrackInfoScrollY = scroller.getScrollY();
				savedInstanceState
						.putInt("TrackInfoScrollY", m_TrackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", m_TrackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", m_TrackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", m_TrackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", m_TrackInfoYear);
		savedInstanceState
				.putString("TrackInfoShoutcast", m_TrackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				m_TrackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				m_StartProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction",
				m_NeedRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable",
				m_PlaylistIsExpandable);

		savedInstanceState.putString("StatusText", m_StatusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	// Playlist expansion by the PlaylistManager service.
	private void expandPlaylist() {
		// Builds an empty playlist with this activity's id and saved modes and hands it to the
		// manager through setCurrentPlaylist before the EXPAND intent starts. The intent carries
		// the four resource array ids, the save file name and SAVE_AFTER_EXPANDING true; the
		// result arrives as PLAYLIST_EXPANDED or an ERROR broadcast.
		Intent expandIntent = new Intent(
				"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audioplayer_1592590857_8401ebc7e3_PlaylistManager.class);

		Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
		playlistExpander.id = "Audioplayer_1592590857_8401ebc7e3/playlist_55";
		// Copy current states into new playlist.
		playlistExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
		playlistExpander.shuffleMode = getShuffleMode();
		playlistExpander.repeatMode = getRepeatMode();
		playlistExpander.creatorId = getClass().getName();
		Audioplayer_1592590857_8401ebc7e3_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

		expandIntent
				.putExtra(
						"com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
						R.array.Audioplayer_1592590857_8401ebc7e3_track_files);
		expandIntent
				.putExtra(
						"com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
						R.array.Audioplayer_1592590857_8401ebc7e3_track_titles);
		expandIntent
				.putExtra(
						"com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						R.array.Audioplayer_1592590857_8401ebc7e3_track_descriptions);
		expandIntent
				.putExtra(
						"com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						R.array.Audioplayer_1592590857_8401ebc7e3_track_types);
		expandIntent
				.putExtra(
						"com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
						"Audioplayer_1592590857_8401ebc7e3_playlist.json");
		expandIntent
				.putExtra(
						"com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
						true);

		startService(expandIntent);

		// The spinner stays until PLAYLIST_EXPANDED, ERROR_EXPANDING or onStop hides it.
		showRefreshItem();
	}

	/**
	 * The first call creates the adapter and later calls only swap its playlist; the saved scroll
	 * position is then restored. When a service is already connected, pending autoplay is handled
	 * with the same rule as onServiceConnected. Example: PLAYLIST_LOADED arrives after binding
	 * with m_AutoPlayPending true and the service stopped, so track 0 starts and the flag is
	 * cleared.
	 */
	private void setupPlaylistAdapter() {
		if (mRecyclerView == null) {
			return;
		}
		if (mRecyclerView.getAdapter() == null) {
			mRecyclerView.setAdapter(new PlaylistAdapter(this, this,
					this, m_Playlist,
					R.layout.audio_list_row_audioplayer_1592590857_8401ebc7e3));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) mRecyclerView
					.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(m_Playlist);
			}
		}
		restoreListPosition();

		if (m_Playlist != null && m_AudioService != null) {
			if (m_AutoPlayTrackIndex >= 0) {
				boolean serviceWasPlayingCurrentPlaylist = m_Playlist
						.isSamePlaylist(m_AudioService
								.getPlaylist());
				if (m_AudioService.isStopped()
						|| (m_AudioService
						.isPaused() && !serviceWasPlayingCurrentPlaylist)) {
					playTrackAt(m_AutoPlayTrackIndex);
				}
				m_AutoPlayTrackIndex = -1;
			} else {
				// Without an explicit index or pending autoplay the method returns here, leaving
				// the flags untouched.
				if (!m_AutoPlayPending) {
					return; // Nothing changes if not autoplaying.
				}
				boolean serviceWasPlayingCurrentPlaylist = m_Playlist
						.isSamePlaylist(m_AudioService
								.getPlaylist());
				if (m_AudioService.isStopped()
						|| (m_AudioService
						.isPaused() && !serviceWasPlayingCurrentPlaylist)) {
					playTrackAt(0);
				}
			}
			m_AutoPlayPending = false;
		}
	}

	@Override
	public final void onItemClick(int position) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0) {
			return;
		}

		playTrackAt(position);
		getEventName();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_8401ebc7e3");
	}

	/**
	 * The playlist's current index is moved first, so the list shows the selection even when
	 * nothing plays. Playback needs both an adapter item at pos and a service reference; the
	 * service then gets this playlist, a zero start position and a play intent carrying
	 * TRACK_INDEX. If the service is not bound, the same intent is used to bind, and the UI
	 * refreshes in onServiceConnected instead.
	 */
	private void playTrackAt(int pos) {
		if (m_Playlist != null) {
			m_Playlist.setCurrentIndex(pos);
		}

		// Check the adapter for the item before starting the service.
		PlaylistAdapter adapter = (PlaylistAdapter) mRecyclerView
				.getAdapter();
		AudioItem soundItem = (adapter != null) ? adapter
				.getItem(pos) : null;
		if (soundItem != null && m_AudioService != null) {
			m_AudioService.setPlaylist(m_Playlist);
			m_AudioService.startPosition = 0;
			m_AudioService.setKeepPosition(false);
			Intent playIntent = new Intent(m_AudioService.getPlayAction(), null,
					this,
					m_AudioService.getClass());
			playIntent.putExtra(
					"com.ixlerel.dev423122.app794532.extra.TRACK_INDEX",
					pos);
			startService(playIntent);

			// Force title refresh on the next UI update.
			m_TrackTitle = null;

			if (!m_ServiceBound) {
				m_ServiceBinding = true;
				bindService(playIntent, m_PlayerConnection,
						Context.BIND_AUTO_CREATE);
				return;
			}
			refreshPlaybackUi();
		}
	}

	/**
	 * Shuffle and repeat modes live in this named preferences file, while the list position uses
	 * the activity's own getPreferences file.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity",
				Context.MODE_PRIVATE);
	}

	/**
	 * Updates the service, the local playlist, the indicator and the saved preference in that
	 * order, then shows a toast only when text is given; the options menu passes null and the
	 * repeat button passes a message. commit writes synchronously.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastString)
	{
		// Update service, if running.
		if ( m_AudioService != null )
		{
			m_AudioService.setRepeatMode( repeatMode );
		}

		if ( m_Playlist != null )
		{
			m_Playlist.repeatMode = repeatMode;
		}

		// Update user-facing UI, persist, and show toast as needed.
		updateRepeatIndicator( repeatMode );

		final SharedPreferences prefs = getPrefs();
		if ( prefs != null )
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null )
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ( toastString != null && toastString.length() > 0 )
		{
			showToast( toastString );
		}
	}

	private void setShuffleMode( Playlist.ShuffleMode shuffleMode, String toastString )
	{
		// The local playlist is reshuffled when SHUFFLE is chosen. The service's playlist is
		// reshuffled only if its order differs from the local one; when both are the same object,
		// the local shuffle already gives them the same order, so the list is not shuffled twice.
		if ( m_Playlist != null )
		{
			m_Playlist.shuffleMode = shuffleMode;
			if ( shuffleMode == Playlist.ShuffleMode.SHUFFLE )
			{
				m_Playlist.shuffle();
			}
		}

		Playlist servicePlaylist = ( m_AudioService != null ? m_AudioService.getPlaylist() : null );
		if ( servicePlaylist != null )
		{
			servicePlaylist.shuffleMode = shuffleMode;

			// Reshuffle the service's playlist unless it shares this playlist's order.
			if ( shuffleMode == Playlist.ShuffleMode.SHUFFLE )
			{
				boolean differentOrder = ( m_Playlist == null || !servicePlaylist.hasSameOrder( m_Playlist ) );
				if ( differentOrder )
				{
					servicePlaylist.shuffle();
				}
			}
		}

		// Update user-facing UI, persist, and show toast as needed.
		updateShuffleIndicator( shuffleMode );

		final SharedPreferences prefs = getPrefs();
		if ( prefs != null )
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null )
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if ( toastString != null && toastString.length() > 0 )
		{
			showToast( toastString );
		}
	}

	/**
	 * The saved preference wins; only when the loader returns null does it fall back to the local
	 * playlist, then the service, then OFF.
	 */
	private Playlist.RepeatMode getRepeatMode()
	{
		Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
		if ( repeatMode == null )
		{
			if ( m_Playlist != null )
			{
				repeatMode = m_Playlist.repeatMode;
			}
			else if ( m_AudioService != null )
			{
				repeatMode = m_AudioService.getRepeatMode();
			}
			else
			{
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
		if ( shuffleMode == null )
		{
			if ( m_Playlist != null )
			{
				shuffleMode = m_Playlist.shuffleMode;
			}
			else if ( m_AudioService != null )
			{
				shuffleMode = m_AudioService.getShuffleMode();
			}
			else
			{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	/**
	 * A missing key reads as OFF; a stored string that names no RepeatMode constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	private Playlist.RepeatMode loadSavedRepeatMode()
	{
		final SharedPreferences prefs = getPrefs();
		return prefs != null
				? Playlist.RepeatMode.valueOf( prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name() ) )
				: null;
	}

	private Playlist.ShuffleMode loadSavedShuffleMode()
	{
		final SharedPreferences prefs = getPrefs();
		return prefs != null
				? Playlist.ShuffleMode.valueOf( prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name() ) )
				: null;
	}

	private void restoreListPosition() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			// With nothing saved the list scrolls to row 0.
			int listIndex = settings.getInt("listIndex", 0);
			if (mLayoutManager != null) {
				mLayoutManager.scrollToPosition(listIndex);
			}
		}
	}

	private void saveListPosition() {
		if (mLayoutManager == null) {
			return;
		}

		// Only a fully visible first row is recorded, so a partly scrolled top row is not stored
		// as the position.
		int listIndex = mLayoutManager.findFirstCompletelyVisibleItemPosition();
		// NO_POSITION means no row is fully visible, so the top of the list is stored instead.
		if (listIndex == RecyclerView.NO_POSITION) {
			listIndex = 0;
		}

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings == null) {
			return;
		}

		SharedPreferences.Editor editor = settings.edit();
		if (editor == null) {
			return;
		}
		editor.putInt("listIndex", listIndex);
		if (m_Playlist != null) {
			// The player state name and current index are stored next to the scroll position.
			editor.putString("playerState", m_Playlist.playerState.name());
			editor.putInt("currentTrack", m_Playlist.getCurrentIndex());
		}
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (m_ShareVisible) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				// Always make the item an action item with icon.
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Set refresh based on playlist type.
		if (m_NeedRefreshAction) {
			m_RefreshMenuItem = menu.findItem(R.id.refresh);
			if (m_StartProgressWhenReady) {
				showRefreshItem();
			}
		} else {
			m_RefreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu subMenu = shuffleMenuItem.getSubMenu();
			if (subMenu != null) {
				MenuItem subMenuItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
						R.id.shuffle_mode_off :
						R.id.shuffle_mode_on);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}

		final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu subMenu = repeatMenuItem.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int sublistId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case ONE_TRACK:
						sublistId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						sublistId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem subMenuItem = subMenu.findItem(sublistId);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			// This item shows the no_current_track message whatever the state.
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
						.show();
				handled = true;
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved before expansion so setupPlaylistAdapter can
				// restore it when the new playlist arrives.
				saveListPosition();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_8401ebc7e3");
				handled = true;
				break;
			}
			case R.id.repeat_mode_all: {
				if (m_Playlist != null) {
					setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, null );
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_off: {
				if (m_Playlist != null) {
					setRepeatMode( Playlist.RepeatMode.OFF, null );
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (m_Playlist != null) {
					setRepeatMode( Playlist.RepeatMode.ONE_TRACK, null );
					handled = true;
				}
				break;
			}
			case R.id.share: {
				// The text comes from the service's now-playing text plus the stream uri, else
				// from the local current item via buildShareText, else from the app label.
				// Example: now playing "Song A" on a stream item gives listening_to("Song A")
				// followed by a space and the item's uri.
				String shareText = "";
				if (m_AudioService != null
						&& m_AudioService.hasTrack()) {
					// Add song info text if a valid track title exists.
					final String trackName = m_AudioService
							.getNowPlayingText();
					// The no_track placeholder is not shared as a title.
					if (trackName != null &&
							trackName.length() > 0 &&
							trackName.equals(getString(R.string.no_track)) == false) {
						shareText = getString(R.string.listening_to, trackName);
					}

					// Add playing item link if it has one.
					AudioItem shareItem = m_AudioService.getCurrentItem();
					if (shareItem != null && shareItem.isStream()) {
						if (shareText.length() > 0) {
							shareText += " ";
						}

						shareText += shareItem.uri;
					}
				} else if (m_Playlist != null && m_Playlist.getCurrentIndex() != -1) {
					shareText = buildShareText(m_Playlist.getCurrentItem());
				}
				String sendText = shareText.length() == 0
						? getString(
								R.string.listening_to,
								AppLabels.getLabel(this,
										shareSourceId))
						: shareText;

				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, sendText);
				startActivity(i);

				handled = true;
				break;
			}
			case R.id.shuffle_mode_off: {
				setShuffleMode( Playlist.ShuffleMode.SEQUENTIAL, null );
				break;
			}
			case R.id.shuffle_mode_on: {
				setShuffleMode( Playlist.ShuffleMode.SHUFFLE, null );
				break;
			}
			case R.id.stop: {
				// The stop intent is sent only when a service reference exists, but the item
				// counts as handled either way.
				if (m_AudioService != null) {
					Intent stopIntent = new Intent(
							m_AudioService.getStopAction(), null,
							this, m_AudioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			}
			default:
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * True only when the service is on this activity's playlist; it gates the broadcast receiver,
	 * the seek bar and the prev and next routing.
	 */
	private boolean isQueueActive() {
		return (m_AudioService != null &&
				m_Playlist != null &&
				m_Playlist
						.isSamePlaylist(m_AudioService
								.getPlaylist()));
	}

	@Override
	public final void onCreateContextMenu( ContextMenu menu, int pos )
	{
		if ( m_Playlist != null && m_Playlist.isValidIndex( pos ) )
		{
			final AudioItem item = m_Playlist.getItem( pos );

			if ( item != null )
			{
				menu.setHeaderTitle( item.title );

				menu.add(6,
						pos,
						Menu.NONE,
						R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle( R.string.audio_context_menu_title );

			if ( m_RingtoneEnabled && hasTelephony() )
			{
				menu.add(
						1,
						pos,
						Menu.NONE,
						R.string.audio_context_menu_ringtone );
			}

			if ( m_NotificationEnabled )
			{
				menu.add(
						2,
						pos,
						Menu.NONE,
						R.string.audio_context_menu_notification_sound );
			}

			if ( m_AlarmEnabled )
			{
				menu.add(
						3,
						pos,
						Menu.NONE,
						R.string.audio_context_menu_alarm_sound );
			}

			if ( m_ShareEnabled )
			{
				menu.add(
						4,
						pos,
						Menu.NONE,
						R.string.audio_context_menu_share );
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int pos = item.getItemId();
		if ( pos != -1 )
		{
			switch ( item.getGroupId() )
			{
				case 1:
				{
					if ( m_RingtoneEnabled )
					{
						// Without permission to write system settings, the write-settings screen
						// comes first and onActivityResult resumes with
						// ensureStorageAndSetRingtone.
						if ( canWriteSettings() )
							ensureStorageAndSetRingtone(1, pos);
						else
							ensureWriteSettingsAndSet(1, pos);
					}
					break;
				}
				case 2:
				{
					if ( m_NotificationEnabled )
					{
						if ( canWriteSettings() )
							ensureStorageAndSetRingtone(2, pos);
						else
							ensureWriteSettingsAndSet(2, pos);
					}
					break;
				}
				case 3:
				{
					if ( m_AlarmEnabled )
					{
						if ( canWriteSettings() )
							ensureStorageAndSetRingtone(3, pos);
						else
							ensureWriteSettingsAndSet(3, pos);
					}
					break;
				}
				case 4:
				{
					if ( m_ShareEnabled )
					{
						Intent sendIntent = null;

						// Shares one row; an empty built text falls back to the app label wording,
						// and a missing playlist or item shows an error toast instead.
						if ( m_Playlist != null )
						{
							AudioItem shareItem = m_Playlist.getItem( pos );
							if ( shareItem != null )
							{
								String shareText = buildShareText( shareItem );
								if ( shareText.length() == 0 )
								{
									shareText = getString(
											R.string.listening_to,
											AppLabels.getLabel(this, shareSourceId) );
								}

								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType( "text/plain" );
								sendIntent.putExtra( Intent.EXTRA_TEXT, shareText );
							}
							else
							{
								Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
							}
						}
						else
						{
							Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
						}

						if ( sendIntent != null )
						{
							startActivity( sendIntent );
						}
					}
					break;
				}

				case 6: {
					if (m_Playlist != null) {
						AudioItem selectedItem = m_Playlist.getItem(pos);
						if (selectedItem != null) {
							// Only the item is stored and the progress dialog shown;
							// onPrepareDialog starts the actual fetch.
							m_PendingTrackItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				}
				case 11: {
					if (m_Playlist != null) {
						AudioItem cacheItem = m_Playlist.getItem(pos);
						if (cacheItem != null &&
								cacheItem.isDownloadable() &&
								!cacheItem.type.isLive()) {
							// A pending intent plays the track once it is downloaded.
							int requestCode = RequestCodes.next();
							Playlist playlist = m_Playlist;
							String title = cacheItem.title;
							// The autoplay intent carries the track index, player type, playlist
							// id, the manager's action prefix, the title when non-empty and a
							// nested PendingIntent that sends a load request for the saved
							// playlist file.
							Intent autoplayIntent = new Intent(
									"com.ixlerel.dev423122.app794532.audio.action.PLAY",
									null, this, AudioService.class);
							autoplayIntent
									.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX",
											pos);
							autoplayIntent.putExtra(
									"com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE",
									0);
							if (playlist != null) {
								autoplayIntent
										.putExtra(
												"com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID",
												playlist.id);
							}
							autoplayIntent.putExtra(
									"com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
									Audioplayer_1592590857_8401ebc7e3_PlaylistManager.getActionPrefix());
							if (title != null && !title.isEmpty()) {
								autoplayIntent
										.putExtra(
												"com.ixlerel.dev423122.app794532.extra.TITLE",
												title);
							}
							Intent loadIntent = Audioplayer_1592590857_8401ebc7e3_PlaylistManager
									.createLoadIntent(
											this,
											"Audioplayer_1592590857_8401ebc7e3_playlist.json");
							autoplayIntent
									.putExtra(
											"com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
											PendingIntent
													.getService(
															this,
															RequestCodes.next(),
															loadIntent, 0));

							PendingIntent autoplayPendingIntent = PendingIntent
									.getService(this,
											requestCode,
											autoplayIntent, 0);
							if (autoplayPendingIntent != null) {
								// A bound cache service takes the download and autoplay intent
								// directly; otherwise the cache service is started with a DOWNLOAD
								// intent carrying the same data.
								if (m_AudioCacheService != null) {
									m_AudioCacheService
											.enqueueDownload(
													cacheItem.uri,
													false,
													true,
													autoplayPendingIntent);
								} else {
									// Use the application context so downloads persist across activities.
									Intent startIntent = new Intent(
											"com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									startIntent
											.putExtra(
													"com.ixlerel.dev423122.app794532.extra.FROM_URI",
													cacheItem.uri);
									startIntent
											.putExtra(
													"com.ixlerel.dev423122.app794532.extra.AUTOPLAY",
													true);
									startIntent
											.putExtra(
													"com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT",
													autoplayPendingIntent);

									startService(startIntent);
								}

								getEventName();
								getActivityTitleForAnalytics();
								Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_8401ebc7e3");
							} else {
								Toast.makeText(
										this,
										R.string.error_unable_to_start_audio_service,
										Toast.LENGTH_LONG).show();
							}
						}
					}

					break;
				}
				case 12: {
					if (m_Playlist != null) {
						AudioItem cacheItem = m_Playlist.getItem(pos);
						// Downloads without autoplay, under the same downloadable and non-live
						// checks as group 11.
						if (cacheItem != null &&
								cacheItem.isDownloadable() && !cacheItem.type.isLive()) {
							if (m_AudioCacheService != null) {
								m_AudioCacheService.download(cacheItem.uri);
							} else {
								// Use the application context so downloads persist across activities.
								Intent startIntent = new Intent(
										"com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								startIntent
										.putExtra(
												"com.ixlerel.dev423122.app794532.extra.FROM_URI",
												cacheItem.uri);
								startIntent
										.putExtra(
												"com.ixlerel.dev423122.app794532.extra.AUTOPLAY",
												false);

								startService(startIntent);
							}
						}
					}

					break;
				}
				case 13: {
					// Cancelling needs the bound cache service; without it nothing is sent.
					if (m_Playlist != null && m_AudioCacheService != null) {
						AudioItem cancelItem = m_Playlist.getItem(pos);
						if (cancelItem != null) {
							m_AudioCacheService.cancelDownload(cancelItem.uri);
						}
					}
					break;
				}
				case 14:
				{
					// Groups 14 and 15 both start the row the same way as a tap.
					playTrackAt( pos );
					getEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_8401ebc7e3");
					break;
				}

				case 15:
				{
					playTrackAt( pos );
					getEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_8401ebc7e3");
					break;
				}
				case 16: {
					// Pause only if this track is the one being played.
					if (m_AudioService != null &&
							m_Playlist != null &&
							m_Playlist
									.isSamePlaylist(m_AudioService
											.getPlaylist()) &&
							m_Playlist
									.isCurrentIndex(pos)) {
						// The pause intent is sent only for the row the service is on.
						m_AudioService.startPosition = 0;
						m_AudioService.setKeepPosition(false);
						Intent startIntent = new Intent(
								m_AudioService.getPauseAction(), null,
								this, m_AudioService.getClass());
						startService(startIntent);
					}

					break;
				}
				case 17: {
					// Stop only if this track is the one being played.
					if (m_AudioService != null &&
							m_Playlist != null &&
							m_Playlist
									.isSamePlaylist(m_AudioService
											.getPlaylist()) &&
							m_Playlist
									.isCurrentIndex(pos)) {
						m_AudioService.startPosition = 0;
						m_AudioService.setKeepPosition(false);
						Intent startIntent = new Intent(
								m_AudioService.getStopAction(), null,
								this, m_AudioService.getClass());
						startService(startIntent);
					}

					break;
				}
				case 18: {
					// Seek to the beginning of the track.
					if (m_AudioService != null &&
							m_Playlist != null) {
						// For the row being played, the service seeks to 0 and the saved progress
						// is reset; for any other row only the cache's saved progress is reset.
						// The list is redrawn only when something changed.
						boolean changed = false;
						if (m_Playlist
								.isSamePlaylist(m_AudioService
										.getPlaylist()) &&
								m_Playlist
										.isCurrentIndex(pos)) {
							m_AudioService.startPosition = 0;
							m_AudioService.setKeepPosition(false);
							m_AudioService.seekTo(0);
							if (m_AudioCacheService != null) {
								m_AudioCacheService
										.setProgress(m_Playlist.getUri(pos),
												0);
							}
							changed = true;
						} else if (m_AudioCacheService != null) {
							m_AudioCacheService
									.setProgress(m_Playlist.getUri(pos),
											0);
							changed = true;
						}

						if (changed) {
							// Update UI.
							RecyclerView.Adapter adapter = mRecyclerView
									.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					break;
				}
				case 19: {
					if (m_Playlist != null) {
						// Deletes the row's cached copy, directly through the bound service or by
						// starting it with a DELETE intent.
						AudioItem deleteItem = m_Playlist.getItem(pos);
						if (deleteItem != null) {
							if (m_AudioCacheService != null) {
								m_AudioCacheService
										.deleteCached(deleteItem.uri);
							} else {
								Intent startIntent = new Intent(
										"com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								startIntent
										.putExtra(
												"com.ixlerel.dev423122.app794532.extra.FROM_URI",
												deleteItem.uri);

								startService(startIntent);
							}
						}
					}

					break;
				}
				default:
					return super.onContextItemSelected(item);
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * The type and row are stored first because the permission answer arrives later in
	 * onRequestPermissionsResult. The request code equals the type, so codes 1, 2 and 3 map back
	 * to ringtone, notification and alarm. When the rationale is needed, a dialog asks first: OK
	 * requests the permission, and Cancel or dismissal clears the pending fields.
	 */
	private void ensureStorageAndSetRingtone(int type, int pos) {
		m_PendingRingtoneType = type;
		m_PendingTrackIndex = pos;

		int permissionCheck = ContextCompat.checkSelfPermission(
				this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Explain why the permission is needed before asking again.
				String explanation = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener yesNoCallback = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_NEGATIVE: {
								m_PendingRingtoneType = -1;
								m_PendingTrackIndex = -1;
								return;
							}
							case DialogInterface.BUTTON_POSITIVE: {
								ActivityCompat
										.requestPermissions(
												Audioplayer_1592590857_8401ebc7e3.this,
												new String[]{
														Manifest.permission.WRITE_EXTERNAL_STORAGE},
												m_PendingRingtoneType);
								return;
							}
							default: {
								m_PendingRingtoneType = -1;
								m_PendingTrackIndex = -1;
								return;
							}
						}
					}
				};
				DialogInterface.OnCancelListener cancelCallback = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						m_PendingRingtoneType = -1;
						m_PendingTrackIndex = -1;
					}
				};
				showConfirmDialog(explanation, yesNoCallback, cancelCallback);
				return;
			}
			ActivityCompat.requestPermissions(
					this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					type);
			return;
		}

		// With permission already granted the ringtone is set at once and the pending fields are
		// cleared.
		switch (type) {
			case 1:
				setRingtoneFromItem(pos, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setRingtoneFromItem(pos, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setRingtoneFromItem(pos, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		m_PendingRingtoneType = -1;
		m_PendingTrackIndex = -1;
	}

	/**
	 * One listener serves both buttons and tells them apart by the which argument.
	 */
	private void showConfirmDialog(String explanation,
			DialogInterface.OnClickListener yesNoCallback,
			DialogInterface.OnCancelListener cancelCallback) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(explanation)
				.setPositiveButton(android.R.string.ok, yesNoCallback)
				.setNegativeButton(android.R.string.cancel, yesNoCallback)
				.setOnCancelListener(cancelCallback)
				.create()
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// If the request is canceled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneFromItem(m_PendingTrackIndex,
							RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneFromItem(
							m_PendingTrackIndex,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneFromItem(m_PendingTrackIndex,
							RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode,
						permissions,
						grantResults);
				break;
			}
		}
		m_PendingRingtoneType = -1;
		m_PendingTrackIndex = -1;
	}

	/**
	 * The pending fields stay set while the system write-settings screen for this package is open,
	 * so onActivityResult can continue with the same row and kind; Cancel or dismissal clears
	 * them.
	 */
	private void ensureWriteSettingsAndSet(int type, int pos) {
		m_PendingRingtoneType = type;
		m_PendingTrackIndex = pos;

		String explanation = getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener yesNoCallback = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE: {
						m_PendingRingtoneType = -1;
						m_PendingTrackIndex = -1;
						return;
					}
					case DialogInterface.BUTTON_POSITIVE: {
						Intent intent =
								new Intent(
										Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
						startActivityForResult(intent,
								REQUEST_CODE_WRITE_SETTINGS);
						return;
					}
					default: {
						m_PendingRingtoneType = -1;
						m_PendingTrackIndex = -1;
						return;
					}
				}
			}
		};
		DialogInterface.OnCancelListener cancelCallback = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				m_PendingRingtoneType = -1;
				m_PendingTrackIndex = -1;
			}
		};

		showConfirmDialog(explanation, yesNoCallback, cancelCallback);
	}

	private boolean canWriteSettings() {
		// Below API 23 (M) no runtime write-settings grant exists, so the check passes.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				? Settings.System.canWrite(this)
				: true);
	}

	/**
	 * The pending fields are cleared at once, and the dialog work is posted to the main-thread
	 * handler because the result listener may be called from a task. A null result or the
	 * LoadResult.empty() instance shows only the item title; otherwise the song title is added
	 * after two line separators. Example: item "Radio" with song "Tune" gives "Radio", a blank
	 * line, then "Tune".
	 */
	private void onTrackInfoLoaded(final AudioItem item,
			final LoadResult result) {
		m_PendingTrackTask = null;
		m_PendingTrackItem = null;

		if (m_Handler != null) {
			m_Handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					if (result == null || result == LoadResult.empty()) {
						m_TrackInfoTitle = item.title;
						m_TrackInfoShoutcast = "";
					} else {
						String separator = System.getProperty("line.separator");
						if (result.getSongTitle().length() > 0) {
							m_TrackInfoTitle = item.title
									+ separator + separator + result.getSongTitle();
						} else {
							m_TrackInfoTitle = item.title;
						}

						// Builds five lines: online or offline from status, current and unique
						// listeners, peak, maximum and bitrate.
						m_TrackInfoShoutcast =
								getString(result.status != 0 ?
										R.string.metadata_status_online :
										R.string.metadata_status_offline)
										+ separator
										+
										getString(R.string.metadata_current_listeners,
												result.currentListeners,
												result.uniqueListeners)
										+ separator
										+
										getString(R.string.metadata_peak_listeners,
												result.peakListeners)
										+ separator
										+
										getString(R.string.metadata_max_listeners,
												result.maxListeners)
										+ separator
										+
										getString(R.string.metadata_bitrate,
												result.bitrate);
					}
					// Artist, album and year are blanked, so onPrepareDialog hides those sections;
					// the scroll offset starts at 0.
					m_TrackInfoArtist = "";
					m_TrackInfoAlbum = "";
					m_TrackInfoYear = "";
					m_TrackInfoDescription = item.description;
					m_TrackInfoScrollY = 0;
					m_ShowingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewStatus(item.uri);
				}
			});
		}
	}

	/**
	 * Returns true if the given value is non-null and differs from m_LastBadHtml.
	 */
	private boolean isNewStatus(String statusAsHtml) {
		// A null m_LastBadHtml makes any non-null uri count as new.
		return (statusAsHtml != null && !statusAsHtml.equals(m_LastBadHtml));
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;
		switch (dialogId) {
			case DIALOG_TRACK_INFO:
				m_TrackInfoView =
						LayoutInflater.from(this).inflate(R.layout.audio_track_info,
								null);
				dialog =
						new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
								.setView(m_TrackInfoView)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										m_ShowingTrackInfo = false;
									}
								})
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										m_ShowingTrackInfo = false;
									}
								})
								.create();
				break;
			case DIALOG_GETTING_TRACK_INFO: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (m_PendingTrackTask != null) {
							m_PendingTrackTask.cancel(true);
							m_PendingTrackTask = null;
							m_PendingTrackItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				break;
			}
			default:
				dialog = super.onCreateDialog(dialogId);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		switch (dialogId) {
			case DIALOG_TRACK_INFO:
				if (m_ShowingTrackInfo && m_TrackInfoView != null) {
					// Bind data.
					TextView textView = null;

					textView = (TextView) m_TrackInfoView
							.findViewById(R.id.title_text);
					if (textView != null) {
						// An empty title shows the track_has_no_title text instead.
						if (m_TrackInfoTitle != null
								&& m_TrackInfoTitle.length() > 0) {
							textView.setText(m_TrackInfoTitle);
						} else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}

					View label = m_TrackInfoView
							.findViewById(R.id.artist_heading);
					View line = m_TrackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) m_TrackInfoView
							.findViewById(R.id.artist_text);
					// Each section shows its heading, divider and text only when its value is
					// non-empty and is set to GONE otherwise. Example: the blank artist from
					// onTrackInfoLoaded hides all three artist views.
					if (m_TrackInfoArtist != null&& m_TrackInfoArtist.length() > 0) {
						if (label != null) {
							label.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(m_TrackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (label != null) {
							label.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					label = m_TrackInfoView.findViewById(R.id.album_heading);
					line = m_TrackInfoView.findViewById(R.id.album_line);
					textView = (TextView) m_TrackInfoView
							.findViewById(R.id.album_text);
					if (m_TrackInfoAlbum != null && m_TrackInfoAlbum.length() > 0) {
						if (label != null) {
							label.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(m_TrackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (label != null) {
							label.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					label = m_TrackInfoView.findViewById(R.id.year_heading);
					line = m_TrackInfoView.findViewById(R.id.year_line);
					textView = (TextView) m_TrackInfoView
							.findViewById(R.id.year_text);
					if (m_TrackInfoYear != null && m_TrackInfoYear.length() > 0) {
						if (label != null) {
							label.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(m_TrackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (label != null) {
							label.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					label = m_TrackInfoView
							.findViewById(R.id.shoutcast_heading);
					line = m_TrackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) m_TrackInfoView
							.findViewById(R.id.shoutcast_text);
					if (m_TrackInfoShoutcast != null && m_TrackInfoShoutcast.length() > 0) {
						if (label != null) {
							label.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(m_TrackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (label != null) {
							label.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					label = m_TrackInfoView
							.findViewById(R.id.description_heading);
					line = m_TrackInfoView.findViewById(R.id.description_line);
					textView = (TextView) m_TrackInfoView
							.findViewById(R.id.description_text);
					if (m_TrackInfoDescription != null
							&& m_TrackInfoDescription.length() > 0) {
						if (label != null) {
							label.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}

						if (textView != null) {
							textView.setText(m_TrackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							// Restore the previous scroll position.
							final ScrollView scrollView = (ScrollView) m_TrackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll is posted so it runs after the dialog content has
								// been laid out.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView
												.scrollTo(
														0,
														m_TrackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (label != null) {
							label.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
				break;
			case DIALOG_GETTING_TRACK_INFO: {
				// A live stream is queried with StreamInfoTask2, an asset with AssetInfoTask on a
				// descriptor opened from the playlist folder, and anything else with
				// StreamInfoTask; each result goes through onTrackInfoLoaded.
				final AudioItem pendingItem = m_PendingTrackItem;
				if (pendingItem != null) {
					if (pendingItem.type.isLive()) {
						// A live stream is queried only when its uri differs from m_LastBadHtml;
						// otherwise an empty result is shown.
						if (isNewStatus(pendingItem.uri)) {
							m_PendingTrackItem = pendingItem;
							StreamInfoTask2.ResultListener resultListener = new StreamInfoTask2.ResultListener() {
								@Override
								public void onResult(LoadResult loadResult) {
									onTrackInfoLoaded(pendingItem, loadResult);
								}
							};

							StreamInfoTask2 streamInfoTask2 = new StreamInfoTask2(resultListener);
							m_PendingTrackTask = streamInfoTask2;
							streamInfoTask2.execute(new String[]{pendingItem.uri});
							return;
						}
						// A live stream whose uri equals m_LastBadHtml gets the empty result
						// without a network query.
						onTrackInfoLoaded(pendingItem,
								LoadResult.empty());
						return;
					}

					m_PendingTrackItem = pendingItem;
					StreamInfoTask2.ResultListener resultListener = new StreamInfoTask2.ResultListener() {
						@Override
						public void onResult(LoadResult loadResult) {
							onTrackInfoLoaded(pendingItem, loadResult);
						}
					};

					if (pendingItem.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(resultListener);
						m_PendingTrackTask = assetInfoTask;

						try {
							String assetName = pendingItem.uri;
							String assetFolder = m_Playlist != null ? m_Playlist.folder : null;
							// Example: folder "sounds" and uri "a.mp3" give "sounds/a.mp3"; a null
							// or empty folder leaves "a.mp3".
							String assetPath = (assetFolder != null && !"".equals(assetFolder)) ? (assetFolder + "/" + assetName) : assetName;
							assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						} catch (IOException e) {
							e.printStackTrace();
							m_PendingTrackTask = null;
							m_PendingTrackItem = null;
							// An asset that cannot be opened still ends in the dialog, showing the
							// title-only empty result.
							if (m_Handler != null) {
								m_Handler.post(new Runnable() {
									@Override
									public void run() {
										onTrackInfoLoaded(pendingItem, LoadResult.empty());
									}
								});
							}
						}
						return;
					}

					StreamInfoTask streamInfoTask = new StreamInfoTask(resultListener);
					m_PendingTrackTask = streamInfoTask;
					streamInfoTask.execute(new String[]{pendingItem.uri});
					return;
				}
				// With no pending item the progress dialog is removed in a posted runnable.
				if (m_Handler != null) {
					m_Handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					});
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode,
			int resultCode,
			Intent data) {
		if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if (m_PendingRingtoneType != -1
						&& m_PendingTrackIndex != -1) {
					ensureStorageAndSetRingtone(m_PendingRingtoneType,
							m_PendingTrackIndex);
				}
			} else {
				m_PendingRingtoneType = -1;
				m_PendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean hasTelephony() {
		TelephonyManager tm = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports
		// false.
		return tm == null ||
				tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid row, not a live stream,
	 * and telephony when the kind is ringtone; each failure shows its own toast. On success
	 * SetRingtoneService receives the item, the playlist folder and the RingtoneManager type, and
	 * answers with broadcasts handled by SetRingtoneReceiver.
	 */
	private void setRingtoneFromItem(int pos, int type) {
		if (isStorageMounted()) {
			if (m_Playlist != null) {
				AudioItem soundItem = (m_Playlist.isValidIndex(pos) ?
						m_Playlist.getItem(pos) : null);
				if (soundItem != null) {
					if (soundItem.type.isLive())
					{
						// Not supported for streams.
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getTrackTypeName(type)),
								Toast.LENGTH_LONG)
								.show();
						return;
					}
					if (!hasTelephony()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						// Ringtone is not supported on devices without telephony.
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG)
								.show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra(
							"com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", soundItem);
					intent.putExtra(
							"com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", m_Playlist.folder);
					intent.putExtra(
							"com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
					return;
				}
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getTrackTypeName(type)),
				Toast.LENGTH_LONG).show();
	}

	private String getTrackTypeName(int type) {
		// Only the three RingtoneManager types reach this from setRingtoneFromItem; any other
		// value throws IllegalArgumentException.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				return getString(R.string.ringtone);
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				return getString(R.string.notification_sound);
			}
			case RingtoneManager.TYPE_ALARM: {
				return getString(R.string.alarm_sound);
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
	}

	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	private String buildShareText(AudioItem item) {
		// Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)"; a
		// stream item then gets a space and its uri. With no title the uri alone is used, and the
		// result is always wrapped in the listening_to string.
		String shareText = "";
		if (item != null) {
			if (item.title != null && item.title.length() > 0) {
				String title = item.title;

				String itemArtist = item.artist;
				String itemAlbum = item.album;
				String itemYear = item.year;
				boolean hasArtist = (itemArtist != null && itemArtist.length() > 0);
				boolean hasAlbum = (itemAlbum != null && itemAlbum.length() > 0);
				boolean hasYear = (itemYear != null && itemYear.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += itemArtist;
						if (hasAlbum) {
							title += ", " + itemAlbum;
						}

						if (hasYear) {
							title += ", " + itemYear;
						}
					} else if (hasAlbum) {
						title += itemAlbum;
						if (hasYear) {
							title += ", " + itemYear;
						}
					} else if (hasYear) {
						title += itemYear;
					}

					title += ")";
				}

				if (item.isStream()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += (item.uri);
				}

				shareText = title;
			} else if (item.uri != null && item.uri.length() > 0) {
				shareText = item.uri;
			}
		}

		return getString(R.string.listening_to, shareText);
	}

	/**
	 * Play starts the playlist's current index, or 0 with no playlist; pause and stop only need a
	 * service reference. Prev and next go to the service when it is on this playlist, otherwise
	 * they move the local index and redraw the list. Shuffle toggles, and repeat cycles OFF to
	 * ONE_TRACK to ALL_TRACKS and back to OFF, each with a toast.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.play) {
			if (m_AudioService != null) {
				m_AudioService.setPlaylist(m_Playlist);
				m_AudioService.startPosition = 0;
				Intent playIntent = new Intent(m_AudioService.getPlayAction(), null,
						this, m_AudioService.getClass());
				playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX",
						m_Playlist != null ? m_Playlist.getCurrentIndex() : 0);
				playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
				startService(playIntent);
				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_8401ebc7e3");
			}
		} else if (id == R.id.pause) {
			if (m_AudioService != null) {
				startService(new Intent(m_AudioService.getPauseAction(), null,
						this, m_AudioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (m_AudioService != null) {
				startService(new Intent(m_AudioService.getStopAction(), null,
						this, m_AudioService.getClass()));
			}
		} else if (id == R.id.prev) {
			if (isQueueActive()) {
				startService(new Intent(m_AudioService.getPreviousAction(), null,
						this, m_AudioService.getClass()));
				return;
			}
			if (m_Playlist != null) {
				m_Playlist.previous();
				RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (id == R.id.next) {
			if (isQueueActive()) {
				startService(new Intent(m_AudioService.getNextAction(), null,
						this, m_AudioService.getClass()));
				return;
			}
			if (m_Playlist != null) {
				m_Playlist.next(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (id == R.id.indicator_shuffle) {
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
				return;
			}
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
					getString(R.string.audio_shuffle_is_off));
		} else if (id == R.id.indicator_repeat) {
			switch (getRepeatMode()) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					return;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					return;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Without a menu item yet, the request is remembered and onCreateOptionsMenu starts the
	 * spinner later.
	 */
	private void showRefreshItem() {
		if (m_RefreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(m_RefreshMenuItem);
			m_StartProgressWhenReady = false;
			return;
		}
		m_StartProgressWhenReady = true;
	}

	private void hideRefreshItem() {
		if (m_RefreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(m_RefreshMenuItem);
		}
		m_StartProgressWhenReady = false;
	}

	// Refresh playback UI, including list UI.
	private void refreshPlaybackUi() {
		// The seek bar is looked up on every call because onStop nulls it; with no seek bar
		// nothing else is refreshed. For an active queue with a track, it sets max to the
		// duration, refreshes the title only when it is unset or shows no_track, shows position
		// and duration and starts the once-a-second update while playing.
		m_SeekBar = (SeekBar) findViewById(R.id.seekbar);
		if (m_SeekBar == null) {
			return;
		}
		if (m_AudioService != null && isQueueActive()) {
			m_SeekBar.setEnabled(true);
			if (m_AudioService.hasTrack()) {
				m_SeekBar.setMax(m_AudioService.getDuration());
				if (m_TrackTitle == null || m_StatusText == null
						|| m_StatusText.equals(getString(R.string.no_track))) {
					setTrackTitle(m_AudioService.getNowPlayingText());
				}
				int position = m_AudioService.getPosition();
				if (position != -1) {
					m_SeekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				} else {
					m_SeekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int duration = m_AudioService.getDuration();
				if (duration != -1) {
					setTotalTimeText(TimeFormatter.format(duration));
				} else {
					setTotalTimeText("0:00");
				}
				if (m_AudioService.isPlaying()) {
					m_SeekBar.postDelayed(m_UpdateSeekBarRunnable, 1000L);
				}
			} else {
				m_SeekBar.setProgress(0);
			}
			// The listener is replaced on every refresh; a user drag seeks the service only while
			// the queue is active, but the time text follows the drag either way.
			m_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
					if (fromUser && m_AudioService != null) {
						if (isQueueActive()) {
							m_AudioService.seekTo(progress);
						}
						setCurrentTimeText(TimeFormatter.format(progress));
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar bar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar bar) {
				}
			});
			updatePlayPauseButtons(m_AudioService.isPlaying());
			return;
		}
		// With no active queue every control is reset to the idle state and the list is redrawn.
		m_SeekBar.setEnabled(false);
		m_SeekBar.setProgress(0);
		updatePlayPauseButtons(false);
		setCurrentTimeText("0:00");
		setTotalTimeText("0:00");
		setTrackTitle(getString(R.string.no_track));
		stopBlink();
		RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The result arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver
	 * expand the playlist instead.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.action.LOAD",
				null, this, Audioplayer_1592590857_8401ebc7e3_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
				"Audioplayer_1592590857_8401ebc7e3_playlist.json");
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	private void requestPlaylistSave() {
		Intent intent = new Intent(
				"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.action.SAVE",
				null, this, Audioplayer_1592590857_8401ebc7e3_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
				"Audioplayer_1592590857_8401ebc7e3_playlist.json");
		// The manager is given m_Playlist before the SAVE intent starts.
		Audioplayer_1592590857_8401ebc7e3_PlaylistManager.setCurrentPlaylist(m_Playlist);
		startService(intent);
	}

	private void updatePlayPauseButtons(boolean playing) {
		// Exactly one button is visible: pause only when playing on this activity's queue, play
		// otherwise. Example: the service playing another playlist still shows play.
		boolean showPause = playing && isQueueActive();
		if (m_Play == null) {
			m_Play = (ImageButton) findViewById(R.id.play);
		}
		if (m_Play != null) {
			if (showPause) {
				m_Play.setVisibility(View.GONE);
			} else {
				m_Play.setVisibility(View.VISIBLE);
			}
		}
		if (m_Pause == null) {
			m_Pause = (ImageButton) findViewById(R.id.pause);
		}
		if (m_Pause != null) {
			if (showPause) {
				m_Pause.setVisibility(View.VISIBLE);
				return;
			}
			m_Pause.setVisibility(View.GONE);
		}
	}

	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null) {
			switch (shuffleMode) {
				case SEQUENTIAL:
					button.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(m_SecondaryColor, PorterDuff.Mode.SRC_IN);
					return;
				case SHUFFLE:
					// SHUFFLE keeps the current drawable and only tints it with the accent color.
					button.setColorFilter(m_AccentColor, PorterDuff.Mode.SRC_IN);
					return;
				default:
					button.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(m_SecondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (repeatMode) {
				// OFF shows the plain repeat icon in the secondary color, ONE_TRACK the repeat-one
				// icon in the accent, and ALL_TRACKS the plain icon in the accent.
				case OFF:
					view.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_repeat_black_24dp));
					view.setColorFilter(m_SecondaryColor, PorterDuff.Mode.SRC_IN);
					return;
				case ONE_TRACK:
					view.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_repeat_one_black_24dp));
					view.setColorFilter(m_AccentColor, PorterDuff.Mode.SRC_IN);
					return;
				case ALL_TRACKS:
					view.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_repeat_black_24dp));
					view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					view.setColorFilter(m_AccentColor, PorterDuff.Mode.SRC_IN);
					return;
				default:
					view.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_repeat_black_24dp));
					view.setColorFilter(m_SecondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// The toast is created once with empty text and then reused for later messages.
			if (m_Toast == null) {
				m_Toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (m_Toast != null) {
				m_Toast.setText(text);
				m_Toast.show();
			}
		}
	}

	private void setTotalTimeText(String text) {
		if (m_TotalTime == null) {
			m_TotalTime = (TextView) findViewById(R.id.time_total);
		}
		if (m_TotalTime != null) {
			m_TotalTime.setText(text);
		}
	}

	private void setCurrentTimeText(String text) {
		if (m_CurrentTime == null) {
			m_CurrentTime = (TextView) findViewById(R.id.time_current);
		}
		if (m_CurrentTime != null) {
			m_CurrentTime.setText(text);
		}
	}

	private void setTrackTitle(String text) {
		// The text is recorded in m_StatusText even when the view is missing, since
		// refreshPlaybackUi and the receiver compare it against no_track.
		m_StatusText = text;
		if (m_TrackTitle == null) {
			m_TrackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (m_TrackTitle != null) {
			m_TrackTitle.setText(text);
		}
	}

	// Stops blinking and leaves the current time visible.
	private void stopBlink() {
		// Nothing happens if the time view was never looked up.
		if (blinkHandler != null && m_CurrentTime != null) {
			blinkHandler.stop();
			m_CurrentTime.setVisibility(View.VISIBLE);
		}
	}

	private void startBlink() {
		if (blinkHandler != null) {
			blinkHandler.start();
		}
	}

	private boolean isCachedFileValid(String localFile) {
		// True only with a bound cache service, a non-empty name and an existing file at the path
		// the service maps it to.
		return m_AudioCacheService != null && localFile != null && localFile.length() > 0
				&& new File(m_AudioCacheService.getFilePath(localFile)).exists();
	}

	private void resetSeekBar() {
		if (m_SeekBar == null) {
			m_SeekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (m_SeekBar != null) {
			m_SeekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	// Copies the service's track position and state into the given playlist and hands it to the service.
	private void syncServicePlaylist(Playlist playlist) {
		// When the service holds another object that is the same playlist, the service's current
		// track is located in the new list: its own index is kept if it still points at the
		// service's current item, else the item is searched by identity and then by uri. A valid
		// match becomes the new list's current index. A different playlist returns early without
		// being handed over.
		if (m_AudioService != null && playlist != null) {
			Playlist servicePlaylist = m_AudioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.isLoggingEnabled();
				if (!servicePlaylist.isSameInstance(m_Playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int serviceTrackIndex = servicePlaylist.getCurrentIndex();
					if (serviceTrackIndex == -1
							|| !AudioItem.areSame(servicePlaylist.getItem(serviceTrackIndex),
									m_AudioService.getCurrentItem())) {
						AudioItem serviceTrack = m_AudioService.getCurrentItem();
						if (serviceTrack != null) {
							serviceTrackIndex = playlist.indexOf(serviceTrack);
							if (serviceTrackIndex == -1) {
								serviceTrackIndex = playlist.indexOfUri(serviceTrack.uri);
							}
						} else {
							serviceTrackIndex = -1;
						}
					}
					if (playlist.isValidIndex(serviceTrackIndex)) {
						playlist.setCurrentIndex(serviceTrackIndex);
					}
				}
				// The service's playback state is copied so the list shows the right state for its
				// current row.
				playlist.playerState = m_AudioService.getState();
			}
			m_AudioService.setPlaylist(playlist);
			m_AudioService.startPosition = 0;
		}
	}

	private void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR actions sent after setRingtoneFromItem.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET"
					.equals(action)) {
			} else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR"
					.equals(action)) {
			}
		}
	}

	/** Receiver for handling broadcasts from PlaylistManager */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The service counts as on this playlist when it has none or the same one; the modes
			// are read before m_Playlist is replaced, so the new list keeps the activity's
			// choices. The list is then synced with the service, shown, saved back and handed to
			// the service if it was on it. Example: a service with no playlist receives the loaded
			// one.
			if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Keep track of whether audio service was playing this playlist.
				boolean serviceWasPlayingCurrentPlaylist = (m_AudioService != null && (m_AudioService
						.getPlaylist() == null || m_AudioService
						.getPlaylist().isSamePlaylist(m_Playlist)));

				Playlist.RepeatMode priorRepeatMode = getRepeatMode();
				Playlist.ShuffleMode priorShuffleMode = getShuffleMode();

				Playlist playlist = Audioplayer_1592590857_8401ebc7e3_PlaylistManager
						.getCurrentPlaylist();
				if (playlist != null) {
					m_Playlist = playlist;

					// Keep the activity's repeat and shuffle modes.
					m_Playlist.repeatMode = priorRepeatMode;
					m_Playlist.shuffleMode = priorShuffleMode;

					syncServicePlaylist(m_Playlist);
					setupPlaylistAdapter();
					updateModeIndicators();
					requestPlaylistSave();

					if (serviceWasPlayingCurrentPlaylist) {
						m_AudioService
								.setPlaylist(m_Playlist);
						m_AudioService.startPosition = 0;
					}

					// Refresh playback UI, including list UI.
					refreshPlaybackUi();

					if (m_AudioService != null && isQueueActive()
							&& m_AudioService.getState() == AudioService.PlaybackState.Paused) {
						startBlink();
					}
				}
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// A failed load falls back to a fresh expansion.
				expandPlaylist();
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Keep track of whether audio service was playing this playlist.
				boolean serviceWasPlayingCurrentPlaylist = (m_AudioService != null && (m_AudioService
						.getPlaylist() == null || m_AudioService
						.getPlaylist().isSamePlaylist(m_Playlist)));

				Playlist.RepeatMode priorRepeatMode = getRepeatMode();
				Playlist.ShuffleMode priorShuffleMode = getShuffleMode();

				Playlist playlist = Audioplayer_1592590857_8401ebc7e3_PlaylistManager
						.getCurrentPlaylist();
				if (playlist != null) {
					m_Playlist = playlist;

					// Keep the activity's repeat and shuffle modes.
					m_Playlist.repeatMode = priorRepeatMode;
					m_Playlist.shuffleMode = priorShuffleMode;

					syncServicePlaylist(m_Playlist);
					setupPlaylistAdapter();
					updateModeIndicators();

					if (serviceWasPlayingCurrentPlaylist) {
						m_AudioService
								.setPlaylist(m_Playlist);
						m_AudioService.startPosition = 0;
					}
				}

				hideRefreshItem();
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// Only ERROR_EXPANDING changes the UI, by hiding the spinner.
				final String statusString = intent
						.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus
							.valueOf(statusString);
					switch (status) {
						case ERROR_SAVING:
							break;
						case ERROR_LOADING:
							break;
						case ERROR_EXPANDING:
							hideRefreshItem();
							break;
						default:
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

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Broadcasts are dropped unless the service is on this activity's playlist, so
			// playback of another list does not change these controls.
			if (!isQueueActive()) {
				return;
			}

			if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
				final String stateString = intent
						.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
				intent.getIntExtra(
						"com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE",
						0);
				// The STATE extra must be present and name a PlaybackState; valueOf throws
				// otherwise.
				final AudioService.PlaybackState state = AudioService.PlaybackState
						.valueOf(stateString);

				switch (state) {
					// Preparing shows the pause button, the new title and zero time; Stopped
					// resets the bar and shows play; Playing does a full refresh, which restarts
					// the once-a-second updates; Paused starts the blink.
					case Preparing:
						if (m_AudioService != null) {
							setTrackTitle(m_AudioService
									.getNowPlayingText());
						}

						updatePlayPauseButtons(true);
						stopBlink();

						if (m_SeekBar != null) {
							m_SeekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;

					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						stopBlink();

						// The title is cleared on stop unless it already shows no_track.
						if (m_StatusText != null && m_StatusText.equals(getString(R.string.no_track)) == false) {
							setTrackTitle( "" );
						}
						break;

					case Playing:
						refreshPlaybackUi();
						updatePlayPauseButtons(true);
						stopBlink();
						break;

					case Paused:
						updatePlayPauseButtons(false);
						startBlink();
						break;

					default:
						break;
				}

				// Every state change redraws the list so row state icons follow playback.
				RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (m_SeekBar != null) {
					final int position = intent
							.getIntExtra(
									"com.ixlerel.dev423122.app794532.extra.SEEK_POSITION",
									0);
					// A missing position extra moves the bar to 0.
					m_SeekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					// Empty or missing text is shown as no_track.
					nowPlayingText = getString(R.string.no_track);
				} else {
					// Clear the text while the service is stopped.
					if (m_AudioService != null
							&&
							m_AudioService
									.getState() == AudioService.PlaybackState.Stopped
							&&
							m_StatusText != null
							&&
							m_StatusText
									.equals(getString(R.string.no_track)) == false) {
						nowPlayingText = "";
					}
				}

				setTrackTitle(nowPlayingText);

			} else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED"
					.equals(action)) {
			} else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR"
					.equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
				// The service's error message replaces the track title.
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	// Syncs the cache states of the playlist's tracks with the cache service and the player.
	final class PlaylistCacheSyncTask extends AsyncTask {
		/**
		 * Everything is read through this field, so it must be assigned before execute;
		 * doInBackground uses it without a null check.
		 */
		Audioplayer_1592590857_8401ebc7e3 activity;

		@Override
		protected final void onPostExecute(Object isFlaggedTextUpdate) {
			Boolean isFlagged = (Boolean) isFlaggedTextUpdate;
			if (!isCancelled() && isFlagged
					&& activity.mRecyclerView != null) {
				// Update item cache-related text.
				RecyclerView.Adapter adapter = activity.mRecyclerView
						.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// Walks every row in the cache map, stopping early once cancelled, as onStop does.
			// With a service, a partial file is unflagged if storage is off or the file is gone, a
			// DOWNLOADED item is confirmed or reset to NONE, QUEUED items start downloading when
			// auto download is on, and PLAYING or STREAMING rows that are not the service's
			// current item become STOPPED. Example: a row still marked PLAYING after the service
			// moved on becomes STOPPED.
			boolean isFlaggedTextUpdate = false;
			if (activity.m_Playlist != null && activity.m_AudioCacheService != null) {
				final boolean storageEnabled = CacheSettings.isEnabled();
				final boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();

				if (activity.m_AudioService != null) {
					boolean isCurrentPlaylist = activity.m_Playlist
							.isSamePlaylist(activity.m_AudioService
									.getPlaylist());
					// AudioItem.empty() stands in for the current item when the service is on
					// another playlist, so no row matches as current.
					AudioItem currentItem = (isCurrentPlaylist ?
							activity.m_AudioService
									.getCurrentItem() : AudioItem
							.empty());

					int count = activity.m_Playlist.size();
					for (int i = 0; i < count && !isCancelled(); ++i) {
						AudioItem audioItem = activity.m_Playlist.getItem(i);
						if (audioItem != null) {
							String uri = audioItem.uri;
							boolean isCurrentItem = audioItem.isSameTrack(currentItem);

							if (activity.m_AudioCacheService.isInMap(uri)) {
								CacheItem cacheItem = activity.m_AudioCacheService
										.getItem(uri);
								if (cacheItem.partial) {
									// Reset the cache state if the file is no longer valid.
									if (!(storageEnabled && activity.isCachedFileValid(cacheItem.fileName))) {
										activity.m_AudioCacheService.setFlag(uri, false);
										isFlaggedTextUpdate = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (storageEnabled && activity.isCachedFileValid(cacheItem.fileName)) {
										activity.m_AudioCacheService
												.setFlag(uri, true);
									} else {
										activity.m_AudioCacheService
												.setState(uri, CacheItem.CacheState.NONE);
									}
									isFlaggedTextUpdate = true;
								}

								CacheItem.CacheState state = cacheItem.state;
								if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
									// Start queued downloads.
									if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
										activity.m_AudioCacheService
												.download(audioItem.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING
										|| state == CacheItem.CacheState.STREAMING)
										&& (!isCurrentPlaylist || !isCurrentItem)) {
									activity.m_AudioCacheService
											.setState(uri, CacheItem.CacheState.STOPPED);
									isFlaggedTextUpdate = true;
								}
							}

							// The current row's state mirrors the service: STREAMING or PLAYING
							// while playing, PAUSED while paused.
							if (isCurrentPlaylist && isCurrentItem) {
								if (activity.m_AudioService
										.isPlaying()) {
									if (activity.m_AudioService
											.isStreaming()) {
										activity.m_AudioCacheService
												.setState(uri,
														CacheItem.CacheState.STREAMING);
									} else {
										activity.m_AudioCacheService
												.setState(uri, CacheItem.CacheState.PLAYING);
									}
									isFlaggedTextUpdate = true;
								} else if (activity.m_AudioService
										.isPaused()) {
									activity.m_AudioCacheService
											.setState(uri, CacheItem.CacheState.PAUSED);
									isFlaggedTextUpdate = true;
								}
							}
						}
					}
				} else {
					// Without a service only stored files are checked: a valid partial file is
					// skipped, an invalid one is unflagged, and DOWNLOADED items are confirmed or
					// reset to NONE; other states are skipped without flagging a change.
					int count = activity.m_Playlist.size();
					for (int i = 0; i < count && !isCancelled(); ++i) {
						AudioItem audioItem = activity.m_Playlist.getItem(i);
						if (audioItem != null) {
							String uri = audioItem.uri;
							if (activity.m_AudioCacheService.isInMap(uri)) {
								CacheItem cacheItem = activity.m_AudioCacheService
										.getItem(uri);
								if (cacheItem.partial) {
									if (storageEnabled && activity.isCachedFileValid(cacheItem.fileName)) {
										continue;
									}
									activity.m_AudioCacheService
											.setFlag(uri, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (storageEnabled && activity.isCachedFileValid(cacheItem.fileName)) {
										activity.m_AudioCacheService
												.setFlag(uri, true);
									} else {
										activity.m_AudioCacheService
												.setState(uri, CacheItem.CacheState.NONE);
									}
								}
								isFlaggedTextUpdate = true;
							}
						}
					}
				}
			} else if (activity.m_Playlist != null) {
				AudioCacheService cacheService = activity.m_AudioCacheService;
			}

			return isFlaggedTextUpdate;
		}

		@Override
		protected final void onCancelled() {
		}
	}
}
