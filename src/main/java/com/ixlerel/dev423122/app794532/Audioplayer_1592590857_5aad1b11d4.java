/*
 * Runs an audio playlist screen: it obtains a playlist, lists it in a RecyclerView, and drives
 * playback through a bound AudioService while an AudioCacheService tracks cached files. onCreate
 * either builds the playlist at once from resource arrays or asks the playlist manager service to
 * load or expand it; that result comes back as a local broadcast to PlaylistManagerReceiver, which
 * swaps the playlist in and syncs it with the service. onStart binds both services and registers
 * three local receivers, and onStop undoes each of them, so service broadcasts reach this screen
 * only between those calls. Shuffle and repeat choices persist in SharedPreferences and override
 * the playlist's own values. Context menu groups start ringtone setting behind permission prompts,
 * sharing, a track info dialog and cache downloads.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1592590857_5aad1b11d4 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	/**
	 * One checker is shared by every instance of this activity because the field is static;
	 * isParentReachable passes it this activity and the "material" key on each call.
	 */
	private static ParentChecker parentReachability = new ParentChecker();
	private static boolean enabled = true;

	@Override
	protected boolean isParentReachable() {
		return parentReachability.isReachable(this, "material");
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return kActivityType;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1592590857_5aad1b11d4_activity_title);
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
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Category passed to Analytics.logEvent for every play and refresh event in this class;
	 * getEventName lowercases it, so "Audio" yields "audio_event".
	 */
	private static final String	kActivityType = "Audio";

	private static final String getEventName() {
		return kActivityType.toLowerCase() + "_event";
	}

	/**
	 * Passed to AppLabels.getLabel to build fallback share text when no track text is available;
	 * no code in this class assigns it a value other than -1.
	 */
	int				artworkResId		= -1;

	private LocalBroadcastManager	broadcastManager;

	private SetRingtoneReceiver			setRingtoneReceiver;
	private PlaylistManagerReceiver		playlistManagerReceiver;

	protected RecyclerView				recyclerView;						// the view that will hold the list.
	private Playlist					playlist;							// the list of data to display.

	/**
	 * Together with pendingPosition this carries a sound-setting request across the permission
	 * dialog, the system permission result and the write-settings screen. The code is the context
	 * menu group (1 ringtone, 2 notification, 3 alarm); -1 in either field means nothing is
	 * pending.
	 */
	private int pendingRequestCode = -1;
	private int pendingPosition = -1;

	private ImageButton		playButton;
	private ImageButton		pauseButton;

	private TextView		titleView;
	private SeekBar			seekBar;
	private TextView		currentTimeView;
	private TextView		totalTimeView;
	/**
	 * Re-read from PodcastPreferences on every onStart, so a change made on another screen is
	 * picked up when this one returns to the foreground.
	 */
	private PlayerType		playerType			= PlayerType.STREAM;
	private Toast			toast				= null;
	/**
	 * Both colors are replaced in applyColors from the toolbar theme or the swatch color; these
	 * starting values only show if no theme colour is found.
	 */
	private int				activeColor			= 0xdfffffff;
	private int				inactiveColor		= 0xdfffffff;
	private int				backgroundColor;

	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * serviceBound turns true only in onServiceConnected, while serviceBinding turns true as soon
	 * as bindService is requested; onStart checks both so a second bind is not issued while the
	 * first connection is still pending. onStop resets both.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = false;
	private boolean shareVisible = false;

	/**
	 * Flipped on each blinker tick; the runnable shows the time view when it is true and hides it
	 * when false, so two ticks make one blink.
	 */
	private boolean blinkOn = false;
	private final Handler handler = new Handler();
	private CacheSyncTask cacheTask;
	/**
	 * Taken from the default display in onCreate; stays -1 when getDefaultDisplay returns null.
	 */
	private int displayRotation = -1;
	/**
	 * Track requested by the launching intent's "AutoPlayTrack" extra, read only on a fresh
	 * create. It is consumed once by onServiceConnected or refreshAdapter, whichever first sees
	 * both a playlist and the service, and then reset to -1.
	 */
	private int autoPlayTrackIndex = -1;
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	/**
	 * True only on a fresh launch that did not come from the notification; it makes track 0 start
	 * once when both playlist and service are ready, and is cleared after that check.
	 */
	private boolean initialLoad;
	
	/**
	 * Receives the AudioService from the binder's weak reference, refreshes the controls, and then
	 * reconciles playlists: an empty service gets this playlist, and a service already holding the
	 * same playlist has its instance adopted so UI and service share one object. Pending autoplay
	 * runs last, after the reconciliation.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			ServiceBinder serviceBinder = (ServiceBinder) binder;
			audioService = (AudioService) serviceBinder.serviceRef.get();
			serviceBound	= true;
			updateFromService();

			// A paused session on this playlist is shown by blinking the current time, so the
			// blinker restarts whenever the screen reconnects to a paused service.
			if (null != audioService && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
				if (null != blinker)
					blinker.start();
			}

			if (null != playlist && null != audioService) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// With no playlist in the service, this one is handed over and playback is set to
				// begin from position 0 rather than any kept position.
				if (null == servicePlaylist || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					audioService.setKeepPosition(false);
				} else if (playlist.isSamePlaylist(servicePlaylist)) {
					// Adopting the service's object keeps the current index and player state the
					// service maintains; the adapter is pointed at the same object so rows reflect
					// it.
					playlist = servicePlaylist;
					audioService.startPosition = 0;
					audioService.setKeepPosition(false);

					PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
					if (null != adapter) {
						adapter.setPlaylist(servicePlaylist);
					}
				}

				// Autoplay only starts when the service is stopped, or paused on a different
				// playlist; a playing service, or one paused on this playlist, is left alone.
				// Example: service paused on this same playlist with autoPlayTrackIndex 2 gives no
				// playTrack call, yet both flags are still cleared so the request is not retried.
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (autoPlayTrackIndex >= 0) {
					if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
						playTrack(autoPlayTrackIndex);
					autoPlayTrackIndex = -1;
					initialLoad		   = false;
				} else if (initialLoad) {
					if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
						playTrack(0);
					initialLoad		   = false;
				}
			}

			// Both getters read the stored preference first, so the icons show the saved choice
			// even when the service reports a different mode.
			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceBound	= false;
		}
	};

	/**
	 * On connection the cache service is given its working file and told to load the per-screen
	 * cache file; the disconnect path drops cacheHelper along with the bound flag.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			ServiceBinder serviceBinder = (ServiceBinder) binder;
			audioCacheService = (AudioCacheService) serviceBinder.serviceRef.get();
			cacheBound	= true;
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_5aad1b11d4_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			cacheBound	= false;
			cacheHelper = null;
		}
	};

	private MetadataTask cacheHelper;
	/**
	 * BlinkTimer calls this runnable repeatedly while started; Paused states start it and
	 * stopBlinking stops it and forces the time visible so it is never left hidden.
	 */
	private BlinkTimer					blinker					= new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (null != currentTimeView) {
				if (blinkOn)
					currentTimeView.setVisibility(View.VISIBLE);
				else
					currentTimeView.setVisibility(View.INVISIBLE);

				blinkOn = !blinkOn;
			}
		}
	});
	/**
	 * Polls the service once per second while it is playing; it reschedules itself only when
	 * isPlaying is true, so a pause or stop ends the loop without explicit removal. A position of
	 * -1 is shown as "0:00".
	 */
	private Runnable					progressRunnable		= new Runnable() {
		@Override
		public void run() {
			if (null == audioService)
				return;
			if (null != seekBar) {
				int pos = audioService.getPosition();
				if (pos != -1) {
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.format(pos));
				} else {
					seekBar.setProgress(pos);
					setCurrentTime("0:00");
				}

				if(audioService.isPlaying())
					seekBar.postDelayed(this, 1000);
				
			}
		}
	};

	/**
	 * Order matters here: the controls stub is inflated before buttons are looked up, the
	 * RecyclerView is set up before any playlist is built, and saved state is restored before
	 * choosing how to obtain the playlist, because that choice reads the restored flags.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1592590857_5aad1b11d4_activity_title);

		// The stub is replaced by the music_controls layout; NO_ID as the inflated id lets the
		// inflated view keep whatever id its own layout gives it.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View controlsView = controlsStub.inflate();
			if (controlsView == null)
				controlsStub.setVisibility(View.GONE);
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
			shuffleIndicator.setOnClickListener(this);

		ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
			repeatIndicator.setOnClickListener(this);

		recyclerView				= (RecyclerView)findViewById(R.id.recycler);	// get a reference to the recycler view
		recyclerView.setHasFixedSize(true);											// improve performance if we know size of content is fixed.
		layoutManager = new LinearLayoutManager(this);								// uses the vertical list layout.
		recyclerView.setLayoutManager(layoutManager);

		// Becomes true when a track info dialog was open or a lookup was in progress before
		// recreation; it makes the playlist load below request a max age of 0 instead of one day.
		boolean restoringTrackInfo = false;
		if (null != savedInstanceState) {
			// Each key read here must match the one written in onSaveInstanceState, including
			// "LastBad7Html".
			showingTrackInfo		= savedInstanceState.getBoolean("ShowingTrackInfo");
			restoringTrackInfo		= showingTrackInfo;
			lastBadHtml				= savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem	= savedInstanceState.getParcelable("GettingTrackInfo");
			if (null != pendingTrackInfoItem)
				restoringTrackInfo	= true;
			trackInfoTitle			= savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum			= savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist			= savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear			= savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast		= savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription	= savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY		= savedInstanceState.getInt	  ("TrackInfoScrollY", 0);
			statusText				= savedInstanceState.getString("StatusText");

			// Restores the title text that was showing before recreation, and also seeds
			// statusText through setTrackTitle.
			if (null != statusText)
				setTrackTitle(statusText);

			startProgressWhenReady	 	= savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction		 	= savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable			= savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		boolean fromNotification = false;

		if (null != intent) {
			// The extra is ignored when savedInstanceState exists, so a rotation or other
			// recreation does not restart the requested track.
			autoPlayTrackIndex		= savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification		= intent.getBooleanExtra("fromNotification", false);
		}
		// Reopening from the notification leaves initialLoad false so the currently playing
		// session is not replaced by track 0.
		initialLoad = null == savedInstanceState && !fromNotification;

		// If the manager is already loading, no new request is sent; its broadcast will deliver
		// the playlist to PlaylistManagerReceiver. Expandability is only recomputed on a fresh
		// create, because saved state already restored both flags.
		if (Audioplayer_1592590857_5aad1b11d4_PlaylistManager.isLoading(this)) {
			if (null == savedInstanceState) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_5aad1b11d4_track_types, R.array.Audioplayer_1592590857_5aad1b11d4_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audioplayer_1592590857_5aad1b11d4_PlaylistManager.isExpanding(this))
				startRefreshAnimation();
		} else {
			// An expandable playlist goes through the manager service asynchronously; otherwise it
			// is built here synchronously from the resource arrays and shown immediately.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_5aad1b11d4_track_types, R.array.Audioplayer_1592590857_5aad1b11d4_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is either 0 or DateUtils.DAY_IN_MILLIS, which is 86,400,000 ms.
				loadPlaylist(showingTrackInfo || restoringTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				// This id must stay identical to the one in expandPlaylist so both code paths
				// share one playlist.
				expander.id			 = "Audioplayer_1592590857_5aad1b11d4/playlist" + "_" + 60;
				// addTracks returns the builder that is configured and built; modes come from
				// preferences so the saved shuffle and repeat choices apply to the fresh list.
				Playlist.PlaylistExpander resourceExpander = expander.addTracks(this, R.array.Audioplayer_1592590857_5aad1b11d4_track_files, R.array.Audioplayer_1592590857_5aad1b11d4_track_titles, R.array.Audioplayer_1592590857_5aad1b11d4_track_descriptions, R.array.Audioplayer_1592590857_5aad1b11d4_track_types);
				resourceExpander.loadMode	 = Playlist.LoadMode.AUTOMATIC;
				resourceExpander.shuffleMode = getShuffleMode();
				resourceExpander.repeatMode	 = getRepeatMode();
				// The class name is the creator id, which ties the list to this screen.
				resourceExpander.creatorId			 = getClass().getName();
				playlist = resourceExpander.build();
				refreshAdapter();
			}
		}

		// the volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Called again from onDelayedAdLoad with the same layout.
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adLayout);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (null != display)
			displayRotation = display.getRotation();

		// -1 tells applyColors to take its colors from the toolbar theme rather than from a
		// supplied value.
		applyColors(-1);
	}

	/**
	 * activeColor comes from the toolbar theme's primary color, or from the supplied value when it
	 * is not -1; inactiveColor starts equal to it and is replaced by ThemeUtils.getSecondaryColor
	 * when a toolbar theme exists. Playback buttons, title and times use the active color, while
	 * the shuffle and repeat indicators start inactive until updateShuffleIcon or updateRepeatIcon
	 * recolors them.
	 */
	private void applyColors(int toolbarTextIconColor) {
		if (toolbarTextIconColor == -1) {
			int toolbarThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (toolbarThemeId != 0)
				activeColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
		} else {
			activeColor = toolbarTextIconColor;
		}

		inactiveColor = activeColor;

		int toolbarThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (toolbarThemeId != 0)
			inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarThemeId), activeColor);


		ImageView playIcon = (ImageView) findViewById(R.id.play);
		if (playIcon != null)
			playIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

		ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
		if (pauseIcon != null)
			pauseIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

		TextView titleText = (TextView) findViewById(R.id.track_title);
		if (titleText != null)
			titleText.setTextColor(activeColor);

		TextView timeCurrentText = (TextView) findViewById(R.id.time_current);
		if (timeCurrentText != null)
			timeCurrentText.setTextColor(activeColor);

		ImageView prevIcon   = (ImageView) findViewById(R.id.prev);
		if (prevIcon != null)
			prevIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

		ImageView nextButton = (ImageView) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
			shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
			repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

		TextView timeTotalText = (TextView) findViewById(R.id.time_total);
		if (timeTotalText != null)
			timeTotalText.setTextColor(activeColor);
	}

	/**
	 * A swatch of -1 leaves the controls background unchanged, but the text and icon colors are
	 * always reapplied.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchColor, int toolbarTextIconColor) {
		if (-1 != swatchColor) {
			backgroundColor = swatchColor;

			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if ( null != controls )
				controls.setBackgroundColor(backgroundColor);
		}

		applyColors(toolbarTextIconColor);
	}

	/**
	 * Binding and receiver registration are guarded so calling onStart again without an onStop
	 * does nothing twice. cacheBound takes bindService's return value, so it is true as soon as
	 * binding starts, before the connection callback arrives.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// update player type
		playerType = PodcastPreferences.getPlayerType(this);

		// bind to the audio service
		if (!serviceBound && !serviceBinding) {
			serviceBinding	= true;
			// The START action and player type 0 travel in the bind intent.
			Intent intent	= new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			cacheBound	= bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// create the service receiver
		if (null == audioServiceReceiver) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (null != audioServiceReceiver)
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
		}

		// listen for ringtone results
		if (null == setRingtoneReceiver) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (null != setRingtoneReceiver)
				broadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
		}

		// listen for playlist manager broadcasts
		if (null == playlistManagerReceiver) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (null != playlistManagerReceiver)
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
		}

		// Usually runs before the service connection completes, so with a null service it shows
		// the idle state until onServiceConnected calls it again.
		updateFromService();
	}

	/**
	 * When returning from the stopped state, the manager's stored status decides what to do for an
	 * expandable playlist: EXPANDED triggers a fresh expansion, SAVED reloads with a one-day max
	 * age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Audioplayer_1592590857_5aad1b11d4_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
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
	 * Saves the scroll position on every pause; retainedForConfigChange is cleared here and set
	 * again only if onRetainCustomNonConfigurationInstance runs for a configuration change.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainedForConfigChange = false;
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adLayout);
	}

	/**
	 * An expandable playlist is written back unless the manager is already saving or expanding.
	 * Then the cache task is cancelled, both services are unbound, all three receivers are
	 * unregistered, and the cached seekbar and title views are dropped so updateFromService and
	 * setTrackTitle look them up again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Audioplayer_1592590857_5aad1b11d4_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (null != cacheTask) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound	= false;
			serviceBinding  = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound	= false;
			audioCacheService	= null;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		titleView	= null;
		seekBar		= null;

		stopRefreshAnimation();
	}

	/**
	 * The track info task is cancelled and its pending item dropped before the base teardown, so
	 * no lookup remains tied to this instance.
	 */
	@Override
	public void onDestroy() {
		if (null != trackInfoTask) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		audioService		= null;
		super.onDestroy();
	}

	/**
	 * Marks that the activity is being kept for a configuration change; onPause clears the flag
	 * again.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainedForConfigChange = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The scroll offset is captured only while the track info dialog is shown and its view exists;
	 * otherwise the last stored trackInfoScrollY is not written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (null != pendingTrackInfoItem)
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && null != trackInfoView) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (null != scrollView) {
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
	 * Used by restoreListPosition and saveListPosition to scroll to or read the first fully
	 * visible row.
	 */
	protected LinearLayoutManager layoutManager;

	/**
	 * Found in onCreateOptionsMenu only when needRefreshAction is true; null otherwise, which
	 * makes startRefreshAnimation defer the spinner.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the menu existed; onCreateOptionsMenu replays it once
	 * refreshMenuItem is available.
	 */
	private boolean startProgressWhenReady;

	private boolean needRefreshAction;
	boolean			showingTrackInfo;
	int				trackInfoScrollY;
	String			trackInfoTitle;
	String			trackInfoAlbum;
	String			trackInfoArtist;
	String			trackInfoYear;
	String			trackInfoShoutcast;
	String			trackInfoDescription;

	/**
	 * Item whose info is being fetched; it survives recreation through the "GettingTrackInfo"
	 * parcelable so the lookup can be restarted when the progress dialog is prepared again.
	 */
	AudioItem		pendingTrackInfoItem;
	MetadataTask	trackInfoTask;
	/**
	 * Written from the lookup's error callback and read on the UI thread through isNewMetadata,
	 * hence volatile.
	 */
	volatile String lastBadHtml;
	private boolean retainedForConfigChange;
	private boolean playlistExpandable;
	private View trackInfoView;
	private String statusText;

	/**
	 * Publishes an empty playlist with the same id and current modes as the manager's loaded
	 * playlist, then asks the manager service to fill it from the resource arrays and save it to
	 * the JSON file afterwards. The result arrives as a PLAYLIST_EXPANDED broadcast, and the
	 * spinner runs until then or until an expansion error.
	 */
	private void expandPlaylist() {
		Intent intent 		= new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1592590857_5aad1b11d4_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id 	= "Audioplayer_1592590857_5aad1b11d4/playlist" + "_" + 60;
		expander.loadMode 	= Playlist.LoadMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.creatorId 		= getClass().getName();
		Audioplayer_1592590857_5aad1b11d4_PlaylistManager.setLoadedPlaylist(expander.build());

		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 			R.array.Audioplayer_1592590857_5aad1b11d4_track_files);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 			R.array.Audioplayer_1592590857_5aad1b11d4_track_titles);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 	R.array.Audioplayer_1592590857_5aad1b11d4_track_descriptions);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 		R.array.Audioplayer_1592590857_5aad1b11d4_track_types);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", 				"Audioplayer_1592590857_5aad1b11d4_playlist.json");
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 	true);
		startService(intent);

		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the saved scroll position. It repeats the autoplay rule from onServiceConnected because
	 * either one may be the first to see both a playlist and a bound service.
	 */
	private void refreshAdapter() {
		if (null == recyclerView)
			return;

		if (null == recyclerView.getAdapter()) {
			recyclerView.setAdapter(new PlaylistAdapter(this,
												 		this,
												 		this,
														playlist,
														R.layout.audio_list_row_audioplayer_1592590857_5aad1b11d4));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (null != adapter)
				adapter.setPlaylist(playlist);
		}

		restoreListPosition();

		if (null == playlist || null == audioService)
			return;

		if (autoPlayTrackIndex >= 0) {
			boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
				playTrack(autoPlayTrackIndex);
			autoPlayTrackIndex = -1;
		} else if (initialLoad) {
			boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
				playTrack(0);
		} else {
			// Neither autoplay nor initial load is pending, so there is no flag to clear.
			return;
		}

		initialLoad		   = false;
	}

	// Implementation of the {@link PlaylistAdapter.ItemClickListener} interface.
	@Override
	public final void onItemClick(int position) {
		// Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
		if (position < 0)
			return;
		
		playTrack(position);

		getEventName();
		getActivityTitleForAnalytics();
		Analytics.logEvent(kActivityType, "Play", "Audioplayer_1592590857_5aad1b11d4");
	}

	/**
	 * The local selection moves even when the service is absent, but playback starts only if the
	 * adapter returns an item for the position and the service is bound. The service receives this
	 * playlist and a play intent with the index; titleView is cleared so the next
	 * updateFromService replaces the title.
	 */
	private void playTrack(int position) {
		if (null != playlist)
			playlist.setCurrentIndex(position);

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item 			= null != adapter ? adapter.getItem(position) : null;
		if (null == item || null == audioService)
			return;
		audioService.setPlaylist(playlist);
		audioService.startPosition = 0;
		audioService.setKeepPosition(false);

		Intent intent 			= new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
		startService(intent);

		titleView	= null;
		// When not yet bound, the same play intent is used to bind, and the connection callback
		// refreshes the UI instead of updateFromService.
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateFromService();
		}
	}

	private static final String prefsName = "com.ixlerel.dev423122.app794532.AudioActivity";

	/**
	 * Holds the shared REPEAT_MODE and PLAYLIST_MODE keys; the list position uses getPreferences,
	 * a separate per-activity file.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences(prefsName, MODE_PRIVATE);
	}

	/**
	 * Pushes the mode to the service and the local playlist, updates the icon, and stores the enum
	 * name. loadRepeatMode parses that name with valueOf, so renaming a RepeatMode constant would
	 * make stored values throw IllegalArgumentException.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastMsg) {
		if (null != audioService)
			audioService.setRepeatMode(mode);

		if (null != playlist)
			playlist.repeatMode = mode;

		updateRepeatIcon(mode);

		// write the repeat mode to preferences so we can restore the selection
		SharedPreferences prefs = getPrefs();
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if ( null != editor ) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (null != toastMsg && toastMsg.length() > 0)
			showToast(toastMsg);
	}

	/**
	 * Applies the mode to the local playlist and then to the service's copy, stores it under
	 * PLAYLIST_MODE, and updates the icon. Switching to SEQUENTIAL does not reorder either list.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastMsg) {
		if (null != playlist) {
			playlist.shuffleMode = mode;
			// Switching to shuffle reshuffles the playlist.
			if (mode == Playlist.ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}

		Playlist servicePlaylist = null != audioService ? audioService.getPlaylist() : null;
		if (null != servicePlaylist) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				// The service copy is reshuffled only when its order differs from the local
				// list, so a shared ordering is not disturbed.
				if (null == playlist || !servicePlaylist.hasSameOrder(playlist))
					servicePlaylist.shuffle();
			}
		}

		updateShuffleIcon(mode);

		// write the shuffle mode to preferences so we can restore the selection
		SharedPreferences prefs = getPrefs();
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}

		}

		if (null != toastMsg && toastMsg.length() > 0)
			showToast(toastMsg);
	}

	/**
	 * loadRepeatMode returns a value whenever preferences exist, defaulting to OFF, so the
	 * playlist and service fallbacks are used only if getSharedPreferences returns null.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = loadRepeatMode();
		if (null == mode) {
			if (null != playlist) {
				mode = playlist.repeatMode;
			} else {
				mode = null != audioService ? audioService.getRepeatMode() : Playlist.RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Same lookup order as getRepeatMode: stored preference first, defaulting to SEQUENTIAL when
	 * nothing is stored.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = loadShuffleMode();

		if (null == mode) {
			if (null != playlist) {
				mode = playlist.shuffleMode;
			} else {
				mode = null != audioService ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * A missing key yields OFF's name; a stored name that no longer matches a constant makes
	 * valueOf throw.
	 */
	private Playlist.RepeatMode loadRepeatMode() {
		SharedPreferences prefs = getPrefs();
		return null != prefs ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
	}

	private Playlist.ShuffleMode loadShuffleMode() {
		SharedPreferences prefs = getPrefs();
		return null != prefs ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
	}

	/**
	 * Reads "listIndex" from this activity's own preferences, defaulting to 0, and scrolls there
	 * without animation.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (null != prefs) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (null != layoutManager)
				layoutManager.scrollToPosition(listIndex);
		}
	}

	/**
	 * Stores the first fully visible row, plus the playlist's player state name and current index
	 * when a playlist exists, all in one commit.
	 */
	private void saveListPosition() {
		if (null != layoutManager) {
			// NO_POSITION means no row is fully visible, such as an empty list, and is stored as 0.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION)
				listIndex = 0;

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if ( null != prefs ) {
				SharedPreferences.Editor editor = prefs.edit();
				if ( null != editor ) {
					editor.putInt ("listIndex", listIndex);

					if ( null != playlist ) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * The share action is kept, and forced onto the toolbar with its icon, only when shareVisible
	 * is set. The refresh action is kept only when needRefreshAction is set, and a spinner
	 * requested earlier is started now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (null != item) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (null != item) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				startRefreshAnimation();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Runs each time the menu opens, so the checked entries follow the current preference values.
	 * Any shuffle mode other than SEQUENTIAL checks the "on" entry, and an unmatched repeat mode
	 * falls back to "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// check the current shuffle mode
		MenuItem listMenuItem 		= menu.findItem(R.id.shuffle_mode);
		SubMenu subMenu 		= listMenuItem != null ? listMenuItem.getSubMenu() : null;
		if (null != subMenu) {
			Playlist.ShuffleMode mode = getShuffleMode();
			int menuItemId = mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
			MenuItem item = subMenu.findItem(menuItemId);
			if (null != item)
				item.setChecked(true);
		}

		// check the current repeat mode
		listMenuItem		= menu.findItem(R.id.repeat_mode);
		subMenu 			= listMenuItem != null ? listMenuItem.getSubMenu() : null;
		if (null != subMenu) {
			Playlist.RepeatMode mode = getRepeatMode();
			int mappedItemId 	 = R.id.repeat_mode_off;
			switch (mode) {
				case ALL_TRACKS:
					mappedItemId = R.id.repeat_mode_all;
					break;

				case ONE_TRACK:
					mappedItemId = R.id.repeat_mode_single;
					break;

				default:
					break;
			}

			MenuItem item = subMenu.findItem(mappedItemId);
			if (null != item)
				item.setChecked(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The repeat entries count as handled only with a playlist present; the shuffle entries leave
	 * handled false, so super.onOptionsItemSelected also runs for them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)	{
		boolean handled = false;

		int id = item.getItemId();
		switch (id) {
		case R.id.refresh:
			// The scroll position is saved before the re-expansion replaces the list, so
			// refreshAdapter can restore it.
			saveListPosition();
			expandPlaylist();
			getEventName();
			getActivityTitleForAnalytics();
			Analytics.logEvent(kActivityType, "Refresh", "Audioplayer_1592590857_5aad1b11d4");
			handled = true;
			break;

		case R.id.stop:
			if (null != audioService)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));

			handled = true;
			break;

		case R.id.repeat_mode_off:
			if (null != playlist) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (null != playlist) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (null != playlist) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		// Prefers the service's now-playing text, skipped when it equals the no-track string, and
		// appends the URI for streams. Without a service track it falls back to the current item
		// of the local playlist, then to the app label. Example: text "Song" on a stream with URI
		// U gives the listening_to text for "Song", a space, then U.
		case R.id.share:
			String builtText = "";
			if (null != audioService && audioService.hasTrack()) {
				String title = audioService.getNowPlayingText();
				if (null != title && title.length() > 0 && !title.equals(getString(R.string.no_track)))
					builtText = getString(R.string.listening_to, title);

				AudioItem currentItem = audioService.getCurrentItem();
				if ( null != currentItem ) {
					if (currentItem.isStream()) {
						if (builtText.length() > 0)
							builtText += " ";
						builtText += currentItem.uri;
					}
				}

			} else if (null != playlist) {
				if (playlist.getCurrentIndex() != -1) {
					AudioItem currentItem = playlist.getCurrentItem();
					builtText = buildNowPlayingText(currentItem);
				}
			}
			
			if (builtText.length() == 0)
				builtText = getString(R.string.listening_to, AppLabels.getLabel(this, artworkResId));

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, builtText);
			startActivity(sendIntent);
			handled = true;
			break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * True only when the service holds a playlist that isSamePlaylist this activity's. Most UI updates
	 * are gated on this so another player's session does not drive these controls.
	 */
	private boolean isPlayingThisPlaylist() {
		return null != audioService && null != playlist && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// The context menu for the list view items
	@Override
	public final void onCreateContextMenu(ContextMenu menu, int position) {
		if ( null != playlist && playlist.isValidIndex(position) ) {
			AudioItem item = playlist.getItem(position);
			if ( null != item ) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed && hasPhoneService())
				menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
				menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
		}
	}

	// Handles the list item context menu
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position comes back through the item id; -1 is passed to the base class.
		int position  = item.getItemId();
		if ( position == -1 )
			return super.onContextItemSelected(item);

		// Groups 1 to 3 follow one pattern: with write-settings access already granted they go on
		// to the storage permission step, otherwise the settings permission is requested first.
		// The group number becomes the request code that later picks the RingtoneManager type.
		switch (item.getGroupId()) {
			case 1: {
				if (ringtoneAllowed) {
					if (canWriteSettings()) {
						requestRingtonePermission(1, position);
					} else {
						requestSettingsPermission(1, position);
					}
				}
				break;
			}

			case 2: {
				if (notificationAllowed) {
					if (canWriteSettings()) {
						requestRingtonePermission(2, position);
					} else {
						requestSettingsPermission(2, position);
					}
				}
				break;
			}

			case 3: {
				if (alarmAllowed) {
					if (canWriteSettings()) {
						requestRingtonePermission(3, position);
					} else {
						requestSettingsPermission(3, position);
					}
				}
				break;
			}

			// Shares the selected row rather than the playing track; a missing item or playlist
			// shows an error toast instead of sending.
			case 4: {
				if (shareAllowed) {
					Intent sendIntent = null;
					if (null != playlist) {
						AudioItem selectedItem = playlist.getItem(position);
						if (null != selectedItem) {
							String builtText = buildNowPlayingText(selectedItem);
							if (builtText.length() == 0)
								builtText = getString(R.string.listening_to, AppLabels.getLabel(this, artworkResId));

							sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, builtText);

						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (null != sendIntent)
						startActivity(sendIntent);
				}

				break;
			}

			// Only stores the item and shows the progress dialog; onPrepareDialog for
			// GET_TRACK_INFO_DIALOG starts the actual lookup.
			case 6: {
				if ( null != playlist ) {
					AudioItem selectedItem = playlist.getItem(position);
					if ( null != selectedItem ) {
						pendingTrackInfoItem = selectedItem;
						showDialog(GET_TRACK_INFO_DIALOG);
					}
				}
				break;
			}

			// Downloads the track and plays it once cached: the cache service is given a
			// PendingIntent for AudioService's PLAY action carrying index, playlist id, manager
			// prefix, title and a nested PendingIntent that reloads the playlist from its JSON
			// file. Each PendingIntent takes its own request code from RequestCodes.next, so they
			// are not matched to one another. Live and non-downloadable items are skipped.
			case 11: {
				if ( null != playlist ) {
					AudioItem itemDownload = playlist.getItem(position);
					if ( null != itemDownload && itemDownload.isDownloadable() && (!itemDownload.type.isLive()) ) {

						// create a pending intent used by the Audio Cache Service to play a track
						// when it's done downloading
						int 	actionId  	= RequestCodes.next();

						Playlist cachePlaylist = playlist;
						String title 	= itemDownload.title;

						Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", 	position);
						playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE",	0);
						if (null != cachePlaylist) {
							playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", cachePlaylist.id);
						}

						playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_5aad1b11d4_PlaylistManager.getActionPrefix());
						if (null != title && !title.isEmpty())
							playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);

						Intent loadIntent 	= Audioplayer_1592590857_5aad1b11d4_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_5aad1b11d4_playlist.json");
						playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

						PendingIntent pendingIntent = PendingIntent.getService(this, actionId, playIntent, 0);
						if (null != pendingIntent) {
							// A bound cache service is called directly; otherwise the same request
							// is sent as a DOWNLOAD intent that starts the service.
							if (null != audioCacheService) {
								audioCacheService.enqueueDownload(itemDownload.uri, false, true, pendingIntent);
							} else {
								Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", itemDownload.uri);
								intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true );
								intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(intent);
							}

							getEventName();
							getActivityTitleForAnalytics();
							Analytics.logEvent(kActivityType, "Play", "Audioplayer_1592590857_5aad1b11d4");
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}

			// Same download path as group 11 but without any autoplay intent.
			case 12: {
				if ( null != playlist ) {
					AudioItem itemDownload = playlist.getItem(position);
					if ( null != itemDownload && itemDownload.isDownloadable() && (!itemDownload.type.isLive())) {
						if (null != audioCacheService) {
							audioCacheService.download(itemDownload.uri);
						} else {
							Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", itemDownload.uri);
							intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false );
							startService(intent);
						}
					}
				}
				break;
			}

			// Cancelling needs a bound cache service; with none, the selection is ignored.
			case 13: {
				if ( null != playlist && null != audioCacheService ) {
					AudioItem itemCancel = playlist.getItem(position);
					if ( null != itemCancel )
						audioCacheService.cancelDownload(itemCancel.uri);
				}

				break;
			}

			case 14: {
				playTrack(position);
				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent(kActivityType, "Play", "Audioplayer_1592590857_5aad1b11d4");
				break;
			}

			case 15: {
				playTrack(position);
				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent(kActivityType, "Play", "Audioplayer_1592590857_5aad1b11d4");
				break;
			}

			// Pauses only when the row is the current track of the playlist the service is
			// playing; for any other row the selection is ignored.
			case 16: {
				boolean isPlayingThisTrack = null != audioService && null != playlist && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
				if (isPlayingThisTrack) {
					audioService.startPosition = 0;
					audioService.setKeepPosition(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}

				break;
			}

			// Same guard as group 16, sending the stop action instead.
			case 17: {
				boolean isPlayingThisTrack = null != audioService && null != playlist && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
				if (isPlayingThisTrack) {
					audioService.startPosition = 0;
					audioService.setKeepPosition(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}

				break;
			}

			// Restarts the row from zero: for the playing track the service seeks to 0 and the
			// cached progress is reset, and for any other row only the cached progress is reset,
			// which needs a bound cache service. The list is redrawn only when one of those
			// changes was made.
			case 18: {
				if (null != audioService && null != playlist) {
					boolean isPlayingThisTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isPlayingThisTrack) {
						audioService.startPosition = 0;
						audioService.setKeepPosition(false);
						audioService.seekTo(0);

						if (null != audioCacheService)
							audioCacheService.setProgress(playlist.getUri(position), 0);

					} else if (null != audioCacheService){
						audioCacheService.setProgress(playlist.getUri(position), 0);
						isPlayingThisTrack = true;
					}

					if (isPlayingThisTrack) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (null != adapter)
							adapter.notifyDataSetChanged();
					}
				}

				break;
			}

			// Removes the cached copy either directly or through a DELETE intent to the cache
			// service.
			case 19: {
				if ( null != playlist ) {
					AudioItem itemDelete = playlist.getItem(position);
					if ( null != itemDelete ) {
						if (null != audioCacheService)
							audioCacheService.deleteCached(itemDelete.uri);
						else {
							Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", itemDelete.uri);
							startService(intent);
						}
					}
				}
				break;
			}

			default:
				return super.onContextItemSelected(item);
		}

		// Every handled group returns true here, even when its guard skipped the action.
		return true;
	}

	/**
	 * Remembers the request so a permission dialog or system result can resume it. With storage
	 * already granted, it sets the sound immediately and clears the pending values.
	 */
	private void requestRingtonePermission(final int requestCode, final int position) {
		pendingRequestCode 	 = requestCode;
		pendingPosition	 = position;
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// With a rationale needed, the request is made only after the user confirms, using the
			// stored pendingRequestCode; cancelling either way clears the pending values.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Audioplayer_1592590857_5aad1b11d4.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingRequestCode);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								pendingRequestCode   = -1;
								pendingPosition = -1;
								break;
							default:
								pendingRequestCode   = -1;
								pendingPosition = -1;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode   = -1;
						pendingPosition = -1;
					}
				});
			} else {
				// The result arrives in onRequestPermissionsResult, which reads pendingPosition.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			}
		} else {
			// Request codes 1, 2 and 3 map to TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM; any
			// other code sets nothing but still clears the pending values.
			switch (requestCode) {
				case 1:
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					break;

				case 2:
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case 3:
					setAsSound(position, RingtoneManager.TYPE_ALARM);
					break;
			}

			pendingRequestCode   = -1;
			pendingPosition = -1;
		}
	}

	/**
	 * One click listener serves both buttons and switches on the button id; the cancel listener
	 * covers dismissal by back or outside touch.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	/**
	 * An empty grantResults array, as happens when the request is interrupted, sets nothing. The
	 * pending values are cleared after every result, including codes passed to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// pendingPosition holds the list position stored by
					// requestRingtonePermission.
					setAsSound(pendingPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}

			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}

			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			}

			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}

		pendingRequestCode   = -1;
		pendingPosition = -1;
	}

	/**
	 * position receives the list position from onContextItemSelected and is replayed through
	 * onActivityResult after the settings screen closes.
	 */
	private void requestSettingsPermission(int requestCode, int position) {
		pendingRequestCode 	 = requestCode;
		pendingPosition	 = position;

		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						// The package URI makes the settings screen open on this app's entry;
						// request code 50 is what onActivityResult checks for.
						intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
						startActivityForResult(intent, 50);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						pendingRequestCode   = -1;
						pendingPosition = -1;
						break;
					default:
						pendingRequestCode   = -1;
						pendingPosition = -1;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRequestCode   = -1;
				pendingPosition = -1;
			}
		});
	}

	/**
	 * Below API 23 (M) write-settings access is granted at install time, so the check is true.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Clears the task and pending item at once, then does the UI work on the handler. With a
	 * result, the title becomes the item title, two line separators and the song title when one
	 * exists, and a status block lists online state, listeners, peak, max and bitrate; with no
	 * result only the item title is used. Example: "Morning Show" and song "Tune" give "Morning
	 * Show", a blank line, then "Tune".
	 */
	private void onTrackInfoLoaded(final AudioItem item, final LoadResult result) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		if (null != handler) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The progress dialog is removed rather than dismissed so onCreateDialog
					// builds a fresh one for the next lookup.
					removeDialog(GET_TRACK_INFO_DIALOG);

					if (null != result && result != LoadResult.empty()) {
						String separator = System.getProperty("line.separator");
						if (result.getSongTitle().length() > 0) {
							trackInfoTitle = item.title +
									separator +
									separator +
									result.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}

						StringBuilder status = new StringBuilder();
						status.append(getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
								.append(separator)
								.append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners))
								.append(separator)
								.append(getString(R.string.metadata_peak_listeners, result.peakListeners))
								.append(separator)
								.append(getString(R.string.metadata_max_listeners, result.maxListeners))
								.append(separator)
								.append(getString(R.string.metadata_bitrate, result.bitrate));

						trackInfoShoutcast = status.toString();
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}

					// Artist, album and year are cleared for each lookup, so onPrepareDialog hides
					// those sections unless they are filled later.
					trackInfoArtist		  = "";
					trackInfoAlbum		  = "";
					trackInfoYear		  = "";
					trackInfoDescription  = item.description;
					trackInfoScrollY	  = 0;
					showingTrackInfo	  = true;

					showDialog(TRACK_INFO_DIALOG);
					isNewMetadata(item.uri);
				}
			});
		}
	}

	/**
	 * False for a null URL or one equal to lastBadHtml; the live-stream branch of onPrepareDialog
	 * uses this to skip a new network lookup.
	 */
	private boolean isNewMetadata(String url) {
		return null != url && !url.equals(lastBadHtml);
	}

	/**
	 * Managed-dialog ids passed to showDialog and removeDialog; they must differ from any ids the
	 * base class handles.
	 */
	private static final int GET_TRACK_INFO_DIALOG = 0x3;
	private static final int TRACK_INFO_DIALOG = 0x2;

	/**
	 * Managed dialogs are created once per id and reused; the track info view is kept in
	 * trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can read its scroll
	 * offset. Closing it by OK or cancel clears showingTrackInfo so it is not restored after
	 * recreation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		Dialog dialog = null;

		switch(id) {
			case TRACK_INFO_DIALOG: {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView			= inflater.inflate(R.layout.audio_track_info, null);

				builder = new AlertDialog.Builder(this)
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
						});
				dialog = builder.create();
				break;
			}

			case GET_TRACK_INFO_DIALOG: {
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				// Cancelling the progress dialog cancels the running lookup and removes the dialog
				// so the next request creates a new one.
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (null != trackInfoTask) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;

							pendingTrackInfoItem = null;
							removeDialog(GET_TRACK_INFO_DIALOG);
						}
					}
				});
				break;
			}

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Runs on every showDialog call, including when managed dialogs are shown again after
	 * recreation. Each field section shows its heading, divider line and text only when its string
	 * is non-empty and is GONE otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && null != trackInfoView) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (null != titleText) {
					if (null != trackInfoTitle && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}

				View artistHeading  = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine 	= trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (null != trackInfoArtist && trackInfoArtist.length() > 0) {
					if (null != artistHeading)
						artistHeading.setVisibility(View.VISIBLE);

					if (null != artistLine)
						artistLine.setVisibility(View.VISIBLE);

					if (null != artistText) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != artistHeading)
						artistHeading.setVisibility(View.GONE);

					if (null != artistLine)
						artistLine.setVisibility(View.GONE);

					if (null != artistText)
						artistText.setVisibility(View.GONE);
				}

				View albumHeading  = trackInfoView.findViewById(R.id.album_heading);
				View albumLine     = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (null != trackInfoAlbum && trackInfoAlbum.length() > 0) {
					if (null != albumHeading)
						albumHeading.setVisibility(View.VISIBLE);

					if (null != albumLine)
						albumLine.setVisibility(View.VISIBLE);

					if (null != albumText) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != albumHeading)
						albumHeading.setVisibility(View.GONE);

					if (null != albumLine)
						albumLine.setVisibility(View.GONE);

					if (null != albumText)
						albumText.setVisibility(View.GONE);
				}

				View yearHeading  = trackInfoView.findViewById(R.id.year_heading);
				View yearLine 	  = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (null != trackInfoYear && trackInfoYear.length() > 0) {
					if (null != yearHeading)
						yearHeading.setVisibility(View.VISIBLE);

					if (null != yearLine)
						yearLine.setVisibility(View.VISIBLE);

					if (null != yearText) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != yearHeading)
						yearHeading.setVisibility(View.GONE);

					if (null != yearLine)
						yearLine.setVisibility(View.GONE);

					if (null != yearText)
						yearText.setVisibility(View.GONE);
				}

				View shoutcastHeading  = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (null != trackInfoShoutcast && trackInfoShoutcast.length() > 0) {
					if (null != shoutcastHeading)
						shoutcastHeading.setVisibility(View.VISIBLE);

					if (null != shoutcastLine)
						shoutcastLine.setVisibility(View.VISIBLE);

					if (null != shoutcastText) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != shoutcastHeading)
						shoutcastHeading.setVisibility(View.GONE);

					if (null != shoutcastLine)
						shoutcastLine.setVisibility(View.GONE);

					if (null != shoutcastText)
						shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading  = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine 	 = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (null != trackInfoDescription && trackInfoDescription.length() > 0) {
					if (null != descriptionHeading)
						descriptionHeading.setVisibility(View.VISIBLE);

					if (null != descriptionLine)
						descriptionLine.setVisibility(View.VISIBLE);

					if (null != descriptionText) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (null != scrollView) {
							// The scroll is posted so it runs after the dialog has laid out its
							// content; scrolling earlier would land on an unmeasured view.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (null != descriptionHeading)
						descriptionHeading.setVisibility(View.GONE);

					if (null != descriptionLine)
						descriptionLine.setVisibility(View.GONE);

					if (null != descriptionText)
						descriptionText.setVisibility(View.GONE);
				}
			}

		} else if (id == GET_TRACK_INFO_DIALOG) {
			final AudioItem item = pendingTrackInfoItem;
			if ( null != item ) {
				if (item.type.isLive()) {
					// live streams are queried for their online metadata
					if (isNewMetadata(item.uri)) {
						pendingTrackInfoItem = item;

						// online track info task finished
						StreamInfoTask2.ResultListener trackInfoListener = new StreamInfoTask2.ResultListener() {
							@Override
							public void onResult(final LoadResult result) {
								onTrackInfoLoaded(item, result);
							}

							@Override
							public void onError(String html, int code) {
								// Stored so isNewMetadata skips this url next time (not after a
								// failed connection, which may work later).
								if (code == StreamInfoTask2.ERROR_HTTP || code == StreamInfoTask2.ERROR_NO_METADATA)
									lastBadHtml = html;
							}
						};

						StreamInfoTask2 streamTask = new StreamInfoTask2(trackInfoListener);
						trackInfoTask = streamTask;
						streamTask.execute(item.uri);
					} else {
						onTrackInfoLoaded(item, LoadResult.empty());
					}
				} else {
					pendingTrackInfoItem = item;
					// local track info task finished
					StreamInfoTask2.ResultListener trackInfoListener = new StreamInfoTask2.ResultListener() {
						@Override
						public void onResult(final LoadResult result) {
							onTrackInfoLoaded(item, result);
						}
					};

					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(trackInfoListener);
						trackInfoTask = assetTask;
						try {
							String path = item.uri;
							// An asset path is prefixed with the playlist's folder when one is
							// set; folder "music" and URI "a.mp3" open "music/a.mp3".
							String folderName = playlist != null ? playlist.folder : null;
							if (null != folderName && !"".equals(folderName)) {
								 path = folderName + "/" + path;
							}
							assetTask.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask 		 = null;
							pendingTrackInfoItem = null;
							if (null != handler)
								handler.post(new Runnable() {
									@Override
									public void run() {
										onTrackInfoLoaded(item, null);
									}
								});
						}

					} else {
						StreamInfoTask streamTask = new StreamInfoTask(trackInfoListener);
						trackInfoTask = streamTask;
						streamTask.execute(item.uri);
					}
				}
			} else {
				// With no pending item there is nothing to look up, so the progress dialog is
				// removed from a later handler message.
				if (null != handler)
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(GET_TRACK_INFO_DIALOG);
						}
					});
			}
		}
	}

	/**
	 * Request code 50 is the return from the write-settings screen; if access is now granted the
	 * stored request resumes at the storage permission step, otherwise the pending values are
	 * dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)	{
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingPosition != -1)
					requestRingtonePermission(pendingRequestCode, pendingPosition);
			} else {
				pendingRequestCode = -1;
				pendingPosition = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A missing TelephonyManager is treated as having phone service; only PHONE_TYPE_NONE counts
	 * as none.
	 */
	private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return  (null == tm) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Checks run in order and each failure shows its own toast: external storage mounted, playlist
	 * present, valid index, not a live stream, and phone service for ringtones. The item, playlist
	 * folder and type then go to SetRingtoneService, whose outcome is broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setAsSound(int position, int type) {
		AudioItem item = null;

		if (!isExternalStorageMounted()) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
			return;
		}

		if (null == playlist) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist.isValidIndex(position))
			item = playlist.getItem(position);

		if (null == item) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (item.type.isLive()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
			return;
		}

		if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
		startService(intent);
	}

	/**
	 * Only the three RingtoneManager types used by setAsSound are mapped; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeLabel(int type) {
		switch (type) {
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
	 * Adds available artist, album and year in parentheses after the title, separated by commas,
	 * and appends the URI for streams. Example: title "Song", artist "A", year "1999", no album
	 * gives "Song (A, 1999)"; album "B" alone gives "Song (B)". With no title the URI is used, and
	 * the text is always wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (null != item) {
			String title = item.title;
			if (null != title && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;

				boolean haveArtist = null != artist && artist.length() > 0;
				boolean haveAlbum = null != album && album.length() > 0;
				boolean haveYear = null != year && year.length() > 0;

				if (haveArtist || haveAlbum || haveYear) {
					StringBuilder builder = new StringBuilder(title);
					builder.append(" (");
					if (haveArtist) {
						builder.append(artist);

						if (haveAlbum)
							builder.append(", ").append(album);

						if (haveYear)
							builder.append(", ").append(year);

					} else if (haveAlbum) {
						builder.append(album);

						if (haveYear)
							builder.append(", ").append(year);

					} else if (haveYear) {
						builder.append(year);

					}

					builder.append(")");

					title = builder.toString();
				}


				if (item.isStream()) {
					if (title.length() > 0)
						title += " ";

					title += item.uri;
				}

				nowPlayingText = title;

			} else if (null != (title = item.uri) && title.length() > 0) {
				nowPlayingText = item.uri;
			}
		}

		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Play hands the service this playlist and its current index, or 0 without a playlist.
	 * Previous and next go through the service only when it plays this playlist; otherwise they
	 * just move the local selection and redraw the list without starting playback.
	 */
	@Override
	public void onClick(View view) {
		if (null == view)
			return;

		int id = view.getId();
		if (id == R.id.play) {
			if ( null != audioService) {
				audioService.setPlaylist(playlist);
				audioService.startPosition = 0;

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", null != playlist ? playlist.getCurrentIndex() : 0);

				intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
				startService(intent);
				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent(kActivityType, "Play", "Audioplayer_1592590857_5aad1b11d4");
			}
		} else if (id == R.id.pause) {
			if ( null != audioService )
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		} else if (id == R.id.stop) {
			if ( null != audioService )
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		} else if (id == R.id.prev) {
			if ( isPlayingThisPlaylist() ) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else if (null != playlist) {
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if ( null != adapter )
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if ( isPlayingThisPlaylist() ) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (null != playlist) {
				playlist.next(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if ( null != adapter )
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {
			// Any mode other than SEQUENTIAL counts as shuffled, so the tap toggles between the
			// two modes.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		} else if (id == R.id.indicator_repeat) {
			// Each tap advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
			// naming the new mode.
			Playlist.RepeatMode mode = getRepeatMode();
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

	/**
	 * Before the menu exists the request is only recorded in startProgressWhenReady;
	 * onCreateOptionsMenu expands the action view once the refresh item is found.
	 */
	private void startRefreshAnimation() {
		if (null != refreshMenuItem) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void stopRefreshAnimation() {
		if ( null != refreshMenuItem )
			MenuItemCompat.collapseActionView(refreshMenuItem);

		startProgressWhenReady = false;
	}

	/**
	 * The seekbar is looked up again on every call because onStop clears it. When the service is
	 * absent or plays another playlist, every control is reset to the idle state; otherwise max,
	 * position and times come from the service, and one-second polling starts if it is playing.
	 */
	private void updateFromService() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (null == seekBar)
			return;

		if (null == audioService || !isPlayingThisPlaylist() ) {
			seekBar.setEnabled(false);
			seekBar.setProgress(0);
			updateControls(false);
			setCurrentTime("0:00");
			setTotalTime("0:00");
			setTrackTitle(getString(R.string.no_track));
			stopBlinking();

			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if ( null != adapter )
				adapter.notifyDataSetChanged();
			return;
		}

		seekBar.setEnabled(true);
		if ( audioService.hasTrack() ) {
			seekBar.setMax(audioService.getDuration());
			// The title is replaced only when the view was dropped, as playTrack and onStop do, or
			// when no real title is showing, so an error message set by the receiver is not
			// overwritten on every refresh.
			if (null == titleView || null == statusText || statusText.equals(getString(R.string.no_track)))
				setTrackTitle(audioService.getNowPlayingText());

			int pos = audioService.getPosition();
			if (pos != -1) {
				seekBar.setProgress(pos);
				setCurrentTime(TimeFormatter.format(pos));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}

			pos = audioService.getDuration();
			if (pos != -1)
				setTotalTime(TimeFormatter.format(pos));
			else
				setTotalTime("0:00");

			if (audioService.isPlaying())
				seekBar.postDelayed(progressRunnable, 1000);
		} else {
			seekBar.setProgress(0);
		}

		// User drags move playback only when the service plays this playlist, but the time label
		// follows the drag either way.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && null != audioService) {
					if ( isPlayingThisPlaylist() )
						audioService.seekTo(progress);
					setCurrentTime(TimeFormatter.format(progress));
				}
			}
			@Override
			public void onStartTrackingTouch (SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch (SeekBar seekBar) {
			}
		});

		updateControls(audioService.isPlaying());
	}

	/**
	 * The max age in milliseconds is passed with the playlist file name; the manager answers with
	 * PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist
	 * instead.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent 		= new Intent(	"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.action.LOAD",
											null,
								 			this,
								 			Audioplayer_1592590857_5aad1b11d4_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_5aad1b11d4_playlist.json");
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * The manager reads the playlist from its static loaded-playlist slot, so setLoadedPlaylist
	 * must run before the SAVE intent is sent.
	 */
	private void savePlaylist() {
		Intent intent 		= new Intent(	"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.action.SAVE",
										null,
										this,
										Audioplayer_1592590857_5aad1b11d4_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_5aad1b11d4_playlist.json");
		Audioplayer_1592590857_5aad1b11d4_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}

	// hands the new playlist to the audio service, keeping the track that is playing selected
	private void syncServicePlaylist(Playlist newPlaylist) {
		// When the service already holds a different playlist object, work continues only if it is
		// the same playlist. The service's index is kept if it still points at the current item;
		// otherwise the current item is searched in the new list by equality, then by URI. An
		// index of -1 leaves the new list's selection unchanged.
		if (null != audioService && null != newPlaylist) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (null != servicePlaylist) {
				Playlist.isLoggingEnabled();
				// At both call sites playlist already refers to newPlaylist, so this asks whether
				// the service already holds the new object.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;

					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (null != current) {
							index = newPlaylist.indexOf(current);
							if (index == -1)
								index = newPlaylist.indexOfUri(current.uri);
						} else {
							index = -1;
						}
					}

					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}

				newPlaylist.playerState = audioService.getState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.startPosition = 0;
		}
	}

	/**
	 * A playing flag only counts for this playlist, and exactly one of play and pause is visible
	 * afterwards.
	 */
	private void updateControls(boolean isPlaying) {
		isPlaying = isPlaying && isPlayingThisPlaylist();
		if (null == playButton)
			playButton = (ImageButton) findViewById(R.id.play);

		if (null != playButton) {
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (null == pauseButton)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (null != pauseButton) {
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * SHUFFLE recolors the indicator with the active color but keeps its current drawable; every
	 * other mode resets the drawable and uses the inactive color.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode mode) {
		ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (null != shuffleIndicator) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;

				case SHUFFLE:
					shuffleIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void updateRepeatIcon(Playlist.RepeatMode mode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (null != repeatIndicator) {
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;

				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;

				// The later SRC_IN filter replaces the one set just before it, so the active color
				// is what shows.
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * One Toast is reused, so rapid taps replace the text instead of queuing several messages.
	 */
	private void showToast(String text) {
		if (null == text || text.length() == 0)
			return;

		if (null == toast)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		if ( null != toast ) {
			toast.setText(text);
			toast.show();
		}
	}

	/**
	 * Both time setters look up their view lazily and skip silently when the layout lacks it.
	 */
	private void setTotalTime(String text) {
		if (null == totalTimeView)
			totalTimeView = (TextView) findViewById(R.id.time_total);

		if (null != totalTimeView)
			totalTimeView.setText(text);
	}

	private void setCurrentTime(String text) {
		if (null == currentTimeView)
			currentTimeView = (TextView) findViewById(R.id.time_current);

		if (null != currentTimeView)
			currentTimeView.setText(text);
	}

	/**
	 * statusText is updated even when the view is missing, because onSaveInstanceState writes it
	 * and updateFromService and the receivers compare it against the no-track string.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (null == titleView)
			titleView = (TextView) findViewById(R.id.track_title);

		if (null != titleView)
			titleView.setText(text);
	}

	/**
	 * Needs the time view to have been looked up; the view is forced visible so stopping mid-blink
	 * never leaves it hidden.
	 */
	private void stopBlinking() {
		if (null != blinker && null != currentTimeView) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// for syncing the playlist items with Audio Cache Service
	final class CacheSyncTask extends AsyncTask {
		Audioplayer_1592590857_5aad1b11d4 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			boolean dirty = false;
			if (null != activity.playlist && null != activity.audioCacheService) {
				boolean cacheEnabled	= CacheSettings.isEnabled();
				boolean autoDownloadNext 	= CacheSettings.isAutoDownloadEnabled();

				if (null != activity.audioService) {
					boolean playingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// With another playlist playing, an empty item stands in as the comparison, so
					// no row here matches as current.
					AudioItem nowPlaying 		= playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

					int size = activity.playlist.size();
					for (int i = 0; i < size; i++) {
						if (isCancelled())
							break;

						AudioItem item = activity.playlist.getItem(i);
						if (null != item) {
							String uri 			  = item.uri;
							boolean isCurrentItem = item.isSameTrack(nowPlaying);

							if (activity.audioCacheService.isCached(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.partial) {
										boolean hasStorage = cacheEnabled && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
										if ( !hasStorage ) {
											activity.audioCacheService.setFlag(uri, false);
											dirty = true;
										}
								} else {
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
										boolean hasStorage = cacheEnabled && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
										if (hasStorage) {
											activity.audioCacheService.setFlag(uri, true);
										} else {
											activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
										}

										dirty = true;
									}
								}

								CacheItem.CacheState cacheState = cacheItem.state;
								if (autoDownloadNext && cacheState == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isLive()) {
										activity.audioCacheService.download(item.uri);
									}
								} else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
									if ( !playingThisPlaylist || !isCurrentItem ) {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
										dirty = true;
									}
								}
							}

							if (playingThisPlaylist && isCurrentItem) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
									} else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
									}
									dirty = true;
								} else if (activity.audioService.isPaused()) {
									activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
									dirty = true;
								}
							}
						}
					}


				} else {
					int size = activity.playlist.size();
					for (int i = 0; i < size; i++) {
						if (isCancelled())
							break;

						AudioItem item = activity.playlist.getItem(i);
						if (null != item) {
							String uri = item.uri;

							if (activity.audioCacheService.isCached(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.partial) {
									boolean hasStorage = cacheEnabled && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
									if ( !hasStorage ) {
										activity.audioCacheService.setFlag(uri, false);
										dirty = true;
									}
								} else {
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
										boolean hasStorage = cacheEnabled && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
										if (hasStorage) {
											activity.audioCacheService.setFlag(uri, true);
										} else {
											activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
										}

										dirty = true;
									}
								}
							}
						}
					}

				}
			} else if (null != activity.playlist) {
				AudioCacheService audioCacheService = activity.audioCacheService;
			}

			// True when any entry changed, which makes onPostExecute redraw the list.
			return dirty;
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The boolean returned by doInBackground arrives as an Object and is unboxed here; a
			// cancelled task never redraws.
			if (!isCancelled() && (Boolean) result && null != activity.recyclerView) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (null != adapter)
					adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
	 * unregistered in onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Every broadcast is ignored unless the service plays this playlist, so another player's
	 * session never drives these controls. The list is redrawn after each state change so rows can
	 * show the new state.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ( !isPlayingThisPlaylist() )
				return;

			if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
				String state 			= intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
				// A missing or unknown state name makes valueOf throw.
				AudioService.PlaybackState playState = AudioService.PlaybackState.valueOf(state);
				switch (playState) {
					// Preparing already shows the pause button and resets progress before the
					// service reports Playing.
					case Preparing:
						if (null != audioService) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updateControls(true);
						stopBlinking();
						if (null != seekBar)
							seekBar.setProgress(0);
						setCurrentTime("0:00");

						break;

					case Stopped:

						if (null == seekBar)
							seekBar = (SeekBar) findViewById(R.id.seekbar);

						if (null != seekBar)
							seekBar.setProgress(0);

						setCurrentTime("0:00");
						updateControls(false);
						stopBlinking();

						// The title is cleared on stop, except when it already shows the no-track
						// string.
						if ( null != statusText && !statusText.equals(getString(R.string.no_track)) )
							setTrackTitle("");
						break;

					// updateFromService restarts the one-second progress polling, which ends by
					// itself while paused or stopped.
					case Playing:
						updateFromService();
						updateControls(true);
						stopBlinking();
						break;

					case Paused:
						updateControls(false);
						if (null != blinker)
							blinker.start();
						break;
					
					default:
						break;
				}

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if ( null != adapter )
					adapter.notifyDataSetChanged();

			} else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
				if (null != seekBar) {
					int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// An empty text shows the no-track string; while the service is stopped, new text
				// is replaced by an empty title whenever a real title is currently shown.
				String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
				if (null == text || text.length() == 0)
					text = getString(R.string.no_track);
				else {
					if (null != audioService && audioService.getState() == AudioService.PlaybackState.Stopped) {
						if (null != statusText && !statusText.equals(getString(R.string.no_track)))
						text = "";
					}
				}
				setTrackTitle(text);
			} else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
				String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
				if (null != text)
					setTrackTitle(text);
			}
		}
	}

	/**
	 * Handles the playlist manager's results: a loaded or expanded playlist replaces the current
	 * one, keeps the stored shuffle and repeat choices, is synced into the service and redrawn. A
	 * NOT_LOADED result falls back to expansion, and an expansion error stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Must be computed before the playlist field is replaced, because it compares the
				// service's playlist with the old one.
				boolean syncAudioService = null != audioService && (null == audioService.getPlaylist() || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Audioplayer_1592590857_5aad1b11d4_PlaylistManager.getLoadedPlaylist();
				if (null != newPlaylist) {
					playlist 			= newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);
					refreshAdapter();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());

					// The freshly loaded playlist is saved back through the manager; after
					// expansion this is not needed because the manager was asked to save after
					// expanding.
					savePlaylist();
					if (syncAudioService) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}

					updateFromService();
					// Restarts the paused blink because the refresh above stops blinking when it
					// finds no session on this playlist.
					if ( null != audioService && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
						if (null != blinker)
							blinker.start();
					}
				}

			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if	("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean syncAudioService = null != audioService && (null == audioService.getPlaylist() || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist newPlaylist = Audioplayer_1592590857_5aad1b11d4_PlaylistManager.getLoadedPlaylist();
				if (null != newPlaylist) {
					playlist 			= newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);
					refreshAdapter();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());

					if (syncAudioService) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
				}

				// The spinner stops even when no playlist was delivered.
				stopRefreshAnimation();
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
				if (null != error) {
					// The status extra holds a PlaylistStatus name; valueOf throws if it does not
					// match a constant.
					PlaylistStatus status = PlaylistStatus.valueOf(error);
					switch (status) {
						case ERROR_SAVING:
							break;

						case ERROR_LOADING:
							break;

						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;

						default:
							break;
					}
				}
			}
		}
	}

}
