/*
 * Shows a list of audio tracks in a RecyclerView, with a control bar underneath, and drives
 * playback through a bound AudioService. In onCreate the playlist is either built at once from
 * resource arrays or, when it is expandable, loaded or expanded by the PlaylistManager service.
 * That service's broadcasts reach PlaylistManagerReceiver, which adopts the new playlist, syncs it
 * into the audio service and hands it to the adapter. onStart binds the audio and cache services
 * and registers three local receivers, and onStop undoes all of it, so the service fields can be
 * null between those calls. Shuffle and repeat modes persist in a private preferences file, and
 * context-menu actions lead to ringtone setting, sharing, track-info dialogs and cache downloads.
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
 * Acts as the click listener for the control buttons and as the item-click and context-menu
 * listener that PlaylistAdapter calls back with a list position.
 */
public class Audioplayer_1592590857_a20badd1c6 extends AndromoActivity implements View.OnClickListener,
		PlaylistAdapter.ItemClickListener,
		PlaylistAdapter.ContextMenuListener {

	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared checker with the fixed key "material".
		return parentReachability.isReachable(this, "material");
	}

	/* ************************* *
	 *	Configuration methods	 *
	 * ************************* */

	@Override
	public String[] getParentClassNamesArray() {
		// Parent class names come from a string-array resource, not from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1592590857_a20badd1c6_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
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
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/* ********************** *
	 *	Activity lifecycle	  *
	 * ********************** */

	int shareSourceId = -1;

	private int pendingPermissionRequest = -1;		//	ID used to re-request permission
	private int pendingPermissionIndex = -1;		//	position of the item the permission is needed for

	/**
	 * Starts as STREAM and is replaced in every onStart with the value from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;

	/**
	 * These two are placeholder tints until applyThemeColors derives the real ones from the
	 * toolbar theme or swatch.
	 */
	private int primaryColor = 0xDFFFFFFF;
	private int secondaryColor = 0xDFFFFFFF;

	/**
	 * Set only by onToolbarSwatchReady, and only when the swatch reports a color other than -1.
	 */
	private int toolbarColor;
	/**
	 * Last text put in the track title view; setTrackTitleText keeps it even when the view is
	 * missing, and it survives recreation through the saved bundle.
	 */
	private String statusText;

	/**
	 * Each flag gates both the context-menu entry built in onCreateContextMenu and the handler
	 * branch in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareItemsEnabled = false;
	private boolean shareMenuEnabled = false;
	/**
	 * Flipped on every blinker tick, so the current-time view alternates between visible and
	 * invisible while playback is paused.
	 */
	private boolean blinkVisible = false;

	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted from task
	 * callbacks run on that thread and may touch dialogs.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before onStart registers the receivers and before onStop unregisters them.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1592590857_a20badd1c6_activity_title);

		// The control bar is inflated from a stub; if the stub is missing (for example already
		// inflated), the buttons are still looked up by id below.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps whatever id the inflated layout root declares instead of overriding it.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// The fields may already hold views, because setPlayPauseVisible can fill them lazily too.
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

		ImageButton shuffleModeButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleModeButton != null) {
			shuffleModeButton.setOnClickListener(this);
		}

		ImageButton repeatModeButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatModeButton != null) {
			repeatModeButton.setOnClickListener(this);
		}

		// Used without a null check here and in playTrack and the receivers, so the layout must
		// contain R.id.recycler.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Row size does not depend on the adapter contents, so RecyclerView can skip a full layout
		// when items change.
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);

		recyclerView.setLayoutManager(layoutManager);

		// Records whether a track-info lookup was in flight before recreation; it decides the max
		// age passed to loadPlaylist below.
		boolean hadTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// The key "LastBad7Html" must match the one written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			// The item whose info was being fetched; onPrepareDialog for dialog 3 reads it to
			// restart the lookup.
			gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackInfo != null) {
				hadTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Restores the title text without waiting for the service to reconnect.
			if (statusText != null) {
				setTrackTitleText(statusText);
			}

			// These two flags drive the refresh progress action in onCreateOptionsMenu and
			// updateRefreshAction.
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		boolean fromNotification = false;
		Intent intent = getIntent();
		if (intent != null) {
			// Auto-play of a requested track applies only to a fresh launch; after recreation the
			// index is -1, meaning none.
			autoPlayTrackIndex = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}

		// A fresh launch that did not come from the notification plays track 0 once the service is
		// bound, unless an explicit track index wins.
		autoPlayOnStart = ((savedInstanceState == null) && !fromNotification);

		// When the manager is idle this activity decides how to get the playlist; while it is busy
		// the result arrives later as a broadcast.
		if (!Audioplayer_1592590857_a20badd1c6_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandability is computed from the track type and file arrays; an expandable
			// playlist is built asynchronously by the manager service.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_a20badd1c6_track_types, R.array.Audioplayer_1592590857_a20badd1c6_track_files);

			if (playlistExpandable) {
				// The refresh menu action is shown only for expandable playlists.
				needRefreshAction = true;

				// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; the int product fits below 2^31
				// and is widened to long.
				long maxAgeMillis = 1000 * 60 * 60 * 24;
				if (showingTrackInfo || hadTrackInfo) {
					// A max age of 0 is sent instead of one day when a track-info dialog was
					// showing or being fetched before recreation.
					maxAgeMillis = 0;
				}

				loadPlaylist(maxAgeMillis);
			} else {
				// A non-expandable playlist is built synchronously here from the four resource
				// arrays, so the adapter can be filled at once.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				// The same id is used by expandPlaylist, so both ways of building produce a
				// playlist with this id.
				builder.id = "Audioplayer_1592590857_a20badd1c6/playlist_111";
				Playlist.PlaylistExpander tracksBuilder = builder.addTracks(this, R.array.Audioplayer_1592590857_a20badd1c6_track_files, R.array.Audioplayer_1592590857_a20badd1c6_track_titles, R.array.Audioplayer_1592590857_a20badd1c6_track_descriptions, R.array.Audioplayer_1592590857_a20badd1c6_track_types);
				tracksBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
				tracksBuilder.shuffleMode = getShuffleMode();
				tracksBuilder.repeatMode = getRepeatMode();
				tracksBuilder.creatorId = this.getClass().getName();
				// Saved shuffle and repeat modes are applied before build, so the first display
				// already reflects them.
				playlist = tracksBuilder.build();

				refreshPlaylistAdapter();
			}
		} else {
			// While the manager is busy, expandability is only recomputed on a fresh launch; after
			// recreation the restored value is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_a20badd1c6_track_types, R.array.Audioplayer_1592590857_a20badd1c6_track_files);
				needRefreshAction = playlistExpandable;
			}

			// Shows the refresh progress, or queues it until the menu exists, while an expansion
			// is running.
			if (Audioplayer_1592590857_a20badd1c6_PlaylistManager.isExpanding(this)) {
				updateRefreshAction();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adLayout);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Rotation is recorded once at creation.
			displayRotation = display.getRotation();
		}

		// -1 asks applyThemeColors to read the color from the toolbar theme.
		applyThemeColors(-1);
	}

	/**
	 * Tints the player controls; -1 takes the color from the toolbar theme.
	 **/
	private void applyThemeColors(int accentColor) {
		//	primary color:		play/pause, prev/next, texts and active mode indicators
		//	secondary color:	inactive mode indicators

		if (accentColor == -1) {
			// A theme id of 0 means the attribute is not set; primaryColor then keeps its previous
			// value. An opaque white accent (0xFFFFFFFF) equals -1, so it takes this theme path
			// too.
			int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (themeResId != 0) {
				this.primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResId));
			}
		} else {
			this.primaryColor = accentColor;
		}

		// secondaryColor falls back to primaryColor when no toolbar theme is set; otherwise the
		// theme derives it from primaryColor.
		this.secondaryColor = this.primaryColor;
		int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (themeResId != 0) {
			this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), this.primaryColor);
		}

		// Each view is looked up again instead of using the cached button fields, so this works
		// before those fields are filled.
		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView titleText = (TextView) findViewById(R.id.track_title);
		if (titleText != null) {
			titleText.setTextColor(primaryColor);
		}

		TextView currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null) {
			currentTimeText.setTextColor(primaryColor);
		}

		ImageView prevButton = (ImageView) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView nextButton = (ImageView) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Both mode indicators start with the inactive tint; updateShuffleIcon and
			// updateRepeatIcon switch them to primary when a mode is on.
			shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null) {
			totalTimeText.setTextColor(primaryColor);
		}
	}

	@Override
	protected void onToolbarSwatchReady(int toolbarColor, int toolbarTitleColor) {
		// -1 means the swatch gave no toolbar color; the control bar background is then left
		// unchanged.
		if (toolbarColor != -1) {
			this.toolbarColor = toolbarColor;

			// The inflated control bar must have a LinearLayout root with this id for the
			// background color to apply.
			LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (controlsLayout != null) {
				controlsLayout.setBackgroundColor(this.toolbarColor);
			}
		}

		// The title color of the swatch becomes the accent for the controls; -1 falls back to the
		// theme color.
		applyThemeColors(toolbarTitleColor);
	}

	private static String getEventPrefix() {
		// Yields "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Bind callback for the audio service: it stores the service, refreshes the UI, reconciles
	 * playlists and runs any pending auto-play.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;

			// The binder holds a reference to the service, so audioService can be null if get()
			// returns nothing; later code checks for that.
			audioService = (AudioService) binder.serviceRef.get();
			serviceBound = true;

			// Runs before playlist reconciliation, so on reconnect the seek bar and title show
			// whatever the service is already playing.
			updatePlaybackUi();

			// A playlist paused before reconnection resumes its blinking time display.
			if (audioService != null && isPlayingThisPlaylist()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				if (blinker != null) {
					blinker.start();
				}
			}

			//	If a playlist has already been loaded, hand it to the service
			if (playlist != null && audioService != null) {
				// If the service already has a non-empty playlist with the same identity, the
				// activity adopts the service's instance so index and state stay in step. If the
				// service has none or an empty one, it is given the activity's playlist. A
				// different non-empty playlist in the service is left alone.
				Playlist currentPlaylist = audioService.getPlaylist();
				if (currentPlaylist != null && currentPlaylist.size() != 0) {
					if (playlist.isSamePlaylist(currentPlaylist)) {
						playlist = currentPlaylist;
						// Playback of a newly chosen track starts from position 0.
						audioService.startPosition = 0;

						audioService.setKeepPosition(false);

						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(currentPlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;

					audioService.setKeepPosition(false);
				}

				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Auto-play may interrupt only a stopped service or one paused on another
				// playlist; anything playing, or paused on this playlist, is left alone.
				boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist);
				// Example: launched with AutoPlayTrack=3 and a stopped service, track 3 plays.
				// Both flags are then cleared so a later reconnect does not play again.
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

			// Icons are refreshed here because the modes may now come from the service's playlist.
			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * Set from bindService's return value in onStart, so it is true before onServiceConnected
	 * runs.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;

	/**
	 * Bind callback for the cache service; on connect it points the service at its cache files and
	 * starts loading them.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;

			// Both file names are fixed strings.
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_a20badd1c6_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			// Also drops the metadata task reference when the cache service goes away.
			metadataTask = null;
		}

	};

	/**
	 * Each tick alternates the current-time view between visible and invisible; resetTimeBlink
	 * stops it and forces visibility back on.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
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
	 * Polls the service once a second and moves the seek bar and elapsed time; it stops
	 * rescheduling when playback stops or the seek bar has been released.
	 */
	private Runnable progressRunnable = new Runnable() {

		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int progress = audioService.getPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTimeText(TimeFormatter.format(progress));
					} else {
						// A position of -1 is passed to the SeekBar, which clamps it to its
						// minimum, while the label shows "0:00".
						seekBar.setProgress(progress);
						setCurrentTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						// Reposts itself on the seek bar; onStop sets seekBar to null, so the next
						// tick ends the chain.
						seekBar.postDelayed(this, 1000);
					}
				}
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();

		// Read on every start, so a preference changed elsewhere takes effect when the user
		// returns.
		playerType = PodcastPreferences.getPlayerType(this);

		// bindRequested prevents a second bind while the first is still waiting for
		// onServiceConnected.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
			// PLAYER_TYPE 0 is the value this activity sends in every play and start intent.
			intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			// cacheBound records whether binding was accepted; onStop unbinds only in that case.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are registered only when the field is null, and onStop clears the fields, so
		// each start/stop pair registers and unregisters exactly once.
		if (audioServiceReceiver == null) {
			// These actions are the ones AudioServiceReceiver tests for.
			IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			// These five actions are the ones PlaylistManagerReceiver tests for.
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a20badd1c6.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a20badd1c6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a20badd1c6.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a20badd1c6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a20badd1c6.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Refreshes the controls from any service that is already bound; otherwise the UI shows
		// the no-track state until the connection arrives.
		updatePlaybackUi();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed on restart; fixed resource playlists stay as
		// built in onCreate.
		if (playlistExpandable) {
			AdManager.refresh();

			// EXPANDED restarts expansion and returns; SAVED reloads the file with a one-day max
			// age; any other status does nothing.
			PlaylistStatus status = Audioplayer_1592590857_a20badd1c6_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24);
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

		// Saved on every pause so restoreListScroll can reopen at the same row.
		saveListState();

		// Cleared so a later onStop is not mistaken for a configuration-change stop.
		retainingConfig = false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adLayout);
	}

	/**
	 * Set by onRetainCustomNonConfigurationInstance during a configuration change and cleared in
	 * onPause.
	 */
	private boolean retainingConfig;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private boolean bindRequested = false;

	/**
	 * Overridden without calling super, so the base class handling of this hint does not run here.
	 */
	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onStop() {
		super.onStop();

		// Saves the playlist on stop unless the manager is already saving or expanding.
		if (playlistExpandable && !Audioplayer_1592590857_a20badd1c6_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistState();
		}

		if (cacheSyncTask != null) {
			// Cancels with interruption so a running sync cannot report back to a stopped
			// activity.
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);

			// Both flags are reset so the next onStart binds again.
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			audioCacheService = null;
		}

		// Each receiver is unregistered and nulled, matching the registration guard in onStart.
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);

			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);

			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);

			playlistManagerReceiver = null;
		}

		// Nulling these makes the next updatePlaybackUi and setTrackTitleText look the views up
		// again, and it ends the progressRunnable chain.
		trackTitleView = null;
		seekBar = null;

		// Collapses the refresh progress and clears any pending start request.
		hideRefreshAction();
	}

	@Override
	public void onDestroy() {
		// The info task is cancelled before super.onDestroy so its callback is less likely to
		// touch a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		}

		trackInfoTask = null;
		gettingTrackInfo = null;

		audioService = null;

		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that a configuration change is in progress before deferring to super.
		retainingConfig = true;

		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys written here must match those read in onCreate.
		if (gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}

		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the info dialog is shown; otherwise no offset is
		// written and onCreate restores 0.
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

	/* **************************************************** *
	 * Methods for loading, expanding, and saving playlists *
	 * **************************************************** */

	private boolean playlistExpandable;

	/**
	 * Asks the manager service to build the playlist from the resource arrays and save it to the
	 * JSON file; the result comes back as PLAYLIST_EXPANDED or ERROR.
	 */
	private void expandPlaylist() {
		final String fileName = "Audioplayer_1592590857_a20badd1c6_playlist.json";

		Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a20badd1c6.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1592590857_a20badd1c6_PlaylistManager.class);
		// An empty shell playlist with the id, modes and creator is placed in the manager's static
		// slot before the service starts.
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.id = "Audioplayer_1592590857_a20badd1c6/playlist_111";
		builder.loadMode = Playlist.LoadMode.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.creatorId = this.getClass().getName();
		Audioplayer_1592590857_a20badd1c6_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_a20badd1c6_track_files);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_a20badd1c6_track_titles);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_a20badd1c6_track_descriptions);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_a20badd1c6_track_types);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", fileName);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		// The request is started, not bound, so it keeps running if the activity stops.
		startService(intent);

		// Shows the refresh progress now, or once the options menu is created.
		updateRefreshAction();
	}

	/**
	 * Installs an adapter the first time and later only swaps its playlist, then restores the
	 * saved scroll position and runs any pending auto-play.
	 */
	private void refreshPlaylistAdapter() {
		if (recyclerView == null) {
			return;
		}

		PlaylistAdapter adapter = null;

		RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
		if (recyclerViewAdapter == null) {
			// The activity is passed as both item-click and context-menu listener.
			adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_a20badd1c6);

			recyclerView.setAdapter(adapter);
		} else {
			adapter = (PlaylistAdapter) recyclerViewAdapter;
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		// Runs on every refresh, so a reloaded playlist reopens at the row saved in onPause.
		restoreListScroll();

		// Auto-play here covers the case where the playlist arrives after the service connected;
		// if the service is still null, onServiceConnected does it later.
		if (playlist != null && audioService != null) {
			if (autoPlayTrackIndex >= 0) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
					playTrack(autoPlayTrackIndex);
				}

				autoPlayTrackIndex = -1;
			} else if (autoPlayOnStart) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
					playTrack(0);
				}
			} else {
				// With nothing pending, autoPlayOnStart is left unchanged.
				return;
			}

			// Cleared only after an auto-play decision, so it is not attempted twice.
			autoPlayOnStart = false;
		}
	}

	@Override
	public final void onItemClick(int position) {
		// Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
		if (position < 0) {
			return;
		}

		playTrack(position);

		//	Analytics
		getEventPrefix();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_a20badd1c6");
	}

	/**
	 * Selects the position in the playlist and asks the service to play it; nothing is sent if the
	 * adapter has no item there or the service is not set.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			// The selection changes even if playback cannot start below.
			playlist.setCurrentIndex(position);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = (adapter != null) ? adapter.getItem(position) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.startPosition = 0;
			// Keep-position is turned off so the track starts from 0 instead of a remembered
			// offset.
			audioService.setKeepPosition(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
			// Starting the service by intent keeps playback alive after this activity unbinds.
			startService(intent);

			// Forces updatePlaybackUi to replace the title with the service's now-playing text.
			trackTitleView = null;

			// If not bound, the same play intent is used to bind; the UI then updates in
			// onServiceConnected, so this returns early.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				return;
			}

			updatePlaybackUi();
		}
	}

	/**
	 * Asks the manager service to read the saved playlist if it is no older than maxAgeMillis; it
	 * answers with PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final String fileName = "Audioplayer_1592590857_a20badd1c6_playlist.json";

		Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a20badd1c6.PlaylistManager.action.LOAD", null, Audioplayer_1592590857_a20badd1c6.this, Audioplayer_1592590857_a20badd1c6_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", fileName);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	private void savePlaylistState() {
		final String fileName = "Audioplayer_1592590857_a20badd1c6_playlist.json";

		Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a20badd1c6.PlaylistManager.action.SAVE", null, Audioplayer_1592590857_a20badd1c6.this, Audioplayer_1592590857_a20badd1c6_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", fileName);
		// The playlist to save goes through the manager's static slot, so it must be set before
		// the service starts.
		Audioplayer_1592590857_a20badd1c6_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/* ******************************************** *
	 *	Restore/Save/Change Playlist List settings	*
	 * ******************************************** */

	private SharedPreferences getPlayerPreferences() {
		// Modes are stored under a fixed preferences name, not in this activity's own preferences
		// file.
		return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Applies the repeat mode to the service, the local playlist, the icon and preferences, then
	 * shows an optional toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String togglePrompt) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences pref = getPlayerPreferences();
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit writes synchronously, so getSavedRepeatMode sees the new value at once.
				editor.commit();
			}
		}

		// A null or empty prompt shows no toast, which is how the options menu changes modes
		// silently.
		if (togglePrompt != null && togglePrompt.length() > 0) {
			showToast(togglePrompt);
		}
	}

	/**
	 * Applies the shuffle mode to the local and service playlists, updates the icon and stores the
	 * choice.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String togglePrompt) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			// Turning shuffle on reorders at once; switching to SEQUENTIAL only changes the mode
			// field here.
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist musicPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (musicPlaylist != null) {
			musicPlaylist.shuffleMode = shuffleMode;

			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				// The service's playlist is reshuffled only when its order differs from the local
				// one, or when there is no local playlist.
				boolean reshuffle = (playlist != null) ? !musicPlaylist.hasSameOrder(playlist) : true;
				if (reshuffle) {
					musicPlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(shuffleMode);

		SharedPreferences pref = getPlayerPreferences();
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (togglePrompt != null && togglePrompt.length() > 0) {
			showToast(togglePrompt);
		}
	}

	/**
	 * The stored preference takes priority; the playlist, then the service, then OFF are
	 * fallbacks.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = getSavedRepeatMode();
		// getSavedRepeatMode returns OFF when the key is missing, so this fallback runs only when
		// the preferences object is null.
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
	 * Same precedence as getRepeatMode, with SEQUENTIAL as the last fallback.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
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

	private Playlist.RepeatMode getSavedRepeatMode() {
		Playlist.RepeatMode repeatMode = null;

		SharedPreferences pref = getPlayerPreferences();
		if (pref != null) {
			String savedRepeatMode = pref.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			// valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
			// constant name.
			repeatMode = Playlist.RepeatMode.valueOf(savedRepeatMode);
		}

		return repeatMode;
	}

	private Playlist.ShuffleMode getSavedShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;

		SharedPreferences pref = getPlayerPreferences();
		if (pref != null) {
			String savedShuffleMode = pref.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			// valueOf throws IllegalArgumentException if the stored string is not a ShuffleMode
			// constant name.
			shuffleMode = Playlist.ShuffleMode.valueOf(savedShuffleMode);
		}

		return shuffleMode;
	}

	private void restoreListScroll() {
		// Uses the activity-scoped preferences file written by saveListState; with no saved value
		// the list scrolls to row 0.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	private void saveListState() {
		if (layoutManager != null) {
			// Example: rows 2 to 7 on screen with row 2 cut off gives index 3, which
			// restoreListScroll scrolls to.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			// NO_POSITION means no row is fully visible; the list then reopens at the top.
			if (index == RecyclerView.NO_POSITION) {
				index = 0;
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);

					if (playlist != null) {
						// Player state and current track are stored beside the scroll index.
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	/* *************************************************** *
	 *	Options Menu Implementation (Audio Playlist Menu)  *
	 * *************************************************** */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater optionsMenuInflater = getMenuInflater();

		optionsMenuInflater.inflate(R.menu.audio_list_options_menu, menu);

		// When enabled, share is forced into the toolbar with its own icon; otherwise the item is
		// removed from the inflated menu.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only for expandable playlists; if progress was requested before
		// the menu existed, it starts now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				updateRefreshAction();
			}
		} else {
			// Nulling the item makes updateRefreshAction fall back to setting
			// startProgressWhenReady.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// Passes the inflater and true to the base class's three-argument variant.
		return super.onCreateOptionsMenu(optionsMenuInflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu submenu = shuffleMenuItem.getSubMenu();
			if (submenu != null) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// Any mode other than SEQUENTIAL checks the "on" entry.
				int shuffleMenuItemId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = submenu.findItem(shuffleMenuItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu submenu = repeatMenuItem.getSubMenu();
			if (submenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();

				// Preset to off, so a mode outside the three cases checks the off entry.
				int menuItemId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case OFF: menuItemId = R.id.repeat_mode_off; break;
					case ONE_TRACK: menuItemId = R.id.repeat_mode_single; break;
					case ALL_TRACKS: menuItemId = R.id.repeat_mode_all; break;
				}
				MenuItem item = submenu.findItem(menuItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
			case R.id.refresh: {
				// The scroll position is saved first so the list reopens at the same row once the
				// expanded playlist arrives.
				saveListState();

				expandPlaylist();

				//	Analytics
				getEventPrefix();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_a20badd1c6");

				result = true; break;
			}
			// The shuffle cases leave result false, so super.onOptionsItemSelected also runs for
			// them.
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null); break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null); break;

			// Repeat choices are applied only when a playlist exists; otherwise result stays false
			// and the base class handles the item.
			case R.id.repeat_mode_off: result = playlist != null;
				if (result) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				}
				break;
			case R.id.repeat_mode_single: result = playlist != null;
				if (result) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				}
				break;
			case R.id.repeat_mode_all: result = playlist != null;
				if (result) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				}
				break;

			case R.id.goto_current_track:
				// Always answers with the no-current-track message.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				result = true;
				break;

			case R.id.share:
				//	Share what is being listened to
				String shareText = "";
				// A service with a track supplies the text: its now-playing text, unless that is
				// the no-track string, then a stream's address. Example: "Song" on a stream gives
				// the listening_to text for "Song", a space, then the address.
				if (audioService != null && audioService.hasTrack()) {
					String nowPlayingText = audioService.getNowPlayingText();
					if (nowPlayingText != null && nowPlayingText.length() > 0) {
						if (!nowPlayingText.equals(getString(R.string.no_track))) {
							shareText = getString(R.string.listening_to, nowPlayingText);
						}
					}

					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isStream()) {
						if (shareText.length() > 0) {
							shareText += " ";
						}
						shareText += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					// Without a playing service, the playlist's selected item is formatted by
					// getNowPlayingText, which already wraps it in listening_to.
					shareText = getNowPlayingText(playlist.getCurrentItem());
				}

				// If nothing produced text, the label for shareSourceId is shared instead.
				if (shareText.length() == 0) {
					String source = AppLabels.getLabel(this, shareSourceId);
					shareText = getString(R.string.listening_to, source);
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(shareIntent);

				result = true;
				break;

			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
		}

		// Items not handled here fall through to the base class.
		return result || super.onOptionsItemSelected(item);
	}

	/* ********************************** *
	 * Context Menu and Context Methods   *
	 * ********************************** */

	private boolean isPlayingThisPlaylist() {
		boolean result = false;

		if (audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())) {
			result = true;
		}

		return result;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, int pos) {
		// Positions outside the playlist get no menu at all.
		if (playlist == null || !playlist.isValidIndex(pos)) {
			return;
		}

		AudioItem item = playlist.getItem(pos);
		if (item != null) {
			menu.setHeaderTitle(item.title);

			final int GROUP_GET_TRACK_INFO = 6;
			// Each entry's item id is the list position and its group id names the action;
			// onContextItemSelected decodes both.
			menu.add(GROUP_GET_TRACK_INFO, pos, Menu.NONE, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// The ringtone entry also needs telephony hardware; the notification and alarm entries do
		// not.
		if (ringtoneEnabled && hasPhoneService()) {
			final int GROUP_RINGTONE = 1;

			menu.add(GROUP_RINGTONE, pos, Menu.NONE, R.string.audio_context_menu_ringtone);
		}

		if (notificationSoundEnabled) {
			final int GROUP_NOTIFICATION_SOUND = 2;

			menu.add(GROUP_NOTIFICATION_SOUND, pos, Menu.NONE, R.string.audio_context_menu_notification_sound);
		}

		if (alarmSoundEnabled) {
			final int GROUP_ALARM_SOUND = 3;

			menu.add(GROUP_ALARM_SOUND, pos, Menu.NONE, R.string.audio_context_menu_alarm_sound);
		}

		if (shareItemsEnabled) {
			final int GROUP_SHARE_ITEM = 4;

			menu.add(GROUP_SHARE_ITEM, pos, Menu.NONE, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// The item id carries the list position set in onCreateContextMenu; -1 goes to the base
		// class.
		int pos = menuItem.getItemId();
		if (pos != -1) {
			Intent intent = null;

			switch (menuItem.getGroupId()) {
				// Groups 1 to 3 first ensure system-settings write access, then storage
				// permission; the group number is also the request code that later picks the
				// ringtone type.
				case 1: if (ringtoneEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(1, pos);
					} else {
						requestWriteSettingsPermission(1, pos);
					}
				}
				break;
				case 2: if (notificationSoundEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(2, pos);
					} else {
						requestWriteSettingsPermission(2, pos);
					}
				}
				break;
				case 3: if (alarmSoundEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(3, pos);
					} else {
						requestWriteSettingsPermission(3, pos);
					}
				}
				break;
				case 4: if (shareItemsEnabled) {
					//	Share the item's title and address
					if (playlist != null) {
						AudioItem item = playlist.getItem(pos);
						if (item != null) {
							String audioText = getNowPlayingText(item);
							if (audioText.length() == 0) {
								String source = AppLabels.getLabel(this, shareSourceId);
								audioText = getString(R.string.listening_to, source);
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, audioText);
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
				// Storing the item and showing dialog 3 starts the lookup in onPrepareDialog.
				case 6: if (playlist != null) {
					AudioItem item = playlist.getItem(pos);
					if (item != null) {
						gettingTrackInfo = item;
						showDialog(3);
					}
				}

				break;
				// Builds a play intent that the cache service fires once the download completes;
				// live streams and non-downloadable items are skipped.
				case 11:	//	download, then play
					if (playlist != null) {
						AudioItem item = playlist.getItem(pos);

						if (item != null && item.isDownloadable() && !item.type.isLive()) {
							// Two separate codes from RequestCodes.next keep the play and load
							// PendingIntents from replacing each other.
							int requestCode = RequestCodes.next();
							Playlist currentPlaylist = playlist;
							String title = item.title;

							Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
							playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", pos);
							playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
							if (currentPlaylist != null) {
								playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", currentPlaylist.id);
							}
							playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_a20badd1c6_PlaylistManager.getActionPrefix());
							if (title != null && !title.isEmpty()) {
								playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
							}

							Intent loadIntent = Audioplayer_1592590857_a20badd1c6_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_a20badd1c6_playlist.json");
							// The play intent carries a PendingIntent that reloads the saved
							// playlist file through the manager, so the service can get the
							// playlist back.
							playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

							PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
							if (playPendingIntent != null) {
								// A bound cache service gets the request directly; otherwise a
								// DOWNLOAD intent with AUTOPLAY and the pending play intent is
								// started.
								if (audioCacheService != null) {
									audioCacheService.enqueueDownload(item.uri, false, true, playPendingIntent);
								} else {
									intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
									intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
									intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", playPendingIntent);
									startService(intent);
								}

								//	Analytics
								getEventPrefix();
								getActivityTitleForAnalytics();
								Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_a20badd1c6");
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				case 12:	//	download
					if (playlist != null) {
						AudioItem item = playlist.getItem(pos);

						// Plain download without auto-play; live streams are skipped.
						if (item != null && item.isDownloadable()) {
							if (!item.type.isLive()) {
								if (audioCacheService != null) {
									audioCacheService.download(item.uri);
								} else {
									intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
									intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				// Cancelling a download needs the bound cache service; there is no intent fallback
				// here.
				case 13:	//	pause download
					if (playlist != null) {
						if (audioCacheService != null) {
							AudioItem item = playlist.getItem(pos);
							if (item != null) {
								audioCacheService.cancelDownload(item.uri);
							}
						}
					}
					break;
				case 14: {
					playTrack(pos);
					//	Analytics
					getEventPrefix();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_a20badd1c6");
					break;
				}
				case 15: {
					playTrack(pos);
					//	Analytics
					getEventPrefix();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_a20badd1c6");
					break;
				}
				case 16:
					if (audioService != null && playlist != null) {
						// Pause (16) and stop (17) act only when the chosen row is the current
						// track of the playlist the service is playing.
						boolean needUpdate = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
						if (needUpdate) {
							audioService.startPosition = 0;

							audioService.setKeepPosition(false);

							intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}

					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean needUpdate = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
						if (needUpdate) {
							audioService.startPosition = 0;

							audioService.setKeepPosition(false);

							intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}

					break;
				// Restart: for the current track the player seeks to 0 and its cached progress is
				// cleared; for any other row only the cached progress is cleared, if the cache
				// service is bound.
				case 18:
					if (audioService != null && playlist != null) {
						boolean needUpdate = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
							audioService.startPosition = 0;

							audioService.setKeepPosition(false);

							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(pos), 0);
							}

							needUpdate = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(pos), 0);

							needUpdate = true;
						}

						if (needUpdate) {
							// The list is redrawn so rows showing cached progress pick up the
							// reset.
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					break;
				case 19:	//	delete
					if (playlist != null) {
						AudioItem item = playlist.getItem(pos);

						if (item != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCached(item.uri);
							} else {
								intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
								startService(intent);
							}
						}
					}
					break;
				// Group ids not listed fall to the base class; a listed group returns true below
				// even if nothing was done.
				default: return super.onContextItemSelected(menuItem);
			}

			return true;
		}

		return super.onContextItemSelected(menuItem);
	}

	/**
	 * The pending code and position are stored first because the permission answer comes back
	 * asynchronously.
	 */
	private void requestStoragePermission(int requestCode, int audioPosition) {
		pendingPermissionRequest = requestCode;
		pendingPermissionIndex = audioPosition;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When a rationale is due, a dialog explains first and the request goes out only on
			// OK, reusing the stored pending code.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								ActivityCompat.requestPermissions(Audioplayer_1592590857_a20badd1c6.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionRequest);
								break;
							}

							default: {
								//	Cancel re-request and reset pending permission data
								pendingPermissionRequest = -1;
								pendingPermissionIndex = -1;
								break;
							}
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						//	Cancel re-request and reset pending permission data
						pendingPermissionRequest = -1;
						pendingPermissionIndex = -1;
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
			}
		} else {
			// Permission already granted: codes 1, 2 and 3 map to ringtone, notification and
			// alarm, the pending data is cleared at once.
			switch (requestCode) {
				case 1: {
					setRingtoneForItem(audioPosition, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case 2: {
					setRingtoneForItem(audioPosition, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case 3: {
					setRingtoneForItem(audioPosition, RingtoneManager.TYPE_ALARM);
					break;
				}
			}

			//	Reset pending permission data
			pendingPermissionRequest = -1;
			pendingPermissionIndex = -1;
		}
	}

	/**
	 * One listener serves both buttons; callers tell them apart by the which argument.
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

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The position comes from pendingPermissionIndex, stored before the request; these fields
		// are not in the saved bundle, so after recreation they are -1 and setRingtoneForItem
		// reports that it could not get the item.
		switch (requestCode) {
			case 1: {
				// An empty grantResults array, as when the request is interrupted, counts as
				// denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneForItem(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
				}

				break;
			}
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneForItem(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneForItem(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
				}

				break;
			}

			default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		//	Reset pending permission data
		pendingPermissionRequest = -1;
		pendingPermissionIndex = -1;
	}

	/**
	 * Explains why system-settings write access is needed; OK opens the system page and the answer
	 * arrives in onActivityResult with request code 50.
	 */
	private void requestWriteSettingsPermission(int requestCode, final int audioPosition) {
		pendingPermissionRequest = requestCode;
		pendingPermissionIndex = audioPosition;

		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);

						// The URI names this app's package so the settings screen opens on its
						// entry.
						intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
						startActivityForResult(intent, 50);

						break;
					}

					default: {
						//	Cancel re-request and reset pending permission data
						pendingPermissionRequest = -1;
						pendingPermissionIndex = -1;
						break;
					}
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				//	Cancel re-request and reset pending permission data
				pendingPermissionRequest = -1;
				pendingPermissionIndex = -1;
			}
		});
	}

	/**
	 * Before Android M there is no runtime check, so write access is assumed.
	 */
	private boolean canWriteSettings() {
		boolean result = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = Settings.System.canWrite(this);
		}

		return result;
	}

	/**
	 * Task callback: it drops the task references, then posts the dialog work to the UI-thread
	 * handler.
	 */
	void showTrackInfo(final AudioItem item, final LoadResult result) {
		trackInfoTask = null;
		gettingTrackInfo = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					//	Remove progress dialog
					removeDialog(3);

					// Identity comparison against LoadResult.empty(): an equal but distinct
					// empty instance falls through to the else branch and builds the listener text
					// from its fields.
					if (result == null || result == LoadResult.empty()) {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					} else {
						String lineDelimiter = System.getProperty("line.separator");

						if (result.getSongTitle().length() > 0) {
							// Example: item "Radio" with song "Tune" gives "Radio", two line
							// breaks, then "Tune".
							trackInfoTitle = item.title + lineDelimiter + lineDelimiter + result.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}
						// Builds five lines: online when status is nonzero (offline when 0),
						// current and unique listeners, peak, max and bitrate.
						trackInfoShoutcast = getString( (result.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline ) + lineDelimiter +
							getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineDelimiter +
							getString(R.string.metadata_peak_listeners, result.peakListeners) + lineDelimiter +
							getString(R.string.metadata_max_listeners, result.maxListeners) + lineDelimiter +
							getString(R.string.metadata_bitrate, result.bitrate);
					}
					// Only title, stream status and description are filled here; the other
					// sections are blanked so onPrepareDialog hides them.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					// Recorded so onSaveInstanceState captures the dialog's scroll position.
					showingTrackInfo = true;

					showDialog(2);

					isNewMetadata(item.uri);
				}
			});
		}
	}

	/**
	 * True when the address is non-null and differs from lastBadHtml; a null address gives false.
	 */
	private boolean isNewMetadata(String fromUri) {
		boolean result = false;

		if (fromUri != null && !fromUri.equals(lastBadHtml)) {
			result = true;
		}

		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case 2: //	Track Info
				// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
				// its text and scroll views.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.audio_context_menu_track_info)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							// Both OK and cancel clear the flag, which stops onPrepareDialog and
							// onSaveInstanceState from treating the dialog as shown.
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
				break;
			case 3: //	Retrieving track info
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;

				progressDialog.setMessage(getString(R.string.getting_track_info));
				// Indeterminate, because the tasks report no progress before their result.
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						// Cancelling the progress dialog cancels the lookup and removes the dialog
						// so it is rebuilt fresh next time.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							gettingTrackInfo = null;

							removeDialog(3);
						}
					}
				});
				break;
			default: dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Holds whichever lookup is running, StreamInfoTask2, AssetInfoTask or StreamInfoTask, so it
	 * can be cancelled.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * volatile because it can be read and written from different threads.
	 */
	volatile String lastBadHtml;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case 2: //	Track Info
				// Fills the dialog only when a lookup has completed; otherwise the dialog keeps
				// its current content.
				if (!showingTrackInfo || trackInfoView == null) {
					return;
				}

				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeaderText = trackInfoView.findViewById(R.id.artist_heading);
				View artistHeaderLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each section (artist, album, year, stream status, description) shows its
				// heading, divider and text only when its string is non-empty, and hides all three
				// otherwise.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeaderText != null) {
						artistHeaderText.setVisibility(View.VISIBLE);
					}
					if (artistHeaderLine != null) {
						artistHeaderLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeaderText != null) {
						artistHeaderText.setVisibility(View.GONE);
					}
					if (artistHeaderLine != null) {
						artistHeaderLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeaderText = trackInfoView.findViewById(R.id.album_heading);
				View albumHeaderLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeaderText != null) {
						albumHeaderText.setVisibility(View.VISIBLE);
					}
					if (albumHeaderLine != null) {
						albumHeaderLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeaderText != null) {
						albumHeaderText.setVisibility(View.GONE);
					}
					if (albumHeaderLine != null) {
						albumHeaderLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeaderText = trackInfoView.findViewById(R.id.year_heading);
				View yearHeaderLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeaderText != null) {
						yearHeaderText.setVisibility(View.VISIBLE);
					}
					if (yearHeaderLine != null) {
						yearHeaderLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeaderText != null) {
						yearHeaderText.setVisibility(View.GONE);
					}
					if (yearHeaderLine != null) {
						yearHeaderLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeaderText = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastHeaderLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeaderText != null) {
						shoutcastHeaderText.setVisibility(View.VISIBLE);
					}
					if (shoutcastHeaderLine != null) {
						shoutcastHeaderLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeaderText != null) {
						shoutcastHeaderText.setVisibility(View.GONE);
					}
					if (shoutcastHeaderLine != null) {
						shoutcastHeaderLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeaderText = trackInfoView.findViewById(R.id.description_heading);
				View descriptionHeaderLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeaderText != null) {
						descriptionHeaderText.setVisibility(View.VISIBLE);
					}
					if (descriptionHeaderLine != null) {
						descriptionHeaderLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the new text is laid out;
							// trackInfoScrollY is 0 for a new lookup and the saved offset after
							// recreation.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeaderText != null) {
						descriptionHeaderText.setVisibility(View.GONE);
					}
					if (descriptionHeaderLine != null) {
						descriptionHeaderLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
				break;
			case 3: //	Retrieving track info
				// Preparing dialog 3 starts the lookup; a missing item means there is nothing to
				// fetch.
				final AudioItem item = gettingTrackInfo;
				if (item == null) {
					if (handler != null) {
						// Removal is posted rather than done inline because this runs while
						// showDialog is still showing the dialog.
						handler.post(new Runnable() {
							@Override
							public final void run() {
								removeDialog(3);
							}
						});
					}
					return;
				}

				// For live streams, an address equal to lastBadHtml skips the network lookup and
				// shows the dialog at once with an empty result.
				if (item.type.isLive()) {
					//	Skip the stream status lookup for addresses already known to fail
					if (isNewMetadata(item.uri)) {
						gettingTrackInfo = item;
						StreamInfoTask2 task = new StreamInfoTask2(new StreamInfoTask2.ResultListener() {
							@Override
							public final void onResult(LoadResult result) {
								showTrackInfo(item, result);
							}
						});
						trackInfoTask = task;
						task.execute(new String[] { item.uri });
						return;
					}

					showTrackInfo(item, LoadResult.empty());
					return;
				}

				gettingTrackInfo = item;
				StreamInfoTask2.ResultListener resultListener = new StreamInfoTask2.ResultListener() {
					@Override
					public final void onResult(LoadResult result) {
						showTrackInfo(item, result);
					}
				};

				// Assets are read through a file descriptor, with an asset-folder prefix when set.
				// Example: folder "music" and uri "a.mp3" open "music/a.mp3".
				if (item.isAsset()) {
					AssetInfoTask task = new AssetInfoTask(resultListener);
					trackInfoTask = task;
					try {
						String fileName = item.uri;
						String assetsFolder = (playlist != null) ? playlist.folder : null;

						if (assetsFolder != null && !"".equals(assetsFolder)) {
							fileName = assetsFolder + "/" + fileName;
						}

						task.execute(new AssetFileDescriptor[] { getAssets().openFd(fileName) });
					} catch (IOException e) {
						e.printStackTrace();

						trackInfoTask = null;
						gettingTrackInfo = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									//	Remove progress dialog
									removeDialog(3);
								}
							});
						}
					}
				} else {
					// Anything neither live nor an asset goes to StreamInfoTask with its address.
					StreamInfoTask task = new StreamInfoTask(resultListener);
					trackInfoTask = task;
					task.execute(new String[] { item.uri });
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 50 is the write-settings screen opened by requestWriteSettingsPermission.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				// With access now granted and a request still pending, the flow continues to the
				// storage permission step.
				if (pendingPermissionRequest != -1 && pendingPermissionIndex != -1) {
					requestStoragePermission(pendingPermissionRequest, pendingPermissionIndex);
				}
			} else {
				//	Cancel re-request and reset pending permission data
				pendingPermissionRequest = -1;
				pendingPermissionIndex = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean hasPhoneService() {
		boolean result = true;

		// If the telephony service is unavailable, the device is assumed to have phone service.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			result = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}

		return result;
	}

	/**
	 * Checks in order: storage mounted, playlist present, item at pos, not a live stream, phone
	 * service for ringtones; each failure shows its own toast instead of starting the service.
	 */
	private void setRingtoneForItem(int pos, int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(pos)) {
					item = playlist.getItem(pos);
				}

				if (item != null) {
					if (!item.type.isLive()) {
						if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							// The service receives the item, the playlist's folder and the
							// ringtone type.
							intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					} else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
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
	 * Every call in this activity passes one of the three RingtoneManager constants; any other
	 * value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneTypeId) {
		String result = "";

		switch (ringtoneTypeId) {
			case RingtoneManager.TYPE_RINGTONE: result = getString(R.string.ringtone); break;
			case RingtoneManager.TYPE_NOTIFICATION: result = getString(R.string.notification_sound); break;
			case RingtoneManager.TYPE_ALARM: result = getString(R.string.alarm_sound); break;
			default: throw new IllegalArgumentException("Invalid type: " + ringtoneTypeId);
		}

		return result;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Formats an item for sharing as the title plus any album, year and genre in brackets, plus
	 * the address for streams, all wrapped in listening_to.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlayingText = "";

		if (item != null) {
			String nowPlayingTitle = item.title;
			if (nowPlayingTitle != null && nowPlayingTitle.length() > 0) {
				String albumText = item.album;
				String yearText = item.year;
				String genreText = item.genre;
				boolean useAlbum = (albumText != null && albumText.length() > 0);
				boolean useYear = (yearText != null && yearText.length() > 0);
				boolean useGenre = (genreText != null && genreText.length() > 0);
				// Example: title "T", album "A", no year, genre "G" gives "T (A, G)"; the comma
				// only goes between values that are present.
				if (useAlbum || useYear || useGenre) {
					nowPlayingTitle += " (";

					if (useAlbum) {
						nowPlayingTitle += albumText;
						if (useYear) {
							nowPlayingTitle += ", " + yearText;
							if (useGenre) {
								nowPlayingTitle += ", " + genreText;
							}
						} else if (useGenre) {
							nowPlayingTitle += ", " + genreText;
						}
					} else if (useYear) {
						nowPlayingTitle += yearText;
						if (useGenre) {
							nowPlayingTitle += ", " + genreText;
						}
					} else if (useGenre) {
						nowPlayingTitle += genreText;
					}

					nowPlayingTitle += ")";
				}

				if (item.isStream()) {
					boolean needSpace = nowPlayingTitle.length() > 0;
					nowPlayingTitle += (needSpace ? " " : "") + item.uri;
				}

				nowPlayingText = nowPlayingTitle;
			} else {
				// An item without a title falls back to its address; with neither, the
				// listening_to text gets an empty argument.
				String nowPlayingFilename = item.uri;
				if (nowPlayingFilename != null && nowPlayingFilename.length() > 0) {
					nowPlayingText = item.uri;
				}
			}
		}

		return getString(R.string.listening_to, nowPlayingText);
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		int viewId = v.getId();
		if (viewId == R.id.play) {
			// Play hands the service the playlist and its selected index; pressing play does not
			// record a new selection.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startPosition = 0;

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
				startService(intent);

				//	Analytics
				getEventPrefix();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_a20badd1c6");
			}
		} else if (viewId == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (viewId == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (viewId == R.id.prev) {
			// Previous and next go through the service only when it is playing this playlist;
			// otherwise they move the local selection and redraw the list.
			if (isPlayingThisPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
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
		} else if (viewId == R.id.next) {
			if (isPlayingThisPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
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
		} else if (v.getId() == R.id.indicator_shuffle) {
			// The shuffle indicator toggles between SEQUENTIAL and SHUFFLE with a toast.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (v.getId() == R.id.indicator_repeat) {
			// The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
			// toast for each step.
			switch (getRepeatMode()) {
				case OFF: setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
				case ONE_TRACK: setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;
				case ALL_TRACKS: setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
			}
		}
	}

	/**
	 * refreshMenuItem is null while no menu exists or when the refresh item was removed.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady, needRefreshAction;

	/**
	 * Expands the refresh action view when the item exists; otherwise it records the request so
	 * onCreateOptionsMenu can start the progress later.
	 */
	private void updateRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);

			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void hideRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		// Cleared even without a menu item, so a later menu creation does not start the progress.
		startProgressWhenReady = false;
	}

	/**
	 * Updates seek bar, times, title, play/pause and list from the service, or shows the no-track
	 * state when the service is absent or playing another playlist.
	 */
	private void updatePlaybackUi() {
		// Looked up again because onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);

				//	Update seek bar Max based on track duration
				if (audioService.hasTrack()) {
					// The seek bar's max is the track duration, so progress values are positions
					// in the same units as the service.
					seekBar.setMax(audioService.getDuration());

					// The title is replaced only when none is set or it shows the no-track text,
					// so a message set by a broadcast is kept.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitleText(audioService.getNowPlayingText());
					}

					int progress = audioService.getPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTimeText(TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						// Starts the once-a-second progress updates.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// Only user drags seek, and only while the service plays this playlist; progress
				// set from code is ignored.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onStopTrackingTouch(SeekBar seekBar) { }

					@Override
					public final void onStartTrackingTouch(SeekBar seekBar) { }

					@Override
					public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							if (audioService != null) {
								//	Seek the player to this position
								if (isPlayingThisPlaylist()) {
									audioService.seekTo(progress);
								}

								setCurrentTimeText(TimeFormatter.format(progress));
							}
						}
					}
				});

				// audioService is non-null in this branch, checked above.
				setPlayPauseVisible(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				setPlayPauseVisible(false);

				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");

				// Also sets statusText, which is saved with the instance state.
				setTrackTitleText(getString(R.string.no_track));

				resetTimeBlink();

				// Redraws rows so none keeps a playing state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void setPlayPauseVisible(boolean playing) {
		// Exactly one of play and pause is visible; pause shows only while the service plays this
		// playlist.
		boolean active = playing && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (active) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (active) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);

		if (shuffleView != null) {
			switch (shuffleMode) {
				case SEQUENTIAL:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
				// SHUFFLE only changes the tint and keeps the current drawable; every other mode
				// resets the drawable and uses the inactive tint.
				case SHUFFLE: shuffleView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN); break;
				default:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeatView != null) {
			switch (repeatMode) {
				case OFF:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					// ONE_TRACK uses the repeat-one drawable; ONE_TRACK and ALL_TRACKS use the
					// primary tint, the others the secondary tint.
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					// This call replaces the filter set just before, so the primary tint is what
					// shows.
					repeatView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// A single Toast is created lazily and reused, each prompt updating its text before
			// show.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;

	private TextView timeTotalView;
	/**
	 * The view is looked up once and cached; later calls reuse it.
	 */
	private void setTotalTimeText(String totalTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}

	private TextView timeCurrentView;
	private void setCurrentTimeText(String currentTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}
	}

	private void setTrackTitleText(String title) {
		// Stored before the view lookup, so the text is remembered even while the view is missing.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void resetTimeBlink() {
		// Stops the blinker and forces the time back to visible, so it is never left hidden after
		// a pause ends.
		if (blinker != null && timeCurrentView != null) {
			blinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private SeekBar seekBar;
	/**
	 * Set on connect and cleared on disconnect or in onStop; it decides whether onStart and
	 * playTrack need to bind.
	 */
	private boolean serviceBound = false;

	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		public AudioCacheServiceReceiver() { }

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Cleared when the cache service disconnects.
	 */
	private MetadataTask metadataTask;

	/**
	 * Background pass over the playlist that reconciles the cache service's records with files on
	 * disk and with the service's playback state; it returns whether any record changed.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean> {
		/**
		 * Must be set by whoever creates the task; doInBackground reads the activity's playlist
		 * and services through it.
		 */
		Audioplayer_1592590857_a20badd1c6 activity;

		@Override
		protected final Boolean doInBackground(Object[] params) {
			boolean changed = false;

			if (activity.playlist != null && activity.audioCacheService != null) {
				// With the cache setting off, no file is checked, so partial entries lose their
				// flag and downloaded entries go back to NONE.
				boolean checkFiles = CacheSettings.isEnabled();
				boolean resumeQueued = CacheSettings.isAutoDownloadEnabled();

				if (activity.audioService != null) {
					boolean isPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// When the service is on another playlist, an empty placeholder item is used
					// so no row counts as current.
					AudioItem currentItem = (isPlaylist) ? activity.audioService.getCurrentItem() : AudioItem.empty();

					int tracks = activity.playlist.size();
					for (int i = 0; i < tracks && !isCancelled(); ++i) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean isCurrent = item.isSameTrack(currentItem);

							if (activity.audioCacheService.isInMap(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								// A partial entry whose file is missing gets its downloaded flag
								// cleared; one whose file exists is left as is.
								if (cacheItem.partial) {
									boolean foundFile = false;
									if (checkFiles) {
										if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
											String fullPath = activity.audioCacheService.getFilePath(cacheItem.fileName);
											File file = new File(fullPath);
											if (file.exists()) {
												foundFile = true;
											}
										}
									}

									if (!foundFile) {
										//	Calling this method will set the downloaded flag to false
										activity.audioCacheService.setFlag(uri, false);

										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean hasFile = false;
									if (checkFiles) {
										if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
											String fullPath = activity.audioCacheService.getFilePath(cacheItem.fileName);
											File file = new File(fullPath);
											if (file.exists()) {
												hasFile = true;
											}
										}
									}

									if (hasFile) {
										activity.audioCacheService.setFlag(uri, true);
									} else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}

									changed = true;
								}

								CacheItem.CacheState cacheState = cacheItem.state;
								// With auto-download on, queued downloadable items resume;
								// otherwise rows marked playing or streaming that are not the
								// current track are set to STOPPED.
								if (resumeQueued && cacheState == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isLive()) {
										activity.audioCacheService.download(item.uri);
									}
								} else {
									boolean needStopping = cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING;
									if (needStopping) {
										boolean doNotStop = isPlaylist && isCurrent;
										if (!doNotStop) {
											activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);

											changed = true;
										}
									}
								}
							}

							// The current track's record follows the service: STREAMING or PLAYING
							// while playing, PAUSED while paused, unchanged when stopped.
							if (isPlaylist && isCurrent) {
								if (activity.audioService.isPlaying()) {
									boolean isStreaming = activity.audioService.isStreaming();
									if (isStreaming) {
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
					// Without a service only the file checks run; playback states are left as they
					// are.
					int tracks = activity.playlist.size();
					for (int i = 0; i < tracks && !isCancelled(); ++i) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;

							if (activity.audioCacheService.isInMap(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.partial) {
									boolean foundFile = false;
									if (checkFiles) {
										if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
											String fullPath = activity.audioCacheService.getFilePath(cacheItem.fileName);
											File file = new File(fullPath);
											if (file.exists()) {
												foundFile = true;
											}
										}
									}

									if (!foundFile) {
										//	Calling this method will set the downloaded flag to false
										activity.audioCacheService.setFlag(uri, false);

										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean hasFile = false;
									if (checkFiles) {
										if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
											String fullPath = activity.audioCacheService.getFilePath(cacheItem.fileName);
											File file = new File(fullPath);
											if (file.exists()) {
												hasFile = true;
											}
										}
									}

									if (hasFile) {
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
			} else if (activity.playlist != null) {
				AudioCacheService acs = activity.audioCacheService;
			}

			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			// A cancelled task does not redraw, because onStop may already have stopped the
			// activity.
			if (!isCancelled()) {
				if (result) {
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

	private CacheSyncTask cacheSyncTask;

	/**
	 * Saved and restored so a track-info dialog reopened after recreation keeps its scroll offset.
	 */
	boolean showingTrackInfo;

	/**
	 * Text for the sections of the track-info dialog, written by showTrackInfo and saved with the
	 * instance state.
	 */
	String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription;

	int trackInfoScrollY;

	/**
	 * Item whose info is being fetched; it is parcelled into the saved state so the lookup can
	 * restart after recreation.
	 */
	AudioItem gettingTrackInfo;

	private View trackInfoView;

	/* ********************** *
	 *	BroadcastReceivers	  *
	 * ********************** */

	private AudioService audioService;
	/**
	 * The playlist shown in the list; it may be a different instance from the service's even when
	 * both have the same identity.
	 */
	private Playlist playlist;

	private int displayRotation = -1;

	/**
	 * -1 means no requested track; onServiceConnected and refreshPlaylistAdapter reset it after
	 * trying to play.
	 */
	private int autoPlayTrackIndex = -1;
	private boolean autoPlayOnStart;

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track selected.
	 **/
	private void syncServicePlaylist(Playlist newPlaylist) {
		// If the service's playlist is neither this activity's instance nor the same playlist as
		// newPlaylist, the service is left untouched.
		if (audioService != null && newPlaylist != null) {
			Playlist musicPlaylist = audioService.getPlaylist();
			if (musicPlaylist != null) {
				Playlist.isLoggingEnabled();

				// Callers assign playlist = newPlaylist first, so this branch runs only when the
				// service holds another instance.
				if (!musicPlaylist.isSameInstance(playlist)) {
					if (!musicPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// The service playlist's index is reused when its item still matches the
					// service's current item; otherwise the new list is searched by item, then by
					// address. Example: service index 4 holding X is reused as 4; if it no longer
					// holds X and X sits at 2 in the new list, 2 is chosen.
					int currentTrackIndex = musicPlaylist.getCurrentIndex();
					if (currentTrackIndex == -1 || !AudioItem.areSame(musicPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrackIndex = newPlaylist.indexOf(currentItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							currentTrackIndex = -1;
						}
					}

					// An index that is -1 or out of range leaves the new playlist's selection
					// unchanged.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}

				// The new playlist takes the service's playback state so the adapter shows the
				// right row status.
				newPlaylist.playerState = audioService.getState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.startPosition = 0;
		}
	}

	/**
	 * Receives the manager's results and swaps in the loaded or expanded playlist; a load failure
	 * falls back to expansion.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a20badd1c6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before playlist is replaced, so it compares the service with the old
				// playlist; a service without a playlist also counts.
				boolean playingThisPlaylist = false;
				if (audioService != null) {
					Playlist musicPlaylist = audioService.getPlaylist();
					if (musicPlaylist == null || musicPlaylist.isSamePlaylist(playlist)) {
						playingThisPlaylist = true;
					}
				}

				// Saved modes override the ones stored in the loaded file.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist newPlaylist = Audioplayer_1592590857_a20badd1c6_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshPlaylistAdapter();

					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					// The loaded playlist is written back at once, with its new modes.
					savePlaylistState();

					if (playingThisPlaylist) {
						// audioService is non-null here because playingThisPlaylist can only be
						// true when it is.
						audioService.setPlaylist(playlist);

						audioService.startPosition = 0;
					}

					updatePlaybackUi();

					if (audioService != null && isPlayingThisPlaylist()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						if (blinker != null) {
							blinker.start();
						}
					}
				}
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a20badd1c6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A file that could not be loaded, for example one older than the max age, is
				// rebuilt by expansion.
				expandPlaylist();
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a20badd1c6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playingThisPlaylist = false;
				if (audioService != null) {
					Playlist musicPlaylist = audioService.getPlaylist();
					if (musicPlaylist == null || musicPlaylist.isSamePlaylist(playlist)) {
						playingThisPlaylist = true;
					}
				}

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist newPlaylist = Audioplayer_1592590857_a20badd1c6_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshPlaylistAdapter();

					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());

					if (playingThisPlaylist) {
						audioService.setPlaylist(playlist);

						audioService.startPosition = 0;
					}
				}

				// The refresh progress ends even if the manager had no playlist to give.
				hideRefreshAction();
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a20badd1c6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a20badd1c6.PlaylistManager.broadcast.ERROR".equals(action)) {
				String resultStatusText = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
				if (resultStatusText != null) {
					// valueOf throws if the status is not a PlaylistStatus name; only an expansion
					// error changes the UI, by hiding the refresh progress.
					PlaylistStatus result = PlaylistStatus.valueOf(resultStatusText);
					switch (result) {
						case ERROR_SAVING: {
							break;
						}
						case ERROR_LOADING: {
							break;
						}
						case ERROR_EXPANDING: {
							hideRefreshAction();

							break;
						}
						default: {
							break;
						}
					}
				}
			}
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
	 * Applies playback broadcasts to the controls, ignoring all of them unless the service is
	 * playing this activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		public AudioServiceReceiver() { }

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (!isPlayingThisPlaylist()) {
				return;
			}

			if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
				String playbackStateText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

				// The STATE extra must be present and name a PlaybackState constant; valueOf
				// throws otherwise.
				AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(playbackStateText);
				switch (playbackState) {
					case Preparing: {
						if (audioService != null) {
							setTrackTitleText(audioService.getNowPlayingText());
						}

						// Pause is shown while preparing, so the user can stop a slow start.
						setPlayPauseVisible(true);

						resetTimeBlink();

						if (seekBar != null) {
							seekBar.setProgress(0);
						}

						setCurrentTimeText("0:00");

						break;
					}
					case Stopped: {
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");

						setPlayPauseVisible(false);
						resetTimeBlink();

						// A stop clears the title text, except when it shows the no-track message.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitleText("");
						}

						break;
					}
					case Playing: {
						// A full refresh sets the seek bar max and restarts the progress updates
						// for the new track.
						updatePlaybackUi();
						setPlayPauseVisible(true);

						resetTimeBlink();

						break;
					}
					case Paused: {
						setPlayPauseVisible(false);

						if (blinker != null) {
							// Paused playback blinks the elapsed time until resetTimeBlink is
							// called by another state.
							blinker.start();
						}

						break;
					}
					default:
						break;
				}

				// Every state change redraws the list so rows show the new state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				return;
			}

			if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// A missing position extra resets the seek bar to 0.
					int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);

					setCurrentTimeText(TimeFormatter.format(position));
				}
				return;
			}

			if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track message; while stopped, any other text blanks
				// the title unless it already shows no-track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}

				setTrackTitleText(nowPlayingText);

				return;
			}

			// Only ERROR broadcasts reach the body; TRACK_CHANGED and unknown actions do nothing
			// here.
			if (!"com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitleText(message);
				}
			}
		}
	}
}
