/*
 * Runs a single audio playlist screen: it gets a playlist, lists it, and drives a bound playback
 * service with play, pause, stop, next and previous requests while mirroring the service's state
 * in the seek bar, title and buttons. onCreate builds the playlist from resource arrays or asks
 * the playlist manager service to load or expand it, and manager results return as local
 * broadcasts. onStart binds the playback and cache services and registers three receivers; onStop
 * reverses all of it. When the activity and service hold the same playlist, one adopts the other's
 * instance. Shuffle and repeat modes persist in preferences and are pushed to both lists.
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
 * Acts as its own click listener for the transport buttons and as the playlist adapter's
 * item-click and context-menu listener, so row taps land in onItemClick and long presses in
 * onCreateContextMenu.
 */
public class Audioplayer_1592590857_85c0bf3434 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	/**
	 * Label id passed to AppLabels.getLabel when no share text could be built; -1 is handed over
	 * as it is.
	 */
	int defaultArtId = -1;
	/**
	 * Sound kind waiting on a permission answer (1 ringtone, 2 notification, 3 alarm); -1 means no
	 * request is pending. It is set before any prompt and reset to -1 once the prompt is answered,
	 * cancelled or acted on.
	 */
	private int pendingRingtoneType = -1;
	/**
	 * Playlist position paired with pendingRingtoneType; onRequestPermissionsResult and
	 * onActivityResult read it back because those callbacks carry no item index.
	 */
	private int pendingItemIndex = -1;
	/**
	 * Refreshed from PodcastPreferences at every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * A single toast reused by showStatusToast, so each new shuffle or repeat message is set on
	 * the same toast rather than creating another.
	 */
	private Toast statusToast = null;

	/**
	 * Static, so every instance of this activity shares one checker.
	 */
	private static AndromoActivity.ParentChecker parentResolver = new AndromoActivity.ParentChecker();

	@Override
	protected boolean isParentReachable() {
		return parentResolver.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1592590857_85c0bf3434_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean isDetailActivity() { return false; }

	@Override
	protected boolean isToolbarEnabled() { return true; }

	/**
	 * A swatch of -1 means none was found; the bottom control panel then keeps its layout
	 * background, but the accent colour is still applied below.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchColor, int accentColor) {
		if (swatchColor != -1) {
			this.swatchColor = swatchColor;
			LinearLayout bottomPanel = (LinearLayout) findViewById(R.id.music_controls);
			if (bottomPanel != null) {
				bottomPanel.setBackgroundColor(this.swatchColor);
			}
		}
		applyColors(accentColor);
	}

	/**
	 * Last swatch colour received; only used to paint the control panel.
	 */
	private int swatchColor;

	/**
	 * Order matters here: the control stub is inflated before the buttons are looked up, the
	 * recycler view gets its layout manager before any adapter is set, and saved state is restored
	 * before the playlist source is chosen, because the restored track-info flags decide the max
	 * age used for loading.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set here because onStart registers every receiver through it, and onCreate runs before
		// onStart.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1592590857_85c0bf3434_activity_title);

		// NO_ID as the inflated id leaves the inflated root with the id from its own layout;
		// onToolbarSwatchReady later looks that root up as R.id.music_controls.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Play and pause are kept in fields because setPlayPauseVisible swaps their visibility
		// later; the other buttons are only wired to this listener.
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

		// setup RecyclerView
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// The layout must contain R.id.recycler: the recycler view is used here and in many later
		// methods without a null check.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// True when a track-info lookup was in progress when state was saved; it makes the
		// playlist load below pass a max age of 0 instead of one day.
		boolean pendingTrackInfo;

		if (savedInstanceState != null) {
			// These bundle keys must match the ones written in onSaveInstanceState exactly,
			// including "LastBad7Html".
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			pendingTrackInfo = trackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				// Puts the last status or error text back in the title view straight away, before
				// the service reconnects.
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			pendingTrackInfo = false;
		}

		Intent intent = getIntent();
		boolean fromNotification = false;
		if (intent != null) {
			// The auto-play index is read from the launching intent only on a fresh create; after
			// a restore it stays -1, so a rotation does not restart a track.
			autoPlayTrackIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}

		// Fresh launches auto-play the first track; launches with fromNotification set to true,
		// and restored instances, do not.
		autoPlayOnStart = savedInstanceState == null && !fromNotification;

		// Three paths: manager idle and playlist expandable requests the saved playlist file;
		// manager idle and not expandable builds the playlist synchronously from resource arrays;
		// manager busy requests nothing, and the playlist arrives later through
		// PlaylistManagerReceiver.
		if (!Audioplayer_1592590857_85c0bf3434_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_85c0bf3434_track_types,
					R.array.Audioplayer_1592590857_85c0bf3434_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Max age sent to the manager: 0 while a track-info dialog is open or pending,
				// otherwise 86400000 ms, which is 24 hours. The answer comes back as
				// PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers expandPlaylist.
				loadPlaylistFile(showingTrackInfo || pendingTrackInfo ? 0L : 86400000L);
			} else {
				// The same id string is used by expandPlaylist, so both ways of building the list
				// carry one id.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.id = "Audioplayer_1592590857_85c0bf3434/playlist_59";
				Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this, R.array.Audioplayer_1592590857_85c0bf3434_track_files, R.array.Audioplayer_1592590857_85c0bf3434_track_titles,
						R.array.Audioplayer_1592590857_85c0bf3434_track_descriptions, R.array.Audioplayer_1592590857_85c0bf3434_track_types);
				resourceBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
				// Modes come from getShuffleMode and getRepeatMode, which read the saved
				// preferences first.
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = getRepeatMode();
				resourceBuilder.creatorId = getClass().getName();
				// The adapter is set up at once; with the service usually not yet bound,
				// setupAdapter leaves the auto-play flags for onServiceConnected.
				playlist = resourceBuilder.build();
				setupAdapter();
			}
		} else {
			// While the manager is busy, expandability is recomputed only on a fresh create; after
			// a restore the saved PlaylistIsExpandable value is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_85c0bf3434_track_types,
						R.array.Audioplayer_1592590857_85c0bf3434_track_files);
				needRefreshAction = playlistExpandable;
			}
			// If the manager is mid-expansion the refresh spinner is requested; the menu does not
			// exist yet, so this only sets startProgressWhenReady.
			if (Audioplayer_1592590857_85c0bf3434_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// add the banner ad
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Rotation at creation time, kept in lastRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// Colours the controls from the theme now; onToolbarSwatchReady may call applyColors again
		// with a swatch accent.
		applyColors(-1);
	}

	/**
	 * An accentColor of -1 means derive the accent from the toolbar theme's primary colour; if the
	 * theme attribute resolves to 0, the current accentColor field is kept. indicatorColor starts
	 * as the accent and is replaced by the theme's secondary colour when a theme is found.
	 * Transport icons, title and times take the accent; shuffle and repeat icons take
	 * indicatorColor.
	 */
	private void applyColors(int accentColor) {
		if (accentColor == -1) {
			int themeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (themeAttr != 0) {
				this.accentColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeAttr));
			}
		} else {
			this.accentColor = accentColor;
		}
		indicatorColor = this.accentColor;
		int themeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (themeAttr != 0) {
			indicatorColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeAttr), this.accentColor);
		}

		// SRC_IN paints the colour wherever the icon is opaque, so only the icon's shape survives.
		ImageView playImage = (ImageView) findViewById(R.id.play);
		if (playImage != null) {
			playImage.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseImage = (ImageView) findViewById(R.id.pause);
		if (pauseImage != null) {
			pauseImage.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitleText = (TextView) findViewById(R.id.track_title);
		if (trackTitleText != null) {
			trackTitleText.setTextColor(this.accentColor);
		}
		TextView timeCurrentText = (TextView) findViewById(R.id.time_current);
		if (timeCurrentText != null) {
			timeCurrentText.setTextColor(this.accentColor);
		}
		ImageView prevImage = (ImageView) findViewById(R.id.prev);
		if (prevImage != null) {
			prevImage.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextImage = (ImageView) findViewById(R.id.next);
		if (nextImage != null) {
			nextImage.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null) {
			shuffleImage.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatImage != null) {
			repeatImage.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		}
		TextView totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null) {
			totalTimeText.setTextColor(this.accentColor);
		}
	}

	/**
	 * Lower-cases the type and appends "_event", giving "audio_event".
	 */
	private static String analyticsEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Binding and registration are guarded by flags and null checks, so a second onStart without
	 * an onStop in between binds and registers nothing new; onStop clears those flags and fields.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// bindPending blocks a second bind while the first connection is still in flight;
		// serviceBound becomes true only in onServiceConnected.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			// The START action and PLAYER_TYPE 0 ride on the binding intent; BIND_AUTO_CREATE
			// creates the service if it is not running.
			Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			// cacheBound records whether bindService accepted the request; onStop unbinds only in
			// that case.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only while its field is null; onStop unregisters
		// and nulls it, so each start and stop pair registers once.
		if (audioServiceReceiver == null) {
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
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			// Playlist manager outcomes (loaded, not loaded, saved, expanded, error), all handled
			// in PlaylistManagerReceiver.
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_85c0bf3434.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_85c0bf3434.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_85c0bf3434.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_85c0bf3434.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_85c0bf3434.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Before the service connects, this shows the idle state: disabled seek bar, zero times
		// and the no-track title. onServiceConnected calls it again.
		updatePlaybackUi();
	}

	/**
	 * Only for expandable playlists: when the activity comes back from being stopped, an EXPANDED
	 * manager status starts a new expansion and a SAVED status reloads the file with the one-day
	 * max age. Other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus playlistStatus = Audioplayer_1592590857_85c0bf3434_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylistFile(86400000L);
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

		// The scroll position is saved on every pause, so setupAdapter can restore it next time.
		saveListPosition();

		// Reset on pause; onRetainCustomNonConfigurationInstance sets it to true during a
		// configuration change.
		retainingInstance = false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Teardown runs in this order: save the playlist, cancel the cache sync task, unbind both
	 * services, unregister all receivers, drop cached views, stop the spinner.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// Saving is skipped while the manager reports itself busy.
		if (playlistExpandable && !Audioplayer_1592590857_85c0bf3434_PlaylistManager.isBusy(this)) {
			savePlaylistFile();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// bindPending is cleared together with serviceBound so the next onStart binds again. The
		// audioService field itself keeps its reference until onDestroy.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindPending = false;
		}
		// The cache service reference is dropped at once, so the cache actions in
		// onContextItemSelected fall back to startService intents until it reconnects.
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			audioCacheService = null;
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

		// Clearing trackTitleView makes the next updatePlaybackUi rewrite the title. Clearing
		// seekBar keeps progressUpdater and the position handler off this view until
		// updatePlaybackUi finds it again.
		trackTitleView = null;

		seekBar = null;

		stopRefreshAnimation();
	}

	@Override
	public void onDestroy() {
		// Any running track-info lookup is cancelled and its item dropped before the base class
		// tears down.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the scroll offset needs the live view; everything else comes from fields. The
		// offset is written only while the track-info dialog is showing, so onCreate otherwise
		// falls back to 0.
		super.onSaveInstanceState(outState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Asks the playlist manager service to build the playlist from the four resource arrays and
	 * then save it to the JSON file named below. A playlist carrying this screen's id, modes and
	 * creator is set as the manager's current playlist before the service is started. The result
	 * arrives as PLAYLIST_EXPANDED or ERROR, and the refresh spinner runs until then.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_85c0bf3434.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audioplayer_1592590857_85c0bf3434_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.id = "Audioplayer_1592590857_85c0bf3434/playlist_59";
		builder.loadMode = Playlist.LoadMode.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.creatorId = getClass().getName();
		Audioplayer_1592590857_85c0bf3434_PlaylistManager.setCurrentPlaylist(builder.build());
		// Only resource ids travel in the intent, not the array contents.
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_85c0bf3434_track_files);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_85c0bf3434_track_titles);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_85c0bf3434_track_descriptions);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_85c0bf3434_track_types);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_85c0bf3434_playlist.json");
		// Requests that the expanded list be written to the same file name that loadPlaylistFile
		// and savePlaylistFile use.
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist. It then restores
	 * the saved scroll position and, if the service is bound, carries out one pending auto-play
	 * request.
	 */
	private void setupAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_85c0bf3434));
		} else {
			PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (playlistAdapter != null) {
				playlistAdapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		if (playlist != null && audioService != null) {
			if (autoPlayTrackIndex >= 0) {
				boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||: play when the service is stopped, or when it is paused
				// on a different list. Paused on this same list gives false, so the paused track
				// is left alone; a playing service also gives false.
				if (audioService.isStopped() || audioService.isPaused() && !isSameList) {
					playTrack(autoPlayTrackIndex);
				}
				// The index is consumed whether or not playback started, so it fires at most once.
				autoPlayTrackIndex = -1;
			} else if (autoPlayOnStart) {
				boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !isSameList) {
					playTrack(0);
				}
			} else {
				return;
			}
			// Reached after either auto-play branch, clearing the start flag as well.
			autoPlayOnStart = false;
		}
	}

	/**
	 * Negative indexes are ignored; any other index is played and logged as a Play event.
	 */
	@Override
	public final void onItemClick(int index) {
		if (index < 0) {
			return;
		}
		playTrack(index);

		analyticsEventName();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_85c0bf3434");
	}

	/**
	 * Moves the activity's playlist to the index first. If the adapter has an item there and the
	 * service is known, the service gets this playlist, position 0 and keepPosition off, and is
	 * started with its play action and TRACK_INDEX. If not yet bound it binds with the same
	 * intent; otherwise the controls are refreshed at once. Without a service only the index
	 * changes.
	 */
	@SuppressWarnings("ConstantConditions")
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? adapter.getItem(index) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.startPosition = 0;
			audioService.setKeepPosition(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
			startService(intent);
			// Forces updatePlaybackUi to look the title view up again and rewrite the title for
			// the new track.
			trackTitleView = null;

			if (!serviceBound) {
				bindPending = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Holds REPEAT_MODE and PLAYLIST_MODE; list position and player state go to getPreferences
	 * instead.
	 */
	private SharedPreferences getAudioPreferences() {
		return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Pushes the mode to the service and to the activity's playlist, updates the icon, then
	 * persists it with commit, which writes synchronously, so the next getRepeatMode already sees
	 * it. A null or empty toastText shows nothing.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences audioPreferences = getAudioPreferences();
		if (audioPreferences != null) {
			SharedPreferences.Editor editor = audioPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showStatusToast(toastText);
		}
	}

	/**
	 * The activity's list is reshuffled first. The service's list is reshuffled only if its order
	 * differs from the activity list's, so a service list already in that order is left as it is.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.shuffleMode = shuffleMode;
			// With no activity playlist the ternary yields true, so the service list is shuffled
			// unconditionally.
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !serviceList.hasSameOrder(playlist) : true)) {
				serviceList.shuffle();
			}
		}
		// The icon and the stored mode are updated even when neither list exists.
		updateShuffleIndicator(shuffleMode);
		SharedPreferences audioPreferences = getAudioPreferences();
		if (audioPreferences != null) {
			SharedPreferences.Editor editor = audioPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showStatusToast(toastText);
		}
	}

	/**
	 * The preference value comes first. loadRepeatMode falls back to OFF when nothing is stored,
	 * so the playlist, service and OFF fallbacks below are reached only if the preferences object
	 * is null.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = loadRepeatMode();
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
	 * Same lookup order as getRepeatMode, ending at SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = loadShuffleMode();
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
	 * valueOf throws IllegalArgumentException if the stored string is not a RepeatMode constant
	 * name; setRepeatMode stores name(), which valueOf reads back unchanged.
	 */
	private Playlist.RepeatMode loadRepeatMode() {
		SharedPreferences audioPreferences = getAudioPreferences();
		return audioPreferences != null ? Playlist.RepeatMode.valueOf(audioPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
	}

	private Playlist.ShuffleMode loadShuffleMode() {
		SharedPreferences audioPreferences = getAudioPreferences();
		return audioPreferences != null ? Playlist.ShuffleMode.valueOf(audioPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
	}

	/**
	 * Scrolls to the row saved by saveListPosition, or to row 0 if none was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences appPreferences = getPreferences(Context.MODE_PRIVATE);
		if (appPreferences != null) {
			int listIndex = appPreferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void saveListPosition() {
		if (layoutManager != null) {
			// NO_POSITION, when no row is fully visible (for example an empty list), is stored as
			// 0 so restoreListPosition gets a valid row.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION) {
				listIndex = 0;
			}
			SharedPreferences appPreferences = getPreferences(Context.MODE_PRIVATE);
			if (appPreferences != null) {
				SharedPreferences.Editor editor = appPreferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					// Player state and current index are saved alongside, but only when a playlist
					// exists.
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
	 * The share action is forced onto the toolbar when shareMenuEnabled is set, else removed. The
	 * refresh item is kept only when needRefreshAction is set; its reference is kept so
	 * startRefreshAnimation can expand it, and a spinner requested before the menu existed is
	 * started now.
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

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Each time the menu opens, the submenu entries matching the current shuffle and repeat modes
	 * are checked.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenu != null) {
			SubMenu shuffleModeSubMenu = shuffleModeMenu.getSubMenu();
			if (shuffleModeSubMenu != null) {
				// Any mode other than SEQUENTIAL checks the shuffle-on entry.
				MenuItem subShuffleModeMenu = shuffleModeSubMenu.findItem(
						getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (subShuffleModeMenu != null) {
					subShuffleModeMenu.setChecked(true);
				}
			}
		}

		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenu != null) {
			SubMenu repeatModeSubMenu = repeatModeMenu.getSubMenu();
			if (repeatModeSubMenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int itemId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case OFF:
						itemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
				}
				MenuItem subRepeatModeMenu = repeatModeSubMenu.findItem(itemId);
				if (subRepeatModeMenu != null) {
					subRepeatModeMenu.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * handled stays false for the shuffle entries, and for repeat entries when there is no
	 * playlist, so those items are also passed on to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			// This entry only reports that there is no current track.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.repeat_mode_off:
				// Repeat changes are applied only when a playlist exists.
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
			// Refresh saves the scroll position first, then rebuilds the playlist through the
			// manager; the new list arrives through PLAYLIST_EXPANDED.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				analyticsEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_85c0bf3434");
				handled = true;
				break;
			// When the service has a track, the text is listening_to with the now-playing text
			// (unless that is the no-track label) plus the stream address for stream items.
			// Otherwise the playlist's current item is formatted by buildNowPlayingText, and if
			// nothing was built the app label is used.
			case R.id.share: {
				String nowPlaying = "";
				if (audioService != null && audioService.hasTrack()) {
					String trackTitle = audioService.getNowPlayingText();
					if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
						nowPlaying = getString(R.string.listening_to, trackTitle);
					}

					// add the track address when the item allows it
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isStream()) {
						if (nowPlaying.length() > 0) {
							nowPlaying += " ";
						}
						nowPlaying += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
				}
				if (nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.listening_to, AppLabels.getLabel(this, defaultArtId));
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
				startActivity(shareIntent);
				handled = true;
			} break;
			// Stop is sent as a service intent rather than a direct call; handled is true even
			// without a service.
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			default:
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * False when either side is missing; otherwise whether the service's playlist is the same list
	 * as this screen's.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
	}

	/**
	 * Each entry's item id is the row position and its group id picks the action in
	 * onContextItemSelected: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share. Entries 1
	 * to 4 also need their feature flag, and the ringtone entry also needs hasPhoneService.
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu contextMenu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				contextMenu.setHeaderTitle(item.title);
				contextMenu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				contextMenu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				contextMenu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				contextMenu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				contextMenu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The item id carries the playlist position set in onCreateContextMenu. An id of -1 and
	 * unknown groups go to the base class; handled groups return true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = item.getItemId();
		if (index != -1) {
			int groupId = item.getGroupId();
			switch (groupId) {
				// The write-settings permission is checked first; checkRingtonePermission then
				// handles storage permission and the actual setting.
				case 1:    // ringtone
					if (ringtoneEnabled) {
						if (canWriteSettings()) {
							checkRingtonePermission(1, index);
						} else {
							checkWriteSettingsPermission(1, index);
						}
					}
					break;
				case 2:    // notification sound
					if (notificationEnabled) {
						if (canWriteSettings()) {
							checkRingtonePermission(2, index);
						} else {
							checkWriteSettingsPermission(2, index);
						}
					}
					break;
				case 3:    // alarm sound
					if (alarmEnabled) {
						if (canWriteSettings()) {
							checkRingtonePermission(3, index);
						} else {
							checkWriteSettingsPermission(3, index);
						}
					}
					break;
				case 4:    // share
					// Share builds text for the long-pressed row, not the playing track. A missing
					// playlist or item shows an error toast and no share sheet.
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String shareText = buildNowPlayingText(audioItem);
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, AppLabels.getLabel(this, defaultArtId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// Stores the item and shows the progress dialog; onPrepareDialog for id 3 starts
				// the lookup, and showTrackInfo later swaps it for dialog 2.
				case 6:    // track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							trackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				// Cache, then play: a PLAY intent for this track is wrapped in a PendingIntent and
				// handed to the cache service along with the download. Live items and items that
				// cannot be downloaded are skipped without a message.
				case 11: {   // cache, then play
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
								// Two separate RequestCodes.next() codes keep the playlist-load
								// and play PendingIntents distinct, since the system hands back an
								// existing PendingIntent for the same request code and an equal
								// intent.
								int requestCode = RequestCodes.next();
								PendingIntent cacheReadyIntent = null;
								Playlist current = playlist;
								String initialTitle = audioItem.title;
								Intent playCachedIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
								playCachedIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
								playCachedIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
								if (current != null) {
									playCachedIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", current.id);
								}
								// The playlist id, the manager's action prefix, the title and a
								// PendingIntent that loads this screen's saved JSON file all
								// travel with the play intent.
								playCachedIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_85c0bf3434_PlaylistManager.getActionPrefix());
								if (initialTitle != null && !initialTitle.isEmpty()) {
									playCachedIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", initialTitle);
								}
								Intent playlistIntent = Audioplayer_1592590857_85c0bf3434_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_85c0bf3434_playlist.json");
								PendingIntent playlistLoadIntent = PendingIntent.getService(this, RequestCodes.next(), playlistIntent, 0);
								playCachedIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", playlistLoadIntent);
								cacheReadyIntent = PendingIntent.getService(this, requestCode, playCachedIntent, 0);
								if (cacheReadyIntent != null) {
									// With the cache service bound, the download is enqueued
									// directly; otherwise the same request goes out as a DOWNLOAD
									// intent with AUTOPLAY true and the pending play intent.
									if (audioCacheService != null) {
										audioCacheService.enqueueDownload(audioItem.uri, false, true, cacheReadyIntent);
									} else {
										Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
										cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
										cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", cacheReadyIntent);
										startService(cacheIntent);
									}
									analyticsEventName();
									getActivityTitleForAnalytics();
									Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_85c0bf3434");
								} else {
									Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
				break;
				// Download only, with AUTOPLAY false, under the same live and downloadable checks
				// as group 11.
				case 12: {   // download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.uri);
								} else {
									Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
									cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
									startService(cacheIntent);
								}
							}
						}
					}
				}
				break;
				// Cancelling works only through a bound cache service; there is no intent fallback
				// here.
				case 13: {
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.uri);
						}
					}
				}
				break;
				case 14: {   // play
					playTrack(index);
					analyticsEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_85c0bf3434");
				}
				break;
				case 15: {    // play
					playTrack(index);
					analyticsEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_85c0bf3434");
				}
				break;
				// Pause and stop act only when the service plays this list and the row is its
				// current track, so long-pressing another row cannot pause what is playing.
				case 16: {   // pause
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.startPosition = 0;
						audioService.setKeepPosition(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
				case 17: {   // stop
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.startPosition = 0;
						audioService.setKeepPosition(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
				// For the current track of the playing list it seeks to 0 and clears the cached
				// progress; for any other row only the cached progress is cleared, which needs the
				// cache service. The rows are redrawn only if something was reset.
				case 18: {   // back to the start of the track
					if (audioService != null && playlist != null) {
						boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean reset = false;
						if (isSameList && playlist.isCurrentIndex(index)) {
							reset = true;
							audioService.startPosition = 0;
							audioService.setKeepPosition(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(index), 0);
							}
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
							reset = true;
						}
						if (reset) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				} break;
				// Deletes the cached file directly when the cache service is bound, otherwise
				// through a DELETE intent.
				case 19:    // delete from cache
					if (playlist != null) {
						AudioItem cachedItem = playlist.getItem(index);
						if (cachedItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCached(cachedItem.uri);
							} else {
								Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", cachedItem.uri);
								startService(cacheIntent);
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
	 * The sound kind doubles as the permission request code, so onRequestPermissionsResult maps 1,
	 * 2 and 3 back to TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM. Pending fields are stored
	 * first because the answer arrives in a callback. If storage permission is already granted,
	 * the sound is set at once and the pending state cleared.
	 */
	private void checkRingtonePermission(int ringtoneType, int index) {
		pendingRingtoneType = ringtoneType;
		pendingItemIndex = index;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When the platform says a rationale is due, a confirm dialog explains first: OK
			// requests the permission, Cancel or the back key clears the pending state.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				CharSequence message = getString(R.string.file_save_permission_request);
				showConfirmDialog(message, new DialogInterface.OnClickListener() {
											  @Override
											  public final void onClick(DialogInterface dialogInterface, int button) {
												  switch (button) {
													  case DialogInterface.BUTTON_POSITIVE:
														  ActivityCompat.requestPermissions(Audioplayer_1592590857_85c0bf3434.this,
														          new String[] {
																          Manifest.permission.WRITE_EXTERNAL_STORAGE
														          },
														          pendingRingtoneType);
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
											  public final void onCancel(DialogInterface dialogInterface) {
												  pendingRingtoneType = -1;
												  pendingItemIndex = -1;
											  }
										  }
				);
			} else {
				// No rationale needed: the permission is requested directly, with the sound kind
				// as the request code.
				ActivityCompat.requestPermissions(this,
				        new String[] {
						        Manifest.permission.WRITE_EXTERNAL_STORAGE
				        },
				        ringtoneType);
			}
		} else {
			switch (ringtoneType) {
				case 1:
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			pendingRingtoneType = -1;
			pendingItemIndex = -1;
		}
	}

	/**
	 * One listener serves both buttons and tells them apart by the button constant it receives.
	 */
	private void showConfirmDialog(CharSequence message, DialogInterface.OnClickListener clickListener,
	                               DialogInterface.OnCancelListener cancelListener) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener);
		builder.create().show();
	}

	/**
	 * Uses the pendingItemIndex stored before the request. Pending state is cleared after every
	 * result, including codes passed to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
				}
			}
			break;
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			break;
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
				}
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
	 * OK opens the system write-settings screen for this package with request code 50;
	 * onActivityResult continues with checkRingtonePermission if the permission was granted there.
	 */
	private void checkWriteSettingsPermission(final int ringtoneType, final int index) {
		pendingRingtoneType = ringtoneType;
		pendingItemIndex = index;
		CharSequence message = getString(R.string.write_settings_permission_request);
		showConfirmDialog(message, new DialogInterface.OnClickListener() {
					  @Override
					  public final void onClick(DialogInterface dialogInterface, int button) {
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
				  }, new DialogInterface.OnCancelListener() {
					  @Override
					  public final void onCancel(DialogInterface dialogInterface) {
						  pendingRingtoneType = -1;
						  pendingItemIndex = -1;
					  }
				  }
		);
	}

	/**
	 * Before API 23 there is no runtime write-settings permission, so it counts as granted.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Called from the lookup task callbacks. It clears the task and item at once, then posts the
	 * UI work to the main thread: close the progress dialog, fill the track-info fields from the
	 * result and show dialog 2.
	 */
	private void showTrackInfo(final AudioItem item, final LoadResult result) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					// `LoadResult.empty()` is compared by identity. The empty result passed for a
					// known bad stream therefore takes the title-only branch.
					if (result != null && (result != LoadResult.empty())) {
						String lineSeparator = System.getProperty("line.separator");
						// With a song title the dialog title becomes item title, blank line, song
						// title; "Radio" and "Tune" give "Radio", two line separators, then
						// "Tune".
						if (result.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}
						// Status reads online when result.status is non-zero; the other four lines
						// are format strings filled with the listener counts and the bitrate.
						trackInfoShoutcast = (getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)) + lineSeparator +
								getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSeparator +
								getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSeparator +
								getString(R.string.metadata_max_listeners, result.maxListeners) + lineSeparator +
								getString(R.string.metadata_bitrate, result.bitrate);
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are blanked on every lookup here, so onPrepareDialog
					// hides those sections.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					// A new lookup starts the description at the top; a saved offset only comes
					// back through onCreate.
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(2);
					isNewStatus(item.uri);
				}
			});
		}
	}

	/**
	 * False for null and true for any uri other than lastBadHtml; a live item whose uri equals
	 * lastBadHtml skips the network lookup in onPrepareDialog.
	 */
	private boolean isNewStatus(String status) {
		return status != null && !status.equals(lastBadHtml);
	}

	/**
	 * Dialog 2 is the track-info view and dialog 3 the indeterminate progress shown while a lookup
	 * runs; other ids go to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 2: {
				LayoutInflater factory = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll offset.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialogInterface, int button) {
						// Clearing the flag on OK or cancel means a later save no longer records
						// the dialog as open.
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialogInterface) {
						showingTrackInfo = false;
					}
				}).create();
			}
			break;
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog aborts the lookup and removes the dialog, so the
				// next showDialog(3) builds a fresh one through onCreateDialog.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialogInterface) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(3);
						}
					}
				});
			}
			break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Runs before every showing of a managed dialog. For id 2 it copies the track-info fields into
	 * the view, showing a section's heading, divider and text only when its value is non-empty.
	 * For id 3 it starts the lookup that suits the item type.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Nothing is filled while the flag is off.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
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

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the new description text has been
							// laid out.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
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
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// A local copy of the item is captured by the callbacks below.
			final AudioItem item = trackInfoItem;
			if (item != null) {

				// Live streams use StreamInfoTask2 unless their uri equals lastBadHtml, in which
				// case the empty result is shown at once with only the title.
				if (item.type.isLive()) {
					if (isNewStatus(item.uri)) {
						trackInfoItem = item;
						StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
							@Override
							public void onResult(LoadResult result) {
								showTrackInfo(item, result);
							}
						};
						StreamInfoTask2 task = new StreamInfoTask2(callback);
						trackInfoTask = task;
						task.execute(new String[] {item.uri});
					} else {
						showTrackInfo(item, LoadResult.empty());
					}
				} else {
					trackInfoItem = item;
					StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
						@Override
						public final void onResult(LoadResult result) {
							showTrackInfo(item, result);
						}
					};
					// Bundled assets are read through an AssetFileDescriptor; other non-live items
					// go to StreamInfoTask with their uri.
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String itemUri = item.uri;
							String playlistFolder = playlist != null ? playlist.folder : null;
							// A non-empty playlist folder prefixes the asset path: folder "music"
							// and uri "a.mp3" open "music/a.mp3".
							if (playlistFolder != null && !"".equals(playlistFolder)) {
								itemUri = playlistFolder + "/" + itemUri;
							}
							task.execute(new AssetFileDescriptor[] {getAssets().openFd(itemUri)});
						} catch (IOException ex) {
							// If the asset cannot be opened, the task and item are cleared and an
							// error toast is posted.
							ex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new Runnable() {
									@Override
									public final void run() {
										Toast.makeText(Audioplayer_1592590857_85c0bf3434.this, R.string.error_could_not_get_track_info, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[] {item.uri});
					}
				}
			} else {
				// With no stored item only an error toast is shown.
				if (mainHandler != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Audioplayer_1592590857_85c0bf3434.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}

	/**
	 * 50 is the request code used by checkWriteSettingsPermission. If writing settings is now
	 * allowed and a request is pending, the storage check runs next; otherwise the pending request
	 * is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
					checkRingtonePermission(pendingRingtoneType, pendingItemIndex);
				}
			} else {
				pendingRingtoneType = -1;
				pendingItemIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE rules it
	 * out.
	 */
	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Checks in order: external storage mounted, a playlist present, a valid index with an item,
	 * not a live stream, and for TYPE_RINGTONE a phone service. Each failure shows its own toast;
	 * success hands the item, playlist folder and type to SetRingtoneService.
	 */
	private void setRingtone(int index, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (!item.type.isLive()) {
						if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types used here are valid; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneLabel(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * "mounted" is the value of Environment.MEDIA_MOUNTED, so read-only storage does not count.
	 */
	private static boolean isExternalStorageMounted() {
		return "mounted".equals(Environment.getExternalStorageState());
	}

	/**
	 * Builds the title with optional metadata in parentheses, then appends the uri for streams,
	 * and wraps the whole in the listening_to format. Title "Song", artist "A", album "B" and no
	 * year give "Song (A, B)"; a stream then adds a space and its uri. With an empty title the uri
	 * alone is used, and with neither the format receives an empty string.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";
		if (audioItem != null) {
			String title = audioItem.title;
			if (title != null && title.length() > 0) {
				String artist = audioItem.artist;
				String album = audioItem.album;
				String year = audioItem.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String metadata = title + " (";
					if (hasArtist) {
						metadata += artist;
						if (hasAlbum) {
							metadata += ", " + album;
						}
						if (hasYear) {
							metadata += ", " + year;
						}
					} else if (hasAlbum) {
						metadata += album;
						if (hasYear) {
							metadata += ", " + year;
						}
					} else if (hasYear) {
						metadata += year;
					}
					metadata += ")";
					title = metadata;
				}
				if (audioItem.isStream()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += audioItem.uri;
				}
				nowPlaying = title;
			} else {
				String uri = audioItem.uri;
				if (uri != null && uri.length() > 0) {
					nowPlaying = audioItem.uri;
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Routes taps by view id. Prev and next go to the service only when it plays this list;
	 * otherwise they move the activity list's cursor and redraw the rows without starting
	 * playback.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Play hands over this playlist and starts from the list's current index at
				// position 0; keepPosition is not touched here.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
					startService(intent);
					analyticsEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_85c0bf3434");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
				// Toggles between SEQUENTIAL and SHUFFLE with a confirming toast.
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the new mode.
				Playlist.RepeatMode repeatMode = getRepeatMode();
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
	}

	/**
	 * Expands the refresh action view when the menu item exists; otherwise sets
	 * startProgressWhenReady so onCreateOptionsMenu starts it later.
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
	 * The pending-start flag is cleared even when there is no menu item yet.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Finds the seek bar again, then either shows the service's track (enabled bar, max set to
	 * duration, position, times, play or pause, seek listener) when the service plays this list,
	 * or resets everything to the idle no-track state.
	 */
	@SuppressWarnings("ConstantConditions")
	private void updatePlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is rewritten only when the title view was dropped (new track or
					// onStop) or the status is empty or the no-track text, so a status or error
					// text set by a broadcast is not overwritten on every refresh.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPos = audioService.getPosition();
					// A position or duration of -1 is shown as 0:00.
					if (seekPos != -1) {
						seekBar.setProgress(seekPos);
						setCurrentTime(TimeFormatter.format(seekPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}
					// Starts the one-second progress loop only while playing; progressUpdater
					// reposts itself while playback continues.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// Only user drags seek, and only while the service still plays this list; the time
				// label follows the thumb either way.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isPlayingCurrentPlaylist()) {
								audioService.seekTo(progress);
							}
							setCurrentTime(TimeFormatter.format(progress));
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar bar) {
					}

					@Override
					public final void onStopTrackingTouch(SeekBar bar) {
					}
				});
				setPlayPauseVisible(audioService.isPlaying());
			} else {
				// The idle state also stops the pause blink and redraws the rows.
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
			}
		}
	}

	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylistFile(long maxAgeMillis) {
		Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_85c0bf3434.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_85c0bf3434_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_85c0bf3434_playlist.json");
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * This screen's list is set as the manager's current playlist before the SAVE intent is sent.
	 */
	private void savePlaylistFile() {
		Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_85c0bf3434.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_85c0bf3434_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_85c0bf3434_playlist.json");
		Audioplayer_1592590857_85c0bf3434_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The pause button shows only while the service is playing this list; otherwise play shows.
	 * Exactly one of the two is visible once both are found.
	 */
	private void setPlayPauseVisible(boolean isPlaying) {
		boolean showPause = isPlaying && isPlayingCurrentPlaylist();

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

	/**
	 * SEQUENTIAL and any other value get the shuffle icon in the indicator colour; SHUFFLE keeps
	 * the current drawable and switches to the accent colour.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			switch (shuffleMode) {
				case SEQUENTIAL:
					shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE:
					shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * OFF gets the repeat icon in the indicator colour, ONE_TRACK the repeat-one icon in the
	 * accent, and ALL_TRACKS the repeat icon ending with the accent filter as the one set last.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			switch (repeatMode) {
				case OFF:
					repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatButton.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Null or empty text shows nothing. The toast is created once with empty text and reused after
	 * that.
	 */
	private void showStatusToast(String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * The view is looked up once and cached in the field after the first successful find.
	 */
	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * Same lazy lookup as setTotalTime, for the current-time view that blinking toggles.
	 */
	private void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * statusText records what was last requested for the title even when the view is missing, so
	 * it can be saved and compared with the no-track text.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Acts only once timeCurrentView was found; the time is made visible again, since a blink may
	 * have left it hidden.
	 */
	private void stopBlinking() {
		if (blinkTimer != null && timeCurrentView != null) {
			blinkTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the alternating show and hide of the current time used while paused.
	 */
	private void startBlinking() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Finds the seek bar again if onStop dropped it, then zeroes the bar and the time.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	// hands the loaded playlist to the service, keeping the service's current track when it plays the same list
	private void syncServicePlaylist(Playlist loadedPlaylist) {
		// Example of index recovery: the service list's index 3 no longer matches the service's
		// current item, so that item is looked up in the loaded list with indexOf, then
		// indexOfUri; if found at 5, the loaded list's cursor is set to 5. Lists that are not the
		// same playlist are left untouched.
		if (audioService != null && loadedPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.isLoggingEnabled();
				// Lists are compared with `isSameInstance` against the activity's `playlist`. When the
				// service already holds that list, index recovery is skipped and only the player
				// state is copied.
				if (!serviceList.isSameInstance(playlist)) {
					if (!serviceList.isSamePlaylist(loadedPlaylist)) {
						return;
					}
					int currentIndex = serviceList.getCurrentIndex();
					// The service list's own index is kept only if it still points at the item the
					// service reports as current.
					if (currentIndex == -1 || !AudioItem.areSame(serviceList.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = loadedPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = loadedPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							currentIndex = -1;
						}
					}
					if (loadedPlaylist.isValidIndex(currentIndex)) {
						loadedPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// Player state is copied from the service in both branches.
				loadedPlaylist.playerState = audioService.getState();
			}
			// Reached unless the lists were found to be different playlists, including when the
			// service had no list at all.
			audioService.setPlaylist(loadedPlaylist);
			audioService.startPosition = 0;
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Handles manager results. LOADED and EXPANDED both adopt the manager's current playlist,
	 * reapply the saved modes, sync it to the service and rebuild the list; LOADED also saves it
	 * and refreshes the controls. NOT_LOADED starts an expansion, and among errors only
	 * ERROR_EXPANDING reacts, by stopping the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_85c0bf3434.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before playlist is replaced: true when the service has no list or holds
				// the same playlist as the old one, in which case it is pointed at the new list
				// below.
				boolean reset = audioService != null ? (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) : false;
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Audioplayer_1592590857_85c0bf3434_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					// The saved modes override whatever the loaded list carried.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					setupAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// Writes the loaded list straight back to the file.
					savePlaylistFile();
					if (reset) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
					updatePlaybackUi();
					// Paused playback of this list resumes the time blink, as onServiceConnected
					// does.
					if (audioService != null && isPlayingCurrentPlaylist() &&
							audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
				}
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_85c0bf3434.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When the saved file could not be loaded, the playlist is expanded from the
				// resource arrays instead.
				expandPlaylist();
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_85c0bf3434.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean reset = audioService != null ? (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) : false;
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Audioplayer_1592590857_85c0bf3434_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					setupAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if (reset) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
				}
				// The spinner stops even if the manager returned no playlist.
				stopRefreshAnimation();
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_85c0bf3434.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_85c0bf3434.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
					switch (playlistStatus) {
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

	/**
	 * Mirrors service broadcasts into the controls, but only while the service plays this screen's
	 * list; broadcasts about any other list are dropped.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingCurrentPlaylist()) {
				return;
			}
			if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
				String stateParam = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
				// valueOf needs STATE to name a PlaybackState constant; a missing or unknown value
				// throws.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateParam);

				switch (state) {
					// Preparing shows the pause button and zeroes the position before the track
					// starts.
					case Preparing:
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
					// Playing runs a full refresh, which also restarts the progress loop.
					case Playing:
						updatePlaybackUi();
						setPlayPauseVisible(true);
						stopBlinking();
						break;
					// Stopped clears the title unless it already shows the no-track text.
					case Stopped:
						resetProgress();
						setPlayPauseVisible(false);
						stopBlinking();
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					// Paused shows play and blinks the current time.
					case Paused:
						setPlayPauseVisible(false);
						startBlinking();
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while the seek bar field is null.
				if (seekBar != null) {
					int seekPos = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPos);
					setCurrentTime(TimeFormatter.format(seekPos));
				}
			} else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Empty text becomes the no-track label; non-empty text is blanked when the
				// service is stopped and the title does not already read no-track.
				String nowPlaying = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.no_track);
				} else if (audioService != null) {
					if (audioService.getState() == AudioService.PlaybackState.Stopped &&
							statusText != null && !statusText.equals(getString(R.string.no_track))) {
						nowPlaying = "";
					}
				}
				setTrackTitle(nowPlaying);
			} else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
				// The service's error text replaces the title until the next title update.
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
	 * Each is non-null only while registered, between onStart and onStop.
	 */
	private SetRingtoneReceiver setRingtoneReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * serviceBound is true only between onServiceConnected and onStop or a disconnect.
	 */
	private boolean serviceBound = false;
	private boolean bindPending = false;
	/**
	 * Not cleared on unbind; it stays set until onDestroy.
	 */
	private AudioService audioService;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder must be a ServiceBinder; its serviceRef can yield null, so later code
			// checks audioService before use.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;
			updatePlaybackUi();
			if (audioService != null && isPlayingCurrentPlaylist() &&
					audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}

			// If the service has no list or an empty one, it gets this screen's list. If it
			// already holds the same playlist, the activity adopts the service's instance and
			// points the adapter at it, so both sides share one object and one cursor.
			if (playlist != null && audioService != null) {
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList == null || serviceList.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					audioService.setKeepPosition(false);
				} else if (playlist.isSamePlaylist(serviceList)) {
					playlist = serviceList;
					audioService.startPosition = 0;
					audioService.setKeepPosition(false);
					PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(serviceList);
					}
				}

				// A pending auto-play runs once the service is connected, unless the service is
				// already playing. Both auto-play requests are cleared after the attempt.
				boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
				// Same rule as in setupAdapter: stopped gives true and paused on another list
				// gives true, while paused on this list or playing gives false.
				boolean canAutoPlay = audioService.isStopped() || audioService.isPaused() && !isSameList;
				if (autoPlayTrackIndex >= 0) {
					if (canAutoPlay) {
						playTrack(autoPlayTrackIndex);
					}
					autoPlayTrackIndex = -1;
					autoPlayOnStart = false;
				} else if (autoPlayOnStart) {
					if (canAutoPlay) {
						playTrack(0);
					}
					autoPlayOnStart = false;
				}
			}
			// Indicators are refreshed after any list swap so they show the saved modes.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag drops; audioService is left in place.
			serviceBound = false;
		}
	};

	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	/**
	 * On connect, the cache service is given its current file name and a load request for this
	 * screen's cache file.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_85c0bf3434_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// pendingPlaylistLoader is cleared together with the binding.
			pendingPlaylistLoader = null;
		}
	};

	/**
	 * Track-info state survives recreation through the bundle written in onSaveInstanceState and
	 * read in onCreate.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched; non-null means a lookup is pending, which onCreate
	 * uses to choose a max age of 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running lookup task, cancelled by the progress dialog's cancel listener and in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Uri that isNewStatus compares against; volatile makes a write on one thread visible to reads
	 * on another.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the playlist goes through the manager (load, expand, save) rather than straight
	 * from the resource arrays; saved across recreation.
	 */
	private boolean playlistExpandable;
	private boolean autoPlayOnStart;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Null until onCreateOptionsMenu runs, and whenever the refresh action is removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner was requested before the menu existed; saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the menu keeps the refresh action; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Starting colours until applyColors resolves the theme.
	 */
	private int accentColor = 0xdfffffff;
	private int indicatorColor = 0xdfffffff;

	/**
	 * True while the track-info dialog is meant to be visible; saved so it can be shown again
	 * after recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * The list this screen shows; it may be replaced by a loaded list or by the service's own
	 * instance.
	 */
	private Playlist playlist;
	private MetadataTask pendingPlaylistLoader;
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private TextView timeTotalView;
	private TextView timeCurrentView;
	private TextView trackTitleView;
	/**
	 * Text last set on the title, saved and restored across recreation.
	 */
	private String statusText;

	/**
	 * Feature flags for the context-menu entries and the share action; with the values set here
	 * none of those entries or the share action appear.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = false;
	private boolean shareMenuEnabled = false;

	/**
	 * Whether the next blink tick shows the time; it flips on every tick.
	 */
	private boolean blinkVisible = false;
	/**
	 * Each tick alternately shows and hides the current-time view, and does nothing before that
	 * view has been looked up.
	 */
	private final BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (timeCurrentView != null) {
				if (blinkVisible) {
					timeCurrentView.setVisibility(View.VISIBLE);
				} else {
					timeCurrentView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Polls the service position once a second while playing, posting itself on the seek bar; the
	 * loop ends when the service is not playing or the seek bar or service is gone.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int seekPos = audioService.getPosition();
					if (seekPos != -1) {
						seekBar.setProgress(seekPos);
						setCurrentTime(TimeFormatter.format(seekPos));
					} else {
						seekBar.setProgress(seekPos);
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(Audioplayer_1592590857_85c0bf3434.this.progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Created during construction on the main thread, so it posts to the main looper.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Track index requested by the launching intent; -1 means none. Consumed by setupAdapter or
	 * onServiceConnected.
	 */
	private int autoPlayTrackIndex = -1;
	private LocalBroadcastManager broadcastManager;
	private int lastRotation = -1;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * True only when the cache service is bound, the name is non-empty and the resolved file
	 * exists on disk.
	 */
	private static boolean isCachedFile(Audioplayer_1592590857_85c0bf3434 activity, String cachedFile) {
		return activity.audioCacheService != null && cachedFile != null && cachedFile.length() > 0
				&& new File(activity.audioCacheService.getFilePath(cachedFile)).exists();
	}

	// brings the cache states of the playlist items in line with the cached files and the player
	final static class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Holds the activity directly and reads its fields from the background thread.
		 */
		Audioplayer_1592590857_85c0bf3434 activity;

		CacheSyncTask(Audioplayer_1592590857_85c0bf3434 activity) {
			this.activity = activity;
		}

		/**
		 * For each playlist item in the cache map: partial entries lose their flag unless clearing
		 * is enabled and the file exists; DOWNLOADED entries get the flag when clearing is enabled
		 * and the file exists, else drop to NONE. Queued items download when auto-download is on,
		 * and PLAYING or STREAMING marks become STOPPED unless the item is the current track,
		 * which then gets STREAMING, PLAYING or PAUSED. Without a service only the flag and
		 * DOWNLOADED steps run.
		 */
		@Override
		protected final Boolean doInBackground(Void[] params) {
			Playlist playlist = activity.playlist;
			boolean changed = false;
			if (playlist != null && activity.audioCacheService != null) {
				boolean clearUnavailableCache = CacheSettings.isEnabled();
				boolean autoDownloadNext = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean same = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// When the service plays another list, a placeholder item stands in for the
					// playing one; the current-track branches below also require same to be true.
					AudioItem audioPlaying = same ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					for (int i = 0; i < count; ++i) {
						// Cancellation is checked before every item, so a cancel in onStop stops
						// the loop at the next row.
						if (isCancelled()) {
							break;
						}
						AudioItem audioItem = activity.playlist.getItem(i);
						if (audioItem != null) {
							String uri = audioItem.uri;
							boolean isCurrentTrack = audioItem.isSameTrack(audioPlaying);
							if (activity.audioCacheService.isInMap(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.partial) {
									if (!clearUnavailableCache || !Audioplayer_1592590857_85c0bf3434.isCachedFile(activity, cacheItem.fileName)) {
										activity.audioCacheService.setFlag(uri, false);
										changed = true;
									}
								} else {
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
										if (clearUnavailableCache && Audioplayer_1592590857_85c0bf3434.isCachedFile(activity, cacheItem.fileName)) {
											activity.audioCacheService.setFlag(uri, true);
										} else {
											activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
										}
										changed = true;
									}
								}
								CacheItem.CacheState cacheItemState = cacheItem.state;
								if (autoDownloadNext && cacheItemState == CacheItem.CacheState.QUEUED) {
									if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
										activity.audioCacheService.download(audioItem.uri);
									}
								} else if (cacheItemState == CacheItem.CacheState.PLAYING ||
										cacheItemState == CacheItem.CacheState.STREAMING) {
									if (!same || !isCurrentTrack) {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
										changed = true;
									}
								}
							}
							if (same && isCurrentTrack) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
									} else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
									}
									changed = true;
								} else if (activity.audioService.isPaused()) {
									activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				} else {
					int count = activity.playlist.size();
					for (int i = 0; i < count; ++i) {
						if (isCancelled()) {
							break;
						}
						AudioItem audioItem = activity.playlist.getItem(i);
						if (audioItem != null) {
							String uri = audioItem.uri;
							if (activity.audioCacheService.isInMap(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.partial) {
									if (!clearUnavailableCache || !Audioplayer_1592590857_85c0bf3434.isCachedFile(activity, cacheItem.fileName)) {
										activity.audioCacheService.setFlag(uri, false);
										changed = true;
									}
								} else {
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
										if (clearUnavailableCache && Audioplayer_1592590857_85c0bf3434.isCachedFile(activity, cacheItem.fileName)) {
											activity.audioCacheService.setFlag(uri, true);
										} else {
											activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
										}
										changed = true;
									}
								}
							}
						}
					}
				}
			}
			return changed;
		}

		/**
		 * Redraws the list only when something changed and the task was not cancelled.
		 */
		@Override
		protected final void onPostExecute(Boolean changed) {
			if (!isCancelled() && changed) {
				if (activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}
}
