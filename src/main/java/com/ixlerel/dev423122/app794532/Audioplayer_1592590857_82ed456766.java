/*
 * This activity shows a playlist of audio tracks with play, pause, previous, next, shuffle and
 * repeat controls, and drives playback through a bound AudioService whose progress it learns from
 * local broadcasts. The playlist is built at once from resource arrays or, when those arrays are
 * expandable, is loaded and expanded by Audioplayer_1592590857_82ed456766_PlaylistManager, which
 * answers by broadcast. Each list that arrives is synced onto the service so this screen and the
 * service share one current index and player state. Service binding and receiver registration
 * happen in onStart and are undone in onStop, while shuffle and repeat modes persist in shared
 * preferences. Context menu actions cover ringtone setting behind permission checks, sharing,
 * downloads through AudioCacheService, and a track info dialog filled by background metadata
 * tasks.
 */
package com.ixlerel.dev423122.app794532;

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
 * Passes itself to PlaylistAdapter as the item-click and context-menu listener, and to every
 * control button as the click listener, so all user input arrives in onClick, onItemClick and
 * onContextItemSelected.
 */
public class Audioplayer_1592590857_82ed456766 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	@Override
	protected boolean isParentReachable() { return parentChecker.isReachable(this, "material"); }
	@Override
	public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }
	@Override
	protected String getActivityTitleForAnalytics() { return getString(R.string.Audioplayer_1592590857_82ed456766_activity_title); }
	@Override
	protected String getActivityTypeForAnalytics() { return "Audio"; }
	@Override
	protected boolean isToolbarEnabled() { return true; }
	@Override
	protected boolean isDetailActivity() { return false; }
	@Override
	protected boolean getHandleCustomWindowColor() { return false; }

	/**
	 * Non-null exactly while the receiver is registered: onStart creates and registers it, and
	 * onStop unregisters it and sets it back to null, so the null check in onStart prevents a
	 * second registration.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Turns AudioService broadcasts into updates of the seek bar, time labels, title and
	 * play/pause buttons.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast is ignored unless the service holds this screen's playlist, so
			// playback started from another playlist never moves this screen's seek bar or title.
			if (!isCurrentPlaylistPlaying()) {
				return;
			}

			if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
				// valueOf throws if the extra is missing or names no PlaybackState, so the service
				// must always send a valid state name.
				switch (AudioService.PlaybackState.valueOf(stateName)) {
					case Stopped:
						// onStop sets seekBar to null, so a Stopped broadcast arriving after a
						// restart looks the view up again before resetting it.
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						setPlayingState(false);
						stopBlinking();
						// The title is cleared only when it shows something other than the
						// no-track text, so that placeholder stays on screen once it is shown.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;

					// Preparing resets progress to zero and shows the pause button before any
					// audio has started, and takes the title from the service's now-playing text.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						setPlayingState(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;

					case Playing:
						// updateSeekBar reads the duration and position again and, because the
						// service is now playing, schedules progressUpdater to advance the bar
						// once a second.
						updateSeekBar();
						setPlayingState(true);
						stopBlinking();
						break;

					// While paused the current-time label blinks; the other branches call
					// stopBlinking, which stops the timer and forces the label visible again.
					case Paused:
						setPlayingState(false);
						if (blinkTimer != null) {
							blinkTimer.start();
						}
						break;

					default:
						break;
				}

				// Any state change rebinds every row so the list is drawn again against the new
				// playback state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The position is used both as seek bar progress and as the formatted time, in
					// the same units as the duration that updateSeekBar sets as the bar's maximum.
					int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows the no-track string instead; while the service is
				// stopped and a title is on screen the incoming text is blanked, matching the
				// Stopped branch, which clears the title.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
						        (statusText != null && !statusText.equals(getString(R.string.no_track)))) {
					nowPlayingText = "";
				}
				setTrackTitle(nowPlayingText);
			} else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to do
			} else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
				// The error message takes the title's place and stays until a later state or text
				// broadcast replaces it.
				String message = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone service's success and error actions, but takes no
	 * action on either.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// nothing to do
			} else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
				// errors are not reported
			}
		}
	}

	/**
	 * Handles the answers to the LOAD, EXPAND and SAVE requests sent to the playlist manager
	 * service; the loaded or expanded list is read from the manager's static current playlist, not
	 * from the intent.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// the service gets the new playlist only if it is not playing a different one
				boolean attachToService = !(audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
				// Modes are read before the playlist field is replaced, so the incoming list takes
				// the modes saved in preferences rather than whatever it carried.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loaded = Audioplayer_1592590857_82ed456766_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// syncServicePlaylist copies the service's current index and player state into
					// the new list before the adapter binds to it, so the highlighted row matches
					// what is playing.
					syncServicePlaylist(playlist);
					setupRecyclerAdapter();
					updateModeIcons();
					// Saving right after a load writes the list back to file with the modes just
					// applied.
					savePlaylist();
					// The service gets the new list only when it had none, or held this same
					// playlist, as computed before the field changed.
					if (attachToService) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
					updateSeekBar();
					// If the service was already paused on this playlist when the list arrived,
					// the time label starts blinking as it would after a Paused broadcast.
					if (audioService != null && isCurrentPlaylistPlaying()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						if (blinkTimer != null) {
							blinkTimer.start();
						}
					}
				}
				return;
			}
			// When the manager delivers no saved list, the playlist is rebuilt from the resource
			// arrays through expandPlaylist, which starts the refresh animation.
			if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
				return;
			}
			// Same steps as the loaded case but without savePlaylist, because expandPlaylist
			// already asked the manager to save after expanding.
			if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean attachToService = !(audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist expanded = Audioplayer_1592590857_82ed456766_PlaylistManager.getCurrentPlaylist();
				if (expanded != null) {
					playlist = expanded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					setupRecyclerAdapter();
					updateModeIcons();
					if (attachToService) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
				}
				// The refresh animation stops even when no expanded list could be read.
				stopRefreshAnimation();
				return;
			}
			// Only the ERROR action reaches this block; PLAYLIST_SAVED needs no work. Of the
			// statuses, only ERROR_EXPANDING has an effect, stopping the refresh animation, and
			// valueOf throws if the status string names no PlaylistStatus.
			if (!"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
				if (status != null) {
					switch (PlaylistStatus.valueOf(status)) {
						case ERROR_SAVING:
							return;
						case ERROR_LOADING:
							return;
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
	 * Its onReceive is empty, and onStart registers no instance of this class.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * On connection, fetches the service through the binder's reference, shows its state on
	 * screen, then settles which playlist the service holds and performs any pending auto-play.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// serviceRef.get() may return null, which is why every later step checks audioService
			// again.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			updateSeekBar();
			if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
				if (blinkTimer != null) {
					blinkTimer.start();
				}
			}

			// Three cases: a service with no list or an empty list takes this screen's playlist; a
			// service holding the same playlist keeps its own instance, which this screen and its
			// adapter adopt so index and state are shared; a service playing a different playlist
			// is left alone.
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

					PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}

				// Auto-play never interrupts active playback and never overrides a pause on this
				// same playlist. For example: paused on this list gives false, paused on another
				// list gives true, and playing anything gives false.
				boolean canAutoPlay = audioService.isStopped()
						|| (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()));
				// An explicit track from the launch intent takes precedence over the initial
				// auto-load of track 0, and both are cleared after the first attempt so a later
				// reconnect does not start playback again.
				if (autoPlayTrackIndex >= 0) {
					if (canAutoPlay) {
						playTrack(autoPlayTrackIndex);
					}
					autoPlayTrackIndex = -1;
					initialAutoLoad = false;
				} else {
					if (initialAutoLoad) {
						if (canAutoPlay) {
							playTrack(0);
						}
						initialAutoLoad = false;
					}
				}
			}

			updateModeIcons();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the flag is cleared; audioService keeps its reference until onDestroy sets it
			// to null.
			serviceBound = false;
		}
	};

	/**
	 * Binds the cache service, which keeps per-track download and playback state for the list
	 * rows.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			// The service is pointed at its data file before the load for this screen's cache file
			// is requested.
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_82ed456766_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			// pendingPlaylistLoader is cleared when the cache service disconnects.
			pendingPlaylistLoader = null;
		}
	};

    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOADING = 3;
	/**
	 * Static, so every instance of this activity shares one checker.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * playlistExpandable is true when the track arrays must be expanded by the playlist manager;
	 * initialAutoLoad is true on a fresh launch that did not come from the notification, and is
	 * cleared after the first auto-play attempt.
	 */
	private boolean playlistExpandable, initialAutoLoad;
	private Playlist playlist;
	/**
	 * Remembers a refresh animation requested before the options menu existed, so
	 * onCreateOptionsMenu can start it; it is kept across recreation through the saved state.
	 */
	private boolean startProgressWhenReady;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item entirely.
	 */
	private boolean needRefreshAction;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	private Toast statusToast = null;
	private SeekBar seekBar;
	/**
	 * Track whose info is being loaded; saved in instance state so the loading dialog can restart
	 * the request after recreation.
	 */
	AudioItem pendingInfoItem;
	/**
	 * Cleared when the cache service disconnects.
	 */
	private MetadataTask pendingPlaylistLoader;
	/**
	 * serviceBound is true while connected; serviceBinding marks a bind already requested so
	 * onStart does not call bindService twice.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View trackInfoView;
	/**
	 * Content of the track info dialog, set by setTrackInfo and kept across recreation through the
	 * saved state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * True while the track info dialog is meant to be visible; its OK button and its cancel
	 * listener both clear it.
	 */
	boolean showingTrackInfo;
	/**
	 * Mirrors the text last given to setTrackTitle, even when the title view was not found; it is
	 * saved in instance state and compared with the no-track string by the receivers.
	 */
	private String statusText;
	private PlayerType playerType = PlayerType.STREAM;
    private int controlsBackgroundColor;
	/**
	 * Defaults used until applyThemeColors replaces them from the toolbar theme or the toolbar
	 * swatch.
	 */
	private int primaryColor = 0xDFFFFFFF;
	private int secondaryColor = 0xDFFFFFFF;

	/**
	 * Passed to AppLabels.getLabel to build the fallback share text when no track text is
	 * available.
	 */
	int shareSourceId = -1;
	/**
	 * Gates for the context menu entries and the share action: when false, the matching entry is
	 * not added to the menu and the handler ignores it.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = false;
	private boolean shareActionEnabled = false;
	/**
	 * Compared with a live item's uri in isNewTrackHtml; stored under the key "LastBad7Html" in
	 * saved state.
	 */
	volatile String lastBadHtml;
	private boolean blinkVisible = false;
	/**
	 * The metadata task currently running for the info dialog; cancelled when the loading dialog
	 * is cancelled and in onDestroy.
	 */
	MetadataTask infoLoader;
    /**
     * Created when the activity is constructed, so runnables posted to it run on the main thread.
     */
    private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * The ringtone type (1 to 3) and track position remembered across the permission dialog and
	 * the system settings screen; -1 means nothing is pending.
	 */
	private int pendingPermissionType = -1;
	private int pendingPermissionTrack = -1;
	private CacheUpdateTask cacheUpdateTask;

	// toggles the current time view to make it blink while paused
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// Each tick flips the current-time label's visibility; the label is skipped until it
			// has been looked up.
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				// blinkVisible holds the visibility the next tick will apply, so consecutive ticks
				// alternate between hidden and shown.
				blinkVisible = !blinkVisible;
			}
		}
	});

	@Override
	protected void setContentView() {
		// Called by the base activity to choose this screen's layout.
		setContentView(R.layout.audio_main);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean showingInfoVal = false;
		boolean gettingInfoVal = false;

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1592590857_82ed456766_activity_title);

		// The control bar is inflated into the ViewStub; if inflation yields no view the stub is
		// hidden.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated root keeps its own id, so a later lookup by
			// R.id.music_controls finds the inflated controls only if the layout's root declares
			// that id.
			stub.setInflatedId(ViewStub.NO_ID);
			View inflatedMusicControls = stub.inflate();
			if (inflatedMusicControls == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Buttons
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

		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		final ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

		final ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// Track list
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Restores the dialog, title and refresh flags written by onSaveInstanceState; the keys
		// must match there exactly.
		if (savedInstanceState != null) {
			showingInfoVal = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = showingInfoVal;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingInfoItem != null) {
				// A saved pendingInfoItem means info was still loading, which, like an open
				// dialog, changes the maximum age passed to loadPlaylist below.
				gettingInfoVal = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent startIntent = getIntent();
		boolean fromNotification = false;
		if (startIntent != null) {
			// The auto-play index is read only on the first creation; after recreation it is -1 so
			// a rotation does not restart a track.
			autoPlayTrackIndex = savedInstanceState == null ? startIntent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = startIntent.getBooleanExtra("fromNotification", false);
		}
		// Opening from the notification leaves playback as it is instead of auto-playing track 0.
		initialAutoLoad = savedInstanceState == null && !fromNotification;

		// While the manager is already loading or expanding, no second request is started; its
		// broadcast will deliver the list to PlaylistManagerReceiver.
		if (!Audioplayer_1592590857_82ed456766_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1592590857_82ed456766_track_types,
					R.array.Audioplayer_1592590857_82ed456766_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours (86400000 / 1000 / 3600 = 24); while the info dialog is
				// shown or loading, 0 is passed instead.
				loadPlaylist(!(showingInfoVal || gettingInfoVal) ? 86400000L : 0L);
			} else {
				// A list that needs no expansion is built at once from the resource arrays, with
				// no round trip through the manager.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				// Same id that expandPlaylist gives its list.
				expander.id = "Audioplayer_1592590857_82ed456766/playlist_112";
				Playlist.PlaylistExpander builder = expander
					.addTracks(this, R.array.Audioplayer_1592590857_82ed456766_track_files,
							R.array.Audioplayer_1592590857_82ed456766_track_titles,
							R.array.Audioplayer_1592590857_82ed456766_track_descriptions,
							R.array.Audioplayer_1592590857_82ed456766_track_types);

				builder.loadMode = Playlist.LoadMode.AUTOMATIC;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = getRepeatMode();
				// The class name is the creator id, which ties the list to this screen.
				builder.creatorId = this.getClass().getName();
				playlist = builder.build();

				// Without a list from the manager the adapter is created here; in the expandable
				// case it is created when the receiver gets the list.
				setupRecyclerAdapter();
			}
		} else {
			// On recreation the flags restored from the bundle stand; only a fresh start
			// recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1592590857_82ed456766_track_types,
						R.array.Audioplayer_1592590857_82ed456766_track_files);

				needRefreshAction = playlistExpandable;
			}
			// Resumes the refresh animation for an expansion already under way; it starts once the
			// menu exists if needed.
			if (Audioplayer_1592590857_82ed456766_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adLayout);

		// The display rotation at creation is kept in lastRotation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// -1 takes the colors from the toolbar theme, as described at applyThemeColors.
		applyThemeColors(-1);
	}

	// -1 takes the colors from the toolbar theme
	private void applyThemeColors(int color) {
		// secondaryColor starts equal to primaryColor and is replaced by the theme's secondary
		// color derived from it when a toolbar theme is set.
		if (color == -1) {
			int selectedTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (selectedTheme != 0) {
				primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, selectedTheme));
			}
		} else {
			primaryColor = color;
		}
		secondaryColor = primaryColor;

		int selectedTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (selectedTheme != 0) {
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, selectedTheme), primaryColor);
		}

		// Play, pause, previous, next, title and time labels take the primary color; the shuffle
		// and repeat indicators take the secondary color, which update*Icon also uses for their
		// off state.
		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(primaryColor);
		}
		TextView timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(primaryColor);
		}

		ImageView prevButton = (ImageView) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextButton = (ImageView) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			indicatorShuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			indicatorRepeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null) {
			timeTotal.setTextColor(primaryColor);
		}
	}

	@Override
    protected void onToolbarSwatchReady(int vibrantColor, int effectiveColor) {
		// A vibrant color of -1 leaves the control bar background alone, but the icon and text
		// colors are still applied from effectiveColor, where -1 means the toolbar theme.
		if (vibrantColor != -1) {
			controlsBackgroundColor = vibrantColor;
			LinearLayout controlsContainer = (LinearLayout) findViewById(R.id.music_controls);
			if (controlsContainer != null) {
				controlsContainer.setBackgroundColor(controlsBackgroundColor);
			}
		}

		applyThemeColors(effectiveColor);
	}

	private static String getEventName() {
		// Produces "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// The player type is read from preferences each time the screen starts.
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding) {
			// serviceBinding is set before bindService so a second onStart before the connection
			// arrives does not bind again; onStop clears it only when the service was bound.
			serviceBinding = true;
			Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE creates the service if it is not running.
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			// cacheBound takes bindService's result, so a failed bind stays false and is tried
			// again on the next onStart.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null, which onStop
		// restores after unregistering.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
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
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
		// Shows the idle state until the service connects and onServiceConnected calls
		// updateSeekBar again.
		updateSeekBar();
	}

    @Override
    protected void onRestart() {
        super.onRestart();

		// After the screen was stopped, the manager's stored status decides the refresh: EXPANDED
		// triggers a new expansion and SAVED reloads the saved file with a 24 hour maximum age.
		if (playlistExpandable) {
			AdManager.refresh();

			PlaylistStatus status = Audioplayer_1592590857_82ed456766_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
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

    @Override
    public void onPause() {
        super.onPause();

		// Saves the scroll position, current track and player state to this activity's
		// preferences.
		saveListPosition();
		retainingInstance = false;
    }
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adLayout);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// No save is queued while the manager is already saving or expanding.
		if (playlistExpandable) {
			if (!Audioplayer_1592590857_82ed456766_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheUpdateTask != null) {
			cacheUpdateTask.cancel(true);
			cacheUpdateTask = null;
		}

		// Both flags are cleared so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			// The cache service reference is dropped together with the binding.
			audioCacheService = null;
		}

		// Receivers are unregistered and nulled so onStart registers fresh instances.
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

		// Setting seekBar to null also ends the progressUpdater loop, which stops when it finds no
		// seek bar; the title view is looked up again on the next setTrackTitle.
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	@Override
	public void onDestroy() {
		// Cancels any metadata task so its callback does not open a dialog after the activity is
		// gone.
		if (infoLoader != null) {
			infoLoader.cancel(true);
			infoLoader = null;
		}
		pendingInfoItem = null;
		
		audioService = null;

		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being recreated with retained state; onPause clears the flag.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Keys here must match the ones read in onCreate.
		if (pendingInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info dialog's scroll offset is captured only while the dialog is showing, so
		// reopening after recreation scrolls back to it.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scroller = trackInfoView.findViewById(R.id.scrollview);
				if (scroller != null) {
					trackInfoScrollY = scroller.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Resolution order: saved preference, screen playlist, service, then SEQUENTIAL. Because
	 * getSavedShuffleMode passes a default name, the fallbacks apply only when no preferences
	 * object is returned.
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
	
	/**
	 * Same order as getShuffleMode, ending in OFF.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = getSavedRepeatMode();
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
	 * A private preferences file for the modes, separate from the per-activity preferences used
	 * for the list position.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
	}
	
	private Playlist.RepeatMode getSavedRepeatMode() {
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			// valueOf throws if the stored name matches no RepeatMode constant.
			String name = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			repeatMode = Playlist.RepeatMode.valueOf(name);
		}
		return repeatMode;
	}
	
	private Playlist.ShuffleMode getSavedShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			// Stored under "PLAYLIST_MODE"; valueOf throws if the stored name matches no
			// ShuffleMode constant.
			String name = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			shuffleMode = Playlist.ShuffleMode.valueOf(name);
		}
		return shuffleMode;
	}

	/**
	 * Applies the mode to the service and the screen playlist, updates the icon, then persists it
	 * with a synchronous commit; the toast is shown only for a non-empty message.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		updateRepeatIcon(repeatMode);
		
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0) {
			showStatusToast(toastMessage);
		}
	}
	
	/**
	 * Turning shuffle on reorders the screen's list; the service's list is reordered only when
	 * hasSameOrder reports that it differs, so a list shared with the screen is not shuffled a
	 * second time.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				boolean shuffle = true;
				if (playlist != null) {
					shuffle = !serviceList.hasSameOrder(playlist);
				}
				if (shuffle) {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIcon(shuffleMode);
		
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0) {
			showStatusToast(toastMessage);
		}
	}

	private void restoreListPosition() {
		SharedPreferences settings;

		// getPreferences is this activity's own preferences file, shared with saveListPosition.
		settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			int index = settings.getInt("listIndex", 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	private void saveListPosition() {
		if (layoutManager != null) {
			// NO_POSITION comes back when no row is fully visible, for example with an empty list,
			// and is stored as 0.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION) {
				index = 0;
			}

			SharedPreferences settings;

			settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();

				if (editor != null) {
					editor.putInt("listIndex", index);
					if (playlist != null) {
						// The player state and current index are stored with the scroll position.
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
        
        // With the share action enabled the share item is pinned to the toolbar with its icon;
        // otherwise it is removed.
        if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
        } else {
            menu.removeItem(R.id.share);
        }

        // refreshMenuItem is kept only while the refresh action is needed, and a refresh animation
        // requested before the menu existed starts now.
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
	 * Hands the manager an empty list carrying this screen's id, modes and creator id, then passes
	 * the resource array ids so the manager fills in the tracks and saves the result to the JSON
	 * file; completion arrives as PLAYLIST_EXPANDED.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				Audioplayer_1592590857_82ed456766_PlaylistManager.class);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Audioplayer_1592590857_82ed456766/playlist_112";
		expander.loadMode = Playlist.LoadMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.creatorId = this.getClass().getName();
		Audioplayer_1592590857_82ed456766_PlaylistManager.setCurrentPlaylist(expander.build());
		
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_82ed456766_track_files);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_82ed456766_track_titles);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_82ed456766_track_descriptions);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_82ed456766_track_types);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_82ed456766_playlist.json");
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}
	
	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist, then restores the
	 * scroll position.
	 */
	private void setupRecyclerAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_82ed456766));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		// Performs pending auto-play with the same rule as onServiceConnected; when the service is
		// not bound yet, onServiceConnected does it instead.
		if (playlist != null && audioService != null) {
			boolean isSame = false;
			if (autoPlayTrackIndex >= 0) {
				isSame = (playlist.isSamePlaylist(audioService.getPlaylist()));
				if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {
					playTrack(autoPlayTrackIndex);
				}
				autoPlayTrackIndex = -1;
			} else if (initialAutoLoad) {
				isSame = (playlist.isSamePlaylist(audioService.getPlaylist()));
				if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {
					playTrack(0);
				}
			} else {
				// With nothing pending, initialAutoLoad is left as it is.
				return;
			}
			initialAutoLoad = false;
		}
	}

	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			// Expanding the refresh item's action view serves as the running indicator.
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
			return;
		}
		// the menu is not ready yet, start once it is created
		startProgressWhenReady = true;
	}

	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			// The request flag is cleared even without a menu, so a pending start does not fire
			// later.
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	private void updateSeekBar() {
		// The seek bar is looked up on every call because onStop drops the cached reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Controls are live only when the service holds this screen's playlist; otherwise the
			// else branch shows the idle state.
			if (!(audioService == null || !isCurrentPlaylistPlaying())) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The bar's maximum is the track duration, so progress values are positions in
					// the same units.
					seekBar.setMax(audioService.getDuration());
					// The title is refreshed from the service only when none is shown or it shows
					// the no-track text, so an error message already on screen is kept.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position or duration of -1 is shown as "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					// Starts the once-a-second progress loop only while audio is actually playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only user drags seek, and only when this playlist is the one playing;
						// the time label follows the thumb either way.
						if (fromUser && audioService != null) {
							if (isCurrentPlaylistPlaying()) {
								audioService.seekTo(progress);
							}
							setCurrentTime(TimeFormatter.format(progress));
		                }
		            }

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) { }
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) { }
				});
				
				setPlayingState(audioService.isPlaying());
			} else {
				// Idle display: disabled bar at zero, play button, zero times, the no-track title
				// and a steady time label.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				setPlayingState(false);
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
	 * Reschedules itself every 1000 ms while the service is playing, and stops once playback stops
	 * or onStop has cleared seekBar.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar == null) {
					return; // stopped, don't continue loop
				}
				
				int position = audioService.getPosition();
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				} else {
					seekBar.setProgress(position);
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			}
		}
	};

	private void setPlayingState(boolean playing) {
		// Exactly one of play and pause is visible; pause shows only while playing this screen's
		// own playlist.
		boolean showPause = (playing && isCurrentPlaylistPlaying());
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
	 * SHUFFLE tints the icon with the primary color to mark it active; any other mode shows the
	 * plain shuffle icon in the secondary color.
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
	 * ONE_TRACK switches to the repeat-one drawable; ONE_TRACK and ALL_TRACKS end tinted with the
	 * primary color, OFF with the secondary color.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (repeatMode) {
				case OFF:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void showStatusToast(String text) {
		if (text != null && text.length() > 0) {
			// One Toast is reused, so quick repeated toggles replace its text instead of queueing
			// several toasts.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}
	
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	private void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	private void setTrackTitle(String text) {
		// statusText is updated before the view lookup, so the saved state and the receivers'
		// comparisons see the text even when no title view exists.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	private void stopBlinking() {
		// The time label is forced visible so stopping does not leave it in its hidden blink
		// phase.
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks the manager to load the saved JSON list if it is no older than the given age; the
	 * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		final Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_82ed456766_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_82ed456766_playlist.json");
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	private void savePlaylist() {
		final Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_82ed456766_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_82ed456766_playlist.json");
		// The list is handed over through the manager's static current playlist before the service
		// starts, because the intent carries only the file name.
		Audioplayer_1592590857_82ed456766_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the current modes each time the menu is shown; any
		// repeat mode other than ONE_TRACK and ALL_TRACKS checks the off entry.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				MenuItem child = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (child != null) {
					child.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int childId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case ONE_TRACK:
					childId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					childId = R.id.repeat_mode_all;
					break;
				default:
					break;
				}
				MenuItem child = subMenu.findItem(childId);
				if (child != null) {
					child.setChecked(true);
				}
			}
		}
		
        return super.onPrepareOptionsMenu(menu);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        Intent shareIntent;

		// Items not handled here fall through to the base activity; the shuffle entries leave
		// handled false, so the base class sees them too.
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		// Repeat changes from the menu apply only once a playlist exists.
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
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
		case R.id.refresh:
            // Saving the scroll position first lets restoreListPosition return to it once the
            // expanded list is bound.
            saveListPosition();
            expandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_82ed456766");
			handled = true;
			break;
		case R.id.share:
			String shareText = "";
			// Share text comes from the service's now-playing text plus the stream uri, else from
			// the screen's current item, else from the app label.
			if (audioService != null && audioService.hasTrack()) {
				final String audioTitle = audioService.getNowPlayingText();
				if (audioTitle != null && audioTitle.length() > 0 &&
						!audioTitle.equals(getString(R.string.no_track))) {
					shareText = getString(R.string.listening_to, audioTitle);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null) {
					if (currentItem.isStream()) {
						if (shareText.length() > 0) {
							shareText += " ";
						}
						shareText += currentItem.uri;
					}
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				shareText = getListeningToText(playlist.getCurrentItem());
			}
			if (shareText.length() == 0) {
				shareText = getString(R.string.listening_to, AppLabels.getLabel(this, shareSourceId));
			}

			shareIntent = new Intent(Intent.ACTION_SEND);
		    shareIntent.setType("text/plain");
		    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		    startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent;
				// The stop request goes to the service through startService with the service's own
				// stop action and class.
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		}
		
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
    /**
     * True only when the service holds a playlist that isSamePlaylist with this screen's.
     */
    private boolean isCurrentPlaylistPlaying() {
    	return audioService != null && playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
    }
	
	/**
	 * Track index to auto-play once the list and service are ready; -1 means none.
	 */
	private int autoPlayTrackIndex = -1;

	/**
	 * Moves the screen's cursor first, then, when the adapter has an item at that index and the
	 * service is bound, hands the playlist to the service and asks it to play that index.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = adapter.getItem(index);
		}
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.startPosition = 0;
			audioService.setKeepPosition(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
			startService(intent);
				
			// Dropping the cached title view makes the next setTrackTitle look it up again.
			trackTitleView = null;
			// When not yet bound, the play intent is also used to bind, and onServiceConnected
			// will refresh the controls.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	@Override
	public final void onItemClick(int position) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0) {
			return;
		}
		playTrack(position);
		getEventName();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_82ed456766");
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, int position) {
		// The group id encodes the action (1 ringtone, 2 notification sound, 3 alarm sound, 4
		// share, 6 track info) and the item id carries the row position, which
		// onContextItemSelected reads back.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
		        menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

            // The ringtone entry needs telephony as well as the feature flag.
            if (ringtoneEnabled && hasTelephony()) {
            	menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
            	menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
            	menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
            if (shareEnabled) {
				menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	// ringtoneType is the request type: 1 ringtone, 2 notification sound, 3 alarm sound
	private void setRingtoneWithPermission(int ringtoneType, int index) {
		// Remembered so onRequestPermissionsResult, which receives the type as the request code,
		// can find the track.
		pendingPermissionType = ringtoneType;
		pendingPermissionTrack	= index;
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			// When Android asks for a rationale, the explanation dialog comes first and its OK
			// button issues the actual request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Audioplayer_1592590857_82ed456766.this,
									new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionType);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingPermissionType = -1;
							pendingPermissionTrack = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingPermissionTrack = -1;
					}
				});
			} else {
				// The ringtone type doubles as the permission request code, so
				// onRequestPermissionsResult knows which sound to set.
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ringtoneType);
			}
		} else {
			// With permission already granted the track is set at once and the pending request
			// cleared.
			switch (ringtoneType) {
			case 1:
				setTrackAs(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setTrackAs(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setTrackAs(index, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
			}
			pendingPermissionType = -1;
			pendingPermissionTrack = -1;
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument.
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
		// Request codes 1 to 3 are the ringtone types; the pending request is cleared after any
		// result, whether or not permission was granted.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAs(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAs(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAs(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingPermissionType = -1;
		pendingPermissionTrack = -1;
	}

	/**
	 * Asks the user to allow system settings changes; OK opens the system screen for this package
	 * with request code 50, which onActivityResult handles.
	 */
	private void requestWriteSettings(int ringtoneType, int index) {
		pendingPermissionType = ringtoneType;
		pendingPermissionTrack = index;
		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
					intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
					startActivityForResult(intent, 50);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					pendingPermissionType = -1;
					pendingPermissionTrack = -1;
					break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionType = -1;
				pendingPermissionTrack = -1;
			}
		});
	}

	private boolean canWriteSettings() {
		// Before API 23 there is no runtime check for writing system settings, so true is
		// returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On returning from the settings screen the permission is checked again; if granted, the
		// pending request moves on to the storage permission step.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingPermissionType != -1 && pendingPermissionTrack != -1) {
					setRingtoneWithPermission(pendingPermissionType, pendingPermissionTrack);
				}
			} else {
				pendingPermissionType = -1;
				pendingPermissionTrack = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Background pass that brings each playlist item's cache entry in line with the files on disk
	 * and, when the service is known, with what is playing; it returns true when anything changed
	 * so onPostExecute redraws the rows.
	 */
	final class CacheUpdateTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The owning activity, read from the background thread.
		 */
		Audioplayer_1592590857_82ed456766 activity;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean updated = false;

			if (activity.playlist != null && activity.audioCacheService != null) {
				boolean cacheEnabled = CacheSettings.isEnabled();
				boolean resumeQueued = CacheSettings.isAutoDownloadEnabled();

				if (activity.audioService != null) {
					boolean playing = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// AudioItem.empty() stands for no current item, so no row matches when another
					// playlist plays.
					AudioItem current = playing ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					String uri;
					for (int i=0; i < count && !isCancelled(); i++) {
						CacheItem cacheItem;
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							uri = item.uri;
							// With another playlist playing, current is the empty item, so
							// matchesCurrent stays false for every row.
							boolean matchesCurrent = item.isSameTrack(current);
							if (activity.audioCacheService.isInMap(uri)) {
								cacheItem = activity.audioCacheService.getItem(uri);
								// A partial entry loses its flag when caching is off or its file
								// is missing.
								if (cacheItem.partial) {
									if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
										activity.audioCacheService.setFlag(uri, false);
										updated = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
										activity.audioCacheService.setFlag(uri, true);
									} else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}
									updated = true;
								}

								// cacheItem.state was read before the updates above, so this can be
								// the state before the change.
								CacheItem.CacheState cacheState = cacheItem.state;
								// Queued downloads restart only when auto-download is on and the
								// item is downloadable and not live.
								if (resumeQueued && cacheState == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isLive()) {
										activity.audioCacheService.download(item.uri);
									}
								} else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
										&& (!playing || !matchesCurrent)) {
									activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									updated = true;
								}
							}
							// The current track's entry reflects the service: streaming, playing
							// or paused. When the service is neither playing nor paused, the row
							// is skipped without counting as an update.
							if (playing && matchesCurrent) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
									} else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
									}
								} else {
									if (!activity.audioService.isPaused()) {
										continue;
									}
									activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
								}
								updated = true;
							}
						}
					}
				} else {
					// Without a service, only file availability is reconciled; entries that are
					// neither partial nor downloaded are skipped.
					int count = activity.playlist.size();
					String uri;
					for (int i=0; i < count && !isCancelled(); i++) {
						CacheItem cacheItem;
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							uri = item.uri;
							if (activity.audioCacheService.isInMap(uri)) {
								cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.partial) {
									if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
										continue;
									}
									activity.audioCacheService.setFlag(uri, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
										activity.audioCacheService.setFlag(uri, true);
									} else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}
								}
								updated = true;
							}
						}
					}
				}
			}

			return updated;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread, so the adapter can be notified directly; a cancelled task
			// changes nothing.
			if (!isCancelled() && result && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			// Play hands the playlist to the service and starts at the screen's current index, or
			// 0 without a playlist.
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
					startService(intent);
					getEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_82ed456766");
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				// When the service plays this list, previous and next go to the service; otherwise
				// only the screen's cursor moves and the rows are redrawn.
				if (isCurrentPlaylistPlaying()) {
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
				break;
			case R.id.next:
				if (isCurrentPlaylistPlaying()) {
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
				break;
			case R.id.indicator_shuffle:
				// Toggles between the two shuffle modes and confirms the change with a toast.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat:
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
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
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the row position set in onCreateContextMenu; -1 is left to the base
		// class.
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case 1: // ringtone
				if (ringtoneEnabled) {
					// Writing system settings is checked first; the storage permission is handled
					// after it in setRingtoneWithPermission.
					if (canWriteSettings()) {
						setRingtoneWithPermission(1, position);
					} else {
						requestWriteSettings(1, position);
					}
				}
				break;
			case 2: // notification sound
				if (notificationSoundEnabled) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(2, position);
					} else {
						requestWriteSettings(2, position);
					}
				}
				break;
			case 3: // alarm sound
				if (alarmSoundEnabled) {
					if (canWriteSettings()) {
						setRingtoneWithPermission(3, position);
					} else {
						requestWriteSettings(3, position);
					}
				}
				break;
			case 4: // share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String shareText = getListeningToText(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, AppLabels.getLabel(this, shareSourceId));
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
			case 6: // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						pendingInfoItem = audioItem;
						showDialog(DIALOG_LOADING);
					}
				}
				break;
			// Download and play: builds a pending play intent for AudioService, plus a pending
			// load intent so the playlist can be reloaded from its file, and gives it to the cache
			// service, which starts it once the download allows. Each PendingIntent gets its own
			// request code from RequestCodes.next() so one does not replace the other.
			case 11: // download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
						int requestCode = RequestCodes.next();
						Playlist theList = playlist;
						String trackTitle = audioItem.title;
						Intent startIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
						startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
						startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
						if (theList != null) {
							startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", theList.id);
						}
						startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_82ed456766_PlaylistManager.getActionPrefix());
						if (trackTitle != null && !trackTitle.isEmpty()) {
							startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", trackTitle);
						}
						Intent loadIntent = Audioplayer_1592590857_82ed456766_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_82ed456766_playlist.json");
						startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
						PendingIntent playIntent = PendingIntent.getService(this, requestCode, startIntent, 0);

						if (playIntent != null) {
							// A bound cache service is called directly; otherwise the same request
							// is sent to it as a DOWNLOAD intent.
							if (audioCacheService != null) {
								audioCacheService.enqueueDownload(audioItem.uri, false, true, playIntent);
							} else {
								Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
								cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
								cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", playIntent);
								startService(cacheIntent);
							}
							getEventName();
							getActivityTitleForAnalytics();
							Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_82ed456766");
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Plain download without auto-play, again through the bound service or an intent.
			case 12: // download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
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
				break;
			// Cancelling a download needs the bound cache service; without it nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			case 14:
				playTrack(position);
				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_82ed456766");
				break;
			case 15:
				playTrack(position);
				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_82ed456766");
				break;
			// Pause and stop act only when the row is the current track of the list the service is
			// playing.
			case 16: // pause
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.startPosition = 0;
						audioService.setKeepPosition(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.startPosition = 0;
						audioService.setKeepPosition(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Play from the start: for the current track the service seeks to 0 and the stored
			// progress resets; for another row only the stored progress resets, and only with the
			// cache service bound.
			case 18: // play from the start
				if (audioService != null && playlist != null) {
					boolean notifyChange = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.startPosition = 0;
						audioService.setKeepPosition(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						notifyChange = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
						notifyChange = true;
					}
					if (notifyChange) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached file through the bound service or with a DELETE intent.
			case 19: // delete cached file
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.uri);
						} else {
							Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
							startService(cacheIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		// Every handled group reports true, even when its guards skipped the action.
		return true;
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater factory = null;
		ProgressDialog progressDialog = null;
		
		switch (id) {
		// The loading dialog's cancel stops the metadata task, but only when one is running.
		case DIALOG_LOADING:
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (infoLoader != null) {
						infoLoader.cancel(true);
						infoLoader = null;
						pendingInfoItem = null;
						removeDialog(DIALOG_LOADING);
					}
				}
			});
			break;
		// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
		// onSaveInstanceState can read its scroll offset; OK and cancel both clear
		// showingTrackInfo.
		case DIALOG_TRACK_INFO:
	        factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog =
					new AlertDialog.Builder(this)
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
							})
							.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Fills each section of the info dialog from the trackInfo fields, hiding the heading,
		// divider and text of any section whose value is empty.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText;
					TextView artistText;
					View artistHeading;
					View artistLine;
					View albumHeading;
					View albumLine;
					View yearHeading;
					View yearLine;
					TextView descriptionText;
					TextView albumText;
					TextView yearText;
					View descriptionHeading;
                    View descriptionLine;
					TextView shoutcastText;
					View shoutcastHeading;
					View shoutcastLine;

					titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						// An empty title shows the no-title string instead of a blank line.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

					artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					artistLine = trackInfoView.findViewById(R.id.artist_line);
					artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

					albumHeading = trackInfoView.findViewById(R.id.album_heading);
					albumLine = trackInfoView.findViewById(R.id.album_line);
					albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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

					yearHeading = trackInfoView.findViewById(R.id.year_heading);
					yearLine = trackInfoView.findViewById(R.id.year_line);
					yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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

                    shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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

                    descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    descriptionLine = trackInfoView.findViewById(R.id.description_line);
					descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
							final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								// The scroll is posted so it runs after the description has been
								// laid out; an immediate scrollTo would have no content height to
								// scroll within.
								scroller.post(new Runnable() {
									@Override
									public void run() {
										scroller.scrollTo(0, trackInfoScrollY);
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
			}
		} else if (id == DIALOG_LOADING) {
			final AudioItem item = pendingInfoItem;
			if (item != null)  {
				if (item.type.isLive()) {
					if (isNewTrackHtml(item.uri)) {
						pendingInfoItem = item;
						StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
							@Override
							public void onResult(LoadResult metadata) {
								showTrackInfo(item, metadata);
							}

							@Override
							public void onError(String error, int code) {
								// A failed lookup still opens the info dialog, with the item's own
								// title and description only.
								showTrackInfo(item, LoadResult.empty());
							}
						};
						StreamInfoTask2 streamLoader = new StreamInfoTask2(callback);
						infoLoader = streamLoader;
						streamLoader.execute(item.uri);
						return;
					}
					showTrackInfo(item, LoadResult.empty());
					return;
				}
				pendingInfoItem = item;
				StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
					@Override
					public void onResult(LoadResult metadata) {
						showTrackInfo(item, metadata);
					}

					@Override
					public void onError(String error, int code) {
						showTrackInfo(item, LoadResult.empty());
					}
				};

				if (item.isAsset()) {
					AssetInfoTask assetLoader = new AssetInfoTask(callback);
					infoLoader = assetLoader;
					try {
						String uri = item.uri;
						// Assets in a playlist folder are opened under that folder; for example
						// folder "audio" and uri "a.mp3" open "audio/a.mp3".
						String folder = playlist != null ? playlist.folder : null;
						if (folder != null && !"".equals(folder)) {
							uri = folder + "/" + uri;
						}
						assetLoader.execute(getAssets().openFd(uri));
						return;
					} catch (IOException e) {
						e.printStackTrace();
						infoLoader = null;
						pendingInfoItem = null;

						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(DIALOG_LOADING);
									infoLoader = null;
									pendingInfoItem = null;
									Toast.makeText(Audioplayer_1592590857_82ed456766.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
								}
							});
						}
						return;
					}
				}
				StreamInfoTask downloadLoader = new StreamInfoTask(callback);
				infoLoader = downloadLoader;
				downloadLoader.execute(item.uri);
				return;
			}
			// Without a pending item, for example when nothing was saved before recreation, the
			// loading dialog closes itself.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(DIALOG_LOADING);
						infoLoader = null;
						pendingInfoItem = null;
					}
				});
			}
		}
	}
	
	/**
	 * Clears the loader state at once so a new request can start, then on the main thread replaces
	 * the loading dialog with the info dialog, which starts scrolled to the top.
	 */
	private void showTrackInfo(final AudioItem audioItem, final LoadResult metadata) {
		infoLoader = null;
		pendingInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_LOADING);
					setTrackInfo(audioItem, metadata);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewTrackHtml(audioItem.uri);
				}
			});
		}
	}

	private void setTrackInfo(AudioItem audioItem, LoadResult metadata) {
		// The empty result is recognised by reference comparison with LoadResult.empty(); for real
		// metadata the song title goes below the item title after a blank line, and a status
		// summary with listener counts and bitrate fills the shoutcast section.
		if (metadata != null && metadata != LoadResult.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.title + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.title;
			}
			trackInfoShoutcast = new StringBuilder()
					.append(getString(metadata.status != 0
							? R.string.metadata_status_online
							: R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners)))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners)))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners)))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate)))
					.toString();
		} else {
			trackInfoTitle = audioItem.title;
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on every call, so those dialog sections stay hidden.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.description;
	}

	private boolean isNewTrackHtml(String html) {
		// A null uri counts as not new.
		return html != null ? !html.equals(lastBadHtml) : false;
	}

	boolean isCachedFileAvailable(String fileName) {
		// True only with the cache service bound, a non-empty name, and the file present at the
		// service's path for it.
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getFilePath(fileName)).exists();
	}

	// hands the current position and player state over to the playlist before the service gets it
	private void syncServicePlaylist(Playlist newPlaylist) {
		// The index is recovered only when the service holds a list with the same identity as the
		// new one; if it holds another playlist, this returns without giving the service anything.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.isLoggingEnabled();
				// When the service holds this very instance, its index and state are already right.
				if (!serviceList.isSameInstance(playlist)) {
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = serviceList.getCurrentIndex();
					// When the service's index is -1 or points at an item other than the one
					// playing, the playing item is looked up in the new list, first by item, then
					// by uri. For example, if the service plays the track at index 3 of the old
					// list and the new list has it at 5, the new list's cursor moves to 5.
					if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied so the rows show the service's state before any
				// broadcast arrives.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.startPosition = 0;
		}
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
		// without.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Checks run in order: external storage, playlist, valid index, not a live stream, and
	 * telephony for ringtones; each failure shows its own toast, and otherwise SetRingtoneService
	 * does the work with the item, folder and type.
	 */
	private void setTrackAs(int index, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					if (audioItem.type.isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private String getRingtoneTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);

			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);

			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
		}
		// Only the three RingtoneManager types have names; any other value throws.
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Builds the share text from the title, with artist, album and year in parentheses, plus the
	 * uri for streams. For example, title "Song" with artist "Artist" and album "Album" gives
	 * "Song (Artist, Album)"; an item with no title uses its uri alone.
	 */
	private String getListeningToText(AudioItem audioItem) {
		String trackText = "";
		if (audioItem != null) {
			String trackTitle = audioItem.title;
			if (trackTitle != null && trackTitle.length() > 0) {
				String trackArtist = audioItem.artist; 
				String trackAlbum = audioItem.album;
				String trackYear = audioItem.year;
                boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;               
                boolean hasYear = trackYear != null && trackYear.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                	trackTitle += " (";
                    if (hasArtist) {
                    	trackTitle += trackArtist;
                        if (hasAlbum) {
                        	trackTitle += ", " + trackAlbum;
                        }
                        if (hasYear) {
                        	trackTitle += ", " + trackYear;
                        }
                    } else if (hasAlbum) {
                    	trackTitle += trackAlbum;
                        if (hasYear) {
                        	trackTitle += ", " + trackYear;
                        }
                    } else if (hasYear) {
                    	trackTitle += trackYear;
                    }
                    trackTitle += ")";
                }
                if (audioItem.isStream()) {
    				if (trackTitle.length() > 0) {
    					trackTitle += " ";
    				}
                    trackTitle += audioItem.uri;
                }
                trackText = trackTitle;
            } else {
                String trackUri = audioItem.uri;
                if (trackUri != null && trackUri.length() > 0) {
                	trackText = audioItem.uri; 
                }
            }
		}
        
        // The result is always wrapped in the listening_to format, even when the track text stayed
        // empty.
        return getString(R.string.listening_to, trackText);
    }

	/**
	 * Redraws both mode icons from the resolved modes, for example after a new list is bound or
	 * the service connects.
	 */
	private void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}
}
