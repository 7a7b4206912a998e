/*
 * Shows one playlist in a RecyclerView and drives playback through a bound AudioService, while a
 * bound AudioCacheService tracks the download and cache state of each track. onCreate either
 * builds the playlist from resource arrays or asks the playlist manager service to load or expand
 * it; expandable lists arrive later through PlaylistManagerReceiver. onStart binds both services
 * and registers three local broadcast receivers; onStop saves, unbinds and unregisters them again.
 * When the audio service connects, the activity hands its playlist over or adopts the service's
 * copy, then may auto-play a track. Buttons, the options menu and the context menu send action
 * intents to the services, and AudioServiceReceiver feeds state, position and title broadcasts
 * back into the seek bar, the title, the buttons and the list rows.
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
import android.graphics.Color;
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
 * The activity registers itself as the click listener of every control button and, through the
 * PlaylistAdapter constructor, as the adapter's item click and context menu listener, so all user
 * input is routed into the methods of this class.
 */
public class Audioplayer_1592590857_17871f8f24 extends AndromoActivity implements
		View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	private static boolean initialFlag = true;
	
	// * PRIVATE FIELDS *
	private AudioService audioService;
	/**
	 * A non-null value means the receiver is registered: onStart creates and registers it only
	 * while it is null, and onStop unregisters it and sets it back to null, so each start
	 * registers it at most once.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Set in cacheServiceConnection and cleared in onStop; callers check for null and, where they
	 * can, fall back to sending an AudioCacheService intent with startService instead.
	 */
	private AudioCacheService audioCacheService;
	/**
	 * Taken from the return value of bindService in onStart, set true again on connect, and
	 * cleared in onStop and on disconnect; a failed bind leaves it false so the next onStart tries
	 * again.
	 */
	private boolean cacheBound;

	/**
	 * Checks the cache state of every track in the playlist against the cache service
	 * and the audio service, and refreshes the list when something changed.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
		/**
		 * Must be assigned before execute, because doInBackground and onPostExecute read the
		 * playlist, both services and the recycler view through this reference.
		 */
		Audioplayer_1592590857_17871f8f24 activity;
		
		/**
		 * Cancellation is handled by the isCancelled checks in the loops and at the start of
		 * onPostExecute, so no cleanup is needed here.
		 */
		@Override
		protected void onCancelled() {
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			// Becomes true whenever the pass writes a cache entry in a way that can change a row;
			// onPostExecute refreshes the adapter only in that case.
			boolean hasChanges = false;
			// Both a playlist and a bound cache service are needed to check anything; without the
			// cache service the pass returns false and the list is left as it is.
			if (activity.playlist != null && activity.audioCacheService != null) {
				// load cache settings
				final boolean cacheEnabled = CacheSettings.isEnabled();
				final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
				final boolean isActivePlaylist;
				final int numItems;
				final AudioItem currentTrackItem;
				AudioItem tmpTrackItem;
				// With a bound audio service the loop also writes playback states for the current
				// track; without it the loop below only checks the cached files.
				if (activity.audioService != null) {
					// When the service plays another playlist, currentTrackItem is
					// AudioItem.empty(), and the playback checks below also require
					// isActivePlaylist, so no track of this list is marked as playing.
					isActivePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					currentTrackItem = isActivePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					// get playlist info
					numItems = activity.playlist.size();
					// The loop ends early on cancel; the partial result is then ignored because
					// onPostExecute returns when the task was cancelled.
					for (int i = 0; i < numItems && !isCancelled(); i++) {
						tmpTrackItem = activity.playlist.getItem(i);
						// Null items are skipped so one missing entry does not stop the check of
						// the remaining tracks.
						if (tmpTrackItem == null) {
							continue;
						}
						final String uri = tmpTrackItem.uri;
						final boolean sameTrack = tmpTrackItem.isSameTrack(currentTrackItem);
						// Only tracks with a cache entry get the file and state checks; the
						// playback state update further down applies to every track of the active
						// playlist.
						if (activity.audioCacheService.isCached(uri)) {
							final CacheItem cacheItem = activity.audioCacheService.getItem(uri);
							// A partial download stays flagged only while caching is enabled and
							// its file exists; with caching disabled, an empty file name or a
							// missing file, the flag is cleared and the list is refreshed.
							if (cacheItem.partial) {
								boolean cachePathIsValid = false;
								if (cacheEnabled && activity.audioCacheService != null) {
									final String localPath = cacheItem.fileName;
									if (localPath != null && localPath.length() > 0) {
										// getFilePath turns the stored file name into a full path,
										// and the check is made against the file system, not
										// against the cache index.
										final String fullPn = activity.audioCacheService.getFilePath(localPath);
										final File file = new File(fullPn);
										if (file.exists()) {
											cachePathIsValid = true;
										}
									}
								}
								if (!cachePathIsValid) {
									// file was removed; update list
									activity.audioCacheService.setFlag(uri, false);
									hasChanges = true;
								}
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								// A downloaded entry is checked the same way: an existing file
								// keeps its flag set, otherwise the state falls back to NONE.
								// hasChanges is set in both cases, so the rows are refreshed even
								// when the file is found.
								boolean cachePathIsValid = false;
								if (cacheEnabled && activity.audioCacheService != null) {
									final String localPath = cacheItem.fileName;
									if (localPath != null && localPath.length() > 0) {
										final String fullPn = activity.audioCacheService.getFilePath(localPath);
										final File file = new File(fullPn);
										if (file.exists()) {
											cachePathIsValid = true;
										}
									}
								}
								if (cachePathIsValid) {
									// file is kept
									activity.audioCacheService.setFlag(uri, true);
								}
								else {
									// no file was found; update list
									activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								hasChanges = true;
							}
							// The state is read from the same cacheItem fetched before any setFlag
							// or setState call in this iteration.
							final CacheItem.CacheState cacheState = cacheItem.state;
							// With auto download on, a queued track is handed to the cache
							// service, but only when it is downloadable and not a live stream;
							// live and non-downloadable items stay queued.
							if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
								if (tmpTrackItem.isDownloadable() && !tmpTrackItem.type.isLive()) {
									// request the service to handle the download
									activity.audioCacheService.download(tmpTrackItem.uri);
								}
							}
							else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
								// A track still marked PLAYING or STREAMING is reset to STOPPED
								// unless it is the service's current track of this playlist. For
								// example, after the service moves from track 3 to track 4, track
								// 3 still says PLAYING and is reset here.
								if (!isActivePlaylist || !sameTrack) {
									activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									hasChanges = true;
								}
							}
						}
						// The service's current track mirrors the service: STREAMING or PLAYING
						// while playing, chosen by isStreaming, and PAUSED while paused; a stopped
						// service writes nothing here.
						if (isActivePlaylist && sameTrack) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
								}
								else {
									activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
								}
								hasChanges = true;
							}
							else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
								hasChanges = true;
							}
						}
					}
				}
				else {
					// get playlist info
					numItems = activity.playlist.size();
					// No audio service is bound, so only the partial and downloaded file checks
					// run and no playback state is written.
					for (int i = 0; i < numItems && !isCancelled(); i++) {
						tmpTrackItem = activity.playlist.getItem(i);
						if (tmpTrackItem == null) {
							continue;
						}
						final String uri = tmpTrackItem.uri;
						if (activity.audioCacheService.isCached(uri)) {
							final CacheItem cacheItem = activity.audioCacheService.getItem(uri);
							if (cacheItem.partial) {
								boolean cachePathIsValid = false;
								if (cacheEnabled && activity.audioCacheService != null) {
									final String localPath = cacheItem.fileName;
									if (localPath != null && localPath.length() > 0) {
										final String fullPn = activity.audioCacheService.getFilePath(localPath);
										final File file = new File(fullPn);
										if (file.exists()) {
											cachePathIsValid = true;
										}
									}
								}
								if (!cachePathIsValid) {
									// file was removed; update list
									activity.audioCacheService.setFlag(uri, false);
									hasChanges = true;
								}
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								boolean cachePathIsValid = false;
								if (cacheEnabled && activity.audioCacheService != null) {
									final String localPath = cacheItem.fileName;
									if (localPath != null && localPath.length() > 0) {
										final String fullPn = activity.audioCacheService.getFilePath(localPath);
										final File file = new File(fullPn);
										if (file.exists()) {
											cachePathIsValid = true;
										}
									}
								}
								if (cachePathIsValid) {
									// file is kept
									activity.audioCacheService.setFlag(uri, true);
								}
								else {
									// no file was found; update list
									activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								hasChanges = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				final AudioCacheService cacheService = activity.audioCacheService;
			}
			return hasChanges;
		}

		@Override
		protected void onPostExecute(Boolean hasChanges) {
			// onStop cancels the task, so a cancelled task must not touch views that may already
			// be detached.
			if (isCancelled()) {
				return;
			}
			// The whole list is refreshed because any number of rows may have changed during the
			// pass.
			if (hasChanges) {
				if (activity.recyclerView != null) {
					final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	/**
	 * Cancelled with interruption and set to null in onStop.
	 */
	private CacheSyncTask syncTask;

	/**
	 * Broadcast manager
	 */
	private LocalBroadcastManager broadcastManager;

	// * PROTECTED FIELDS *

	private int primaryColor = 0xdfffffff;
	/**
	 * Tint for the shuffle and repeat indicators in their off state; it starts with the same value
	 * as primaryColor and is recomputed in applyThemeColors.
	 */
	private int secondaryColor = 0xdfffffff;
	/**
	 * Stored only when onToolbarSwatchReady receives a colour other than white.
	 */
	private int swatchColor;

	/**
	 * True only between onServiceConnected and either onStop or onServiceDisconnected; playTrack
	 * binds again when it is false.
	 */
	private boolean serviceBound = false;

	/**
	 * Stops onStart from calling bindService a second time while a bind is still pending; onStop
	 * clears it together with serviceBound.
	 */
	private boolean serviceStarting = false;

	/**
	 * Binding connection for AudioService; on connect it hands the playlist over, restores the
	 * controls and may auto-play a track.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		// A service binder object communicates with the activity via a
		// reference to the service instance
		// that is instantiated when connected.
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// get a reference to the current audio service instance
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			// The flag is set before updateSeekBar so the rest of the class sees the service as
			// bound.
			serviceBound = true;

			// The controls are refreshed before the playlist handoff so they show the service's
			// current state right away.
			updateSeekBar();

			// Starts the time blinker when the service is paused on this playlist.
			if (audioService != null && isPlayingPlaylist()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				// A paused service on this playlist makes the elapsed time blink.
				if (blinkTimer != null) {
					blinkTimer.start();
				}
			}

			// update the service instance playlist with any existing from main activity
			if (playlist != null && audioService != null) {
				// Handoff rules: an empty or missing service playlist takes this one; an equal
				// playlist replaces this activity's copy, so activity and service share one object
				// with one current index and one shuffle order; a different playlist is left
				// playing and untouched.
				final Playlist svcList = audioService.getPlaylist();
				if (svcList == null || svcList.size() == 0) {
					audioService.setPlaylist(playlist);
					// startPosition and keepPosition are reset together each time a playlist is
					// handed to the service, as in playTrack and syncServicePlaylist.
					audioService.startPosition = 0;
					audioService.setKeepPosition(false);
				}
				else if (playlist.isSamePlaylist(svcList)) {
					playlist = svcList;
					audioService.startPosition = 0;
					audioService.setKeepPosition(false);
					// The adapter must show the adopted service instance so row states follow the
					// service's current track.
					final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(svcList);
					}
				}
				// An explicit track index has priority over autoPlayFirst. With && binding tighter
				// than ||, the test reads stopped, or paused on another playlist; a track of this
				// playlist that is paused is not restarted.
				if (autoPlayIndex >= 0) {
					// service was auto started by clicking on the notification
					if (audioService.isStopped() || audioService.isPaused() && !playlist.isSamePlaylist(svcList)) {
						playTrack(autoPlayIndex);
					}
					// Both auto-play flags are cleared even when nothing was played, so auto-play
					// is tried at most once per activity creation.
					autoPlayIndex = -1;
					autoPlayFirst = false;
				}
				else if (autoPlayFirst) {
					if (audioService.isStopped() || audioService.isPaused() && !playlist.isSamePlaylist(svcList)) {
						playTrack(0);
					}
					autoPlayFirst = false;
				}
			}
			// The indicators are refreshed after binding because resolveShuffleMode and
			// resolveRepeatMode can fall back to the service's modes.
			updateShuffleIndicator(resolveShuffleMode());
			updateRepeatIndicator(resolveRepeatMode());
		}

		// This method is only invoked when service crashes or otherwise
		// disconnected
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the flag is cleared; the audioService reference stays until onDestroy.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		// A service binder object communicates with the activity via a
		// reference to the service instance
		// that is instantiated when connected.
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// get a reference to the current audio cache service instance
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;

			// set index file and storage file commonly used by all audio playlists
			final String indexFile = "audio_cache.dat";
			audioCacheService.setCurrentFile(indexFile);
			final String storageFile = "Audioplayer_1592590857_17871f8f24_cache.dat";
			audioCacheService.startLoadIfNotNotFound(storageFile);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// trackInfoLoader is dropped together with the cache binding.
			cacheBound = false;
			trackInfoLoader = null;
		}
	};

	/**
	 * Created with the activity, so posted runnables run on the thread that created it; track info
	 * results and dialog changes are posted through it.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Last text shown as the track title; saved in the instance state and compared with the
	 * no_track string to decide whether the title must be set again.
	 */
	private String statusText;
	/**
	 * The playlist shown in the list; it can be replaced by the service's instance on connect or
	 * by the playlist manager's current playlist in PlaylistManagerReceiver.
	 */
	private Playlist playlist;
	private TextView trackTitleView;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView timeTotalView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * The running track info task; cancelled in onDestroy and when the progress dialog is
	 * cancelled, and cleared in onTrackInfoLoaded.
	 */
	TrackInfoTask metadataTask;
	private MetadataTask trackInfoLoader;

	/**
	 * True while the track info dialog is meant to be visible; saved in the instance state and
	 * cleared by the dialog's OK and cancel handlers.
	 */
	boolean showingTrackInfo;

	/**
	 * Track whose info is being fetched; saved as a parcelable so that after recreation the
	 * progress dialog is prepared again and loading restarts for the same track.
	 */
	AudioItem pendingTrack;

	private View trackInfoView;
	/**
	 * The track info texts live in fields so they survive recreation through the instance state
	 * and fill dialog 2 in onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, captured on save and applied after the description
	 * is set.
	 */
	int trackInfoScrollY;

	/**
	 * Live stream URI for which no new info task is started: when a live track's URI equals it,
	 * onPrepareDialog shows the basic info straight away.
	 */
	volatile String lastBadHtml;

	/**
	 * Repeats every 1000 ms by posting itself on the seek bar while the service is playing; it
	 * stops when playback stops or when onStop has set seekBar to null.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService == null) {
				return;
			}
			if (seekBar != null) {
				final int position = audioService.getPosition();
				// A position of -1 means the service has none; the time then shows 0:00.
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
				else {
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
	 * Which visibility the next blink tick applies; the timer toggles it on each tick.
	 */
	private boolean blinkState = false;
	/**
	 * Whether the playlist is built by the playlist manager service; it decides whether the list
	 * is loaded, expanded, refreshed and saved through that service.
	 */
	private boolean playlistExpandable;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Set while the instance is being retained across a configuration change and reset in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Track index to auto-play, or -1 for none; read from the launching intent only on a fresh
	 * start and consumed on service connect or in setupRecycler.
	 */
	private int autoPlayIndex = -1;
	/**
	 * Auto-plays the first track on a fresh launch that did not come from the notification;
	 * cleared once playback has been tried.
	 */
	private boolean autoPlayFirst;

	/**
	 * The four flags gate which ringtone, notification, alarm and share items the context menu
	 * adds; with false no item is added and onContextItemSelected ignores the group.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = false;

	/**
	 * When false, onCreateOptionsMenu removes the share action from the menu.
	 */
	private boolean shareActionVisible = false;

	private SetRingtoneReceiver ringtoneReceiver;

	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Pending sound type while a permission is requested: 1 ringtone, 2 notification, 3 alarm, -1
	 * none. It doubles as the runtime permission request code.
	 */
	private int pendingRingtoneType = -1;
	/**
	 * Playlist index of the track waiting for the permission result, or -1 for none.
	 */
	private int pendingItemIndex = -1;

	/**
	 * Refresh menu item whose action view shows progress; null until the options menu is created
	 * with needRefreshAction set.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a progress request made before the menu existed so onCreateOptionsMenu can start
	 * it; saved in the instance state.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the refresh item stays in the options menu; true only for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Label source passed to AppLabels.getLabel for the fallback share text; stays -1 in this
	 * class.
	 */
	int sourceId = -1;

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared parent checker with the "material" key.
		return parentReachability.isReachable(this, "material");
	}

	/**
	 * Static, so one checker is shared by all instances of this activity.
	 */
	private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		// The analytics title is the same string resource as the toolbar title.
		return getString(R.string.Audioplayer_1592590857_17871f8f24_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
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

	/**
	 * The override is empty and does not call super, so the base implementation is skipped.
	 */
	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		// The layout must provide the music_controls stub, the recycler, the ad container and the
		// control views this class looks up.
		setContentView(R.layout.audio_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get local broadcast manager for communicating with service instance
		broadcastManager = LocalBroadcastManager.getInstance(this);

		// The toolbar title is set before the control views are looked up.
		setToolbarTitle(R.string.Audioplayer_1592590857_17871f8f24_activity_title);

		// show music control toolbar
		final ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		// The stub is inflated into the music control bar; if inflation yields no view the stub is
		// hidden.
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated root keeps the id given in its own layout.
			// applyThemeColors and onToolbarSwatchReady look it up by R.id.music_controls.
			musicControls.setInflatedId(View.NO_ID);
			final View view = musicControls.inflate();
			if (view == null)
				musicControls.setVisibility(View.GONE);
		}

		// hook up the controls
		if (playButton == null) {
			// The play and pause buttons are cached in fields because setPlayPauseVisible toggles
			// them often.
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
		// Previous, next, shuffle and repeat are not cached; they only need this activity as click
		// listener.
		final ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}
		final ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}
		ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}

		// setup track list
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// improve performance if you know that changes in content
		// do not change the layout size of the RecyclerView
		recyclerView.setHasFixedSize(true);
		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		// A LinearLayoutManager is kept in a field because the list position is saved and restored
		// through it.
		recyclerView.setLayoutManager(layoutManager);

		// check if we are recreating a previously destroyed instance
		boolean restoringTrackInfo = false;
		// Restores the values written in onSaveInstanceState; the keys must match there exactly.
		if (savedInstanceState != null) {
			// restore saved instance data
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending track means track info was loading, so this counts as restoring
			// track info when the playlist load age is chosen below.
			if (pendingTrack != null) {
				restoringTrackInfo = true;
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
				// setTrackTitle also stores statusText again, so the restored title stays in sync
				// with the field.
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// initialize whether service should auto start playback
		boolean fromNotification = false;
		Intent initIntent = getIntent();
		if (initIntent != null) {
			// Only a fresh start reads AutoPlayTrack; a recreated activity, for example after
			// rotation, gets -1 so playback is not started again.
			autoPlayIndex = savedInstanceState == null ? initIntent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = initIntent.getBooleanExtra("fromNotification", false);
		}
		// Example: launched from the notification gives false; recreated with a bundle gives
		// false; a plain fresh launch gives true.
		autoPlayFirst = savedInstanceState == null && !fromNotification;

		// setup playlist

		if (!Audioplayer_1592590857_17871f8f24_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandability is decided from the track type and file arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_17871f8f24_track_types, R.array.Audioplayer_1592590857_17871f8f24_track_files);
			if (playlistExpandable) {
				// playlist is expandable on the fly, therefore--launch the manager service at activity start
				// to refresh the content with a max save age of 24 hours
				needRefreshAction = true;
				// Example: a fresh launch with no track info gives 86400000 ms, 24 hours; a
				// recreation that was showing or loading track info gives 0 instead.
				final long maxAge = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
				loadPlaylist(maxAge);
			}
			else {
				// A static playlist is built synchronously from the resource arrays with the same
				// id that expandPlaylist uses.
				final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Audioplayer_1592590857_17871f8f24/playlist_51";
				final Playlist.PlaylistExpander withTracks = expander.addTracks(
							this, 
							R.array.Audioplayer_1592590857_17871f8f24_track_files, 
							R.array.Audioplayer_1592590857_17871f8f24_track_titles,
							R.array.Audioplayer_1592590857_17871f8f24_track_descriptions, 
							R.array.Audioplayer_1592590857_17871f8f24_track_types);
				withTracks.loadMode = Playlist.LoadMode.AUTOMATIC;
				// The modes come from the saved preferences so a rebuilt list keeps the user's
				// choice.
				withTracks.shuffleMode = resolveShuffleMode();
				withTracks.repeatMode = resolveRepeatMode();
				withTracks.creatorId = getClass().getName();
				playlist = withTracks.build();
				// The recycler is set up only here; expandable playlists reach setupRecycler from
				// the manager broadcasts.
				setupRecycler();
			}
		}
		else {
			// load last playlist that was downloaded (or auto-expanded) by the Audioplayer_1592590857_17871f8f24_PlaylistManager
			if (savedInstanceState == null) {
				// Only a fresh start recomputes both flags; a restored bundle already carries
				// them.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_17871f8f24_track_types, R.array.Audioplayer_1592590857_17871f8f24_track_files);
			}
			// If the manager is still expanding, the refresh progress is shown, or deferred until
			// the menu exists.
			if (Audioplayer_1592590857_17871f8f24_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		}

		// The volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// setup advert
		final LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, layout);

		// remember the current screen rotation
		final WindowManager wnd = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// getDefaultDisplay can give null, in which case lastRotation stays -1.
		final Display disp = wnd.getDefaultDisplay();
		if (disp != null) {
			lastRotation = disp.getRotation();
		}

		// apply theme colors
		applyThemeColors(-1);

	}

	/**
	 * Tints the control bar: play, pause, previous, next, title and both time labels use
	 * primaryColor, while shuffle and repeat use secondaryColor as their off colour.
	 */
	private void applyThemeColors(int titleBackgroundColor) {
		// apply primary color from current theme to the controls drawables
		if (titleBackgroundColor == -1) {
			// Without a toolbar theme resource the current primaryColor is kept.
			final int resId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (resId != 0) {
				primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, resId));
			}
		}
		else {
			primaryColor = titleBackgroundColor;
		}
		// secondaryColor falls back to primaryColor and is then derived from it when the toolbar
		// theme exists.
		secondaryColor = primaryColor;
		final int resId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (resId != 0) {
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, resId), primaryColor);
		}

		// apply the primary color to the audio controls and icons
		final ImageView playbuttonView = (ImageView) findViewById(R.id.play);
		if (playbuttonView != null) {
			playbuttonView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView pausebuttonView = (ImageView) findViewById(R.id.pause);
		if (pausebuttonView != null) {
			pausebuttonView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setTextColor(primaryColor);
		}
		TextView tcurrentView = (TextView) findViewById(R.id.time_current);
		if (tcurrentView != null) {
			tcurrentView.setTextColor(primaryColor);
		}
		final ImageView prevButton = (ImageView) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView nextButton = (ImageView) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView shuffleButton = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView ttotalView = (TextView) findViewById(R.id.time_total);
		if (ttotalView != null) {
			ttotalView.setTextColor(primaryColor);
		}

	}

	@Override
	protected void onToolbarSwatchReady(int swatchColor, int foregroundColor) {
		// A white swatch is not applied, so the panel keeps its background and swatchColor keeps
		// its last value.
		if (swatchColor != Color.WHITE) {
			this.swatchColor = swatchColor;
			// apply the color swatch to the panel layout background
			final LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(this.swatchColor);
			}
		}
		// The foreground colour replaces the theme's primary colour for the control tints.
		applyThemeColors(foregroundColor);
	}

	private static String getEventKey() {
		// Yields the string "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	public void onStart() {
		// onStart rebinds the services and re-registers the receivers that onStop released.
		super.onStart();

		// retrieve player preferences
		playerType = PodcastPreferences.getPlayerType(this);

		// if the service is not started or not bound (after unbinding), then start and/or bind it & register listening for state changes
		if( !serviceBound && !serviceStarting ) {
			// The flag is set before binding so a repeated onStart does not start a second bind.
			serviceStarting = true;
			// BIND_AUTO_CREATE creates the service if needed; playback itself is started later
			// with startService in playTrack or onClick.
			Intent bindIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			// A false result leaves cacheBound false so the bind is tried again on the next start.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			// register audio player event listener(s)
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if(audioServiceReceiver != null) broadcastManager.registerReceiver(audioServiceReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			// register ringtone manager event listener(s)
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if(ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			// register playlist manager event listener(s)
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if(playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, filter);
		}

		// if paused/preparing, prep the refresh button and progress bar
		updateSeekBar();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	    // Only expandable playlists are reloaded on restart: an EXPANDED status expands again, and
	    // a SAVED status loads the file with a 24 * 60 * 60 * 1000 = 86400000 ms maximum age.
	    if (playlistExpandable) {
	    	// The ad is refreshed before the playlist status is checked.
	    	AdManager.refresh();
	    	final PlaylistStatus status = Audioplayer_1592590857_17871f8f24_PlaylistManager.loadStatus(this);
	    	if (status == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
	    	}
	    	else if (status == PlaylistStatus.SAVED) {
		    	loadPlaylist(24 * 60 * 60 * 1000);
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
		// remember the first visible list item
		saveListPosition();
		// Reset here; onRetainCustomNonConfigurationInstance sets it again when the instance is
		// retained.
		retainingInstance = false;
	}

	@Override
	public void onDelayedAdLoad() {
		// The content ad is loaded again into the same container as in onCreate.
		super.onDelayedAdLoad();
		final LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, layout);
	}

	@Override
	public void onStop() {
		super.onStop();

		// save the playlist unless the manager is already doing so
		if (playlistExpandable) {
			// The playlist file is not saved while the manager is already saving or expanding.
			if(!Audioplayer_1592590857_17871f8f24_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylistFile();
			}
		}
		// stop sync task
		if (syncTask != null) {
			// cancel(true) interrupts doInBackground, and onPostExecute then returns without
			// touching the UI.
			syncTask.cancel(true);
			syncTask = null;
		}
		// unbind the audio service but don't stop it if it is playing
		if (serviceBound) {
			// Unbinding does not stop a service that was started with startService, so playback
			// continues after the activity stops.
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceStarting = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			// Cleared so later calls fall back to intents for the cache service.
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			// Each receiver is unregistered and nulled, so onStart registers a fresh one.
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

		// release resources
		trackTitleView = null;
		// A null seekBar stops progressUpdater at its next tick, because run only reposts itself
		// while the seek bar is set.
		seekBar = null;
		// Any running refresh progress is collapsed when the activity stops.
		hideRefreshAction();
	}

	@Override
	public void onDestroy() {
		// stop getting track info asynchronously
		if (metadataTask != null) {
			// Cancelled before super.onDestroy so the task result is not delivered to a destroyed
			// activity.
			metadataTask.cancel(true);
			metadataTask = null;
		}

		pendingTrack = null;
		audioService = null;

		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// flag that we are reusing this object
		retainingInstance = true;

		// The superclass value is returned unchanged; only the flag is recorded here.
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// save track info states
		if (pendingTrack != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog view only while the dialog is shown;
		// otherwise the key is absent and restores as 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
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
		// StatusText lets onCreate restore the track title before the service has reconnected.
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	// * HELPER METHODS *

	private void expandPlaylist() {
		// Asks the manager service to expand the playlist from the resource arrays and save it
		// afterwards; the result arrives as a PLAYLIST_EXPANDED or ERROR broadcast.
		final Intent pmIntent = new Intent(
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager.action.EXPAND",
			null,
			getApplicationContext(),
			Audioplayer_1592590857_17871f8f24_PlaylistManager.class
		);

		// The expander is built without tracks and carries only the id, load mode, modes and
		// creator for the manager to expand.
		final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Audioplayer_1592590857_17871f8f24/playlist_51";
		expander.loadMode = Playlist.LoadMode.AUTOMATIC;
		expander.shuffleMode = resolveShuffleMode();
		expander.repeatMode = resolveRepeatMode();
		expander.creatorId = getClass().getName();
		// The manager's current playlist is set before the intent is sent.
		Audioplayer_1592590857_17871f8f24_PlaylistManager.setCurrentPlaylist(expander.build());

		// The resource ids are passed instead of the arrays, together with the file name used by
		// loadPlaylist and savePlaylistFile.
		pmIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_17871f8f24_track_files);
		pmIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_17871f8f24_track_titles);
		pmIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_17871f8f24_track_descriptions);
		pmIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_17871f8f24_track_types);
		pmIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_17871f8f24_playlist.json");
		pmIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(pmIntent);

		// show updating progress bar in action button
		showRefreshAction();
	}
	
	/**
	 * Sets the playlist to the {@link RecyclerView} adapter, restores the list position
	 * and auto-plays a track when requested.
	 */
	private void setupRecycler() {
		// Without the recycler nothing is set up, including auto-play.
		if (recyclerView == null) {
			return;
		}

		// setup the adapter with the current playlist, specifying the row layout resource
		if (recyclerView.getAdapter() == null) {
			// The first call creates the adapter with this activity as all three listeners; later
			// calls only swap the playlist.
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_17871f8f24));
		}
		else {
			final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		// restore the last viewed list position
		restoreListPosition();

		// check if we are auto starting music playback for the first time, then auto-play the first track
		if(playlist != null && audioService != null) {
			if (autoPlayIndex >= 0) {
				final Playlist svcList = audioService.getPlaylist();
				final boolean isSamePlaylist = playlist.isSamePlaylist(svcList);
				// Example: a service paused on another playlist starts this track; a service
				// paused on this playlist is left paused.
				if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist) {
					// auto start track by index
					playTrack(autoPlayIndex);
				}
				// The index is cleared even when nothing was played, so auto-play runs at most
				// once.
				autoPlayIndex = -1;
			}
			else if (autoPlayFirst) {
				final Playlist svcList = audioService.getPlaylist();
				final boolean isSamePlaylist = playlist.isSamePlaylist(svcList);
				if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist) {
					// auto start first track
					playTrack(0);
				}
			}
			// autoPlayFirst is cleared in both branches once the service and playlist were
			// available.
			autoPlayFirst = false;
		}

	}

	@Override
	public final void onItemClick(int itemIndex) {
		// start a specific track, and set it as the current track in the playlist
		if (itemIndex < 0) {
			// A negative index from the adapter is ignored.
			return;
		}
		playTrack(itemIndex);
		// Both calls' results are unused; only Analytics.logEvent records the event.
		getEventKey();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_17871f8f24");
	}

	/**
	 * Marks the index as current in the playlist, then asks the service to play it. The recycler
	 * must exist because its adapter provides the item; without a bound service only the current
	 * index changes.
	 */
	private void playTrack(int index) {
		// set the active track in the playlist
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// get the selected track item
		final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView
				.getAdapter();
		final AudioItem item = adapter != null ? adapter
				.getItem(index) : null;
		// A null item, for example an index outside the adapter, starts nothing.
		if (item != null && audioService != null) {
			// set the selected playlist as the service's current playlist
			audioService.setPlaylist(playlist);
			audioService.startPosition = 0;
			audioService.setKeepPosition(false);

			// start the service
			final Intent bindIntent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			bindIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
			// startService keeps the service running after the activity unbinds.
			startService(bindIntent);
			trackTitleView = null; // get a new reference since the current
									// could become invalid while Paused

			// if the service is not started or not bound (after unbinding),
			// then bind and/or start it
			if (!serviceBound) {
				// When the service is not bound, the same intent binds it; when bound, the
				// controls refresh at once.
				serviceStarting = true;
				bindService(bindIntent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// * USER PREFERENCES *

	private SharedPreferences getPrefs() {
		// Repeat and shuffle modes live in this named file, shared by name rather than by
		// activity.
		return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Applies a repeat mode to the service and the playlist, updates the indicator, persists the
	 * mode and shows the toast when one is given.
	 */
	private void applyRepeatMode(Playlist.RepeatMode repeatMode, String toast) {
		// apply the repeat mode to the service and the playlist
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		// update the indicator
		updateRepeatIndicator(repeatMode);

		// persist the repeat mode
		final SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit writes synchronously, so resolveRepeatMode reads the new value right
				// after.
				editor.commit();
			}
		}

		// Toast notify the user with appropriate message
		if (toast != null && toast.length() > 0) {
			// null or an empty string skips the toast; menu selections pass null.
			showToast(toast);
		}
	}

	/**
	 * Sets the shuffle mode on the activity playlist and on the service playlist, shuffling when
	 * switching to SHUFFLE. The service list is shuffled only when there is no local playlist or
	 * when hasSameOrder reports that its order differs from the local one.
	 */
	private void applyShuffleMode(Playlist.ShuffleMode shuffleMode, String toast) {
		// apply the shuffle mode to the playlist and the service playlist
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		final Playlist svcList = audioService != null ? audioService
				.getPlaylist() : null;
		if (svcList != null) {
			svcList.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
					&& (playlist != null ? !svcList.hasSameOrder(playlist)
							: true)) {
				svcList.shuffle();
			}
		}

		// update the indicator
		updateShuffleIndicator(shuffleMode);

		final SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// persist shuffle mode changes
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				// Stored under PLAYLIST_MODE, which savedShuffleMode reads.
				editor.commit();
			}
		}

		// Toast notify the user with appropriate message
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Because savedRepeatMode returns OFF when nothing is stored, the stored value is used
	 * whenever getPrefs returns an object; the playlist and service are consulted only otherwise.
	 */
	private Playlist.RepeatMode resolveRepeatMode() {
		// get the stored value (used as last-known-good state)
		Playlist.RepeatMode result = savedRepeatMode();
		// get the playlist value
		if (result == null) {
			if (playlist != null) {
				result = playlist.repeatMode;
			}
			// get the service value
			else {
				result = audioService != null ? audioService.getRepeatMode()
						: Playlist.RepeatMode.OFF;
			}
		}
		return result;
	}

	/**
	 * Works like resolveRepeatMode, with SEQUENTIAL as the stored default.
	 */
	private Playlist.ShuffleMode resolveShuffleMode() {
		// get the stored value (used as last-known-good state)
		Playlist.ShuffleMode result = savedShuffleMode();
		if (result == null) {
			// get the playlist value
			if (playlist != null) {
				result = playlist.shuffleMode;
			}
			// get the service value
			else {
				result = audioService != null ? audioService.getShuffleMode()
						: Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return result;
	}

	private Playlist.RepeatMode savedRepeatMode() {
		final SharedPreferences prefs = getPrefs();
		// valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
		// constant name.
		return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString(
				"REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
	}

	private Playlist.ShuffleMode savedShuffleMode() {
		final SharedPreferences prefs = getPrefs();
		// valueOf throws IllegalArgumentException if the stored string is not a ShuffleMode
		// constant name.
		return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString(
				"PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
				: null;
	}

	// * LIST POSITION PERSISTENCE *

	/**
	 * Restores the index of the last position the user visited.
	 */
	private void restoreListPosition() {
		// get the user index of the playlist that was being viewed
		final SharedPreferences userData = getPreferences(MODE_PRIVATE);
		if (userData != null) {
			// Defaults to row 0 when no position was saved.
			final int itemIndex = userData.getInt("listIndex", 0);
			if (layoutManager != null) {
				// scroll the list to the last viewed item
				layoutManager.scrollToPosition(itemIndex);
			}
		}
	}

	/**
	 * Stores the index of the visible list item the user has scrolled to. Only
	 * the top item is stored to allow for variable row heights. Invoked when
	 * the activity is paused.
	 */
	private void saveListPosition() {
		// The position is stored in the activity's own preferences, not in the shared audio
		// preferences file.
		if (layoutManager != null) {
			// get the index of the current visible list item
			int itemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			// fall back to the first item if none is completely visible
			if (itemIndex == RecyclerView.NO_POSITION) {
				// Example: with a partly visible row on top and no row fully visible, NO_POSITION
				// is stored as 0.
				itemIndex = 0;
			}
			SharedPreferences userData = getPreferences(MODE_PRIVATE);
			if (userData != null) {
				SharedPreferences.Editor userDataEdit = userData.edit();
				if (userDataEdit != null) {
					userDataEdit.putInt("listIndex", itemIndex);
					if (playlist != null) {
						// Player state and current track index are stored together with the row,
						// but only while a playlist exists.
						userDataEdit.putString("playerState",
								playlist.playerState.name());
						userDataEdit.putInt("currentTrack",
								playlist.getCurrentIndex());
					}
					userDataEdit.commit();
				}
			}
		}
	}

	// * MENU HANDLING *

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The share action is kept only when shareActionVisible is set; otherwise it is removed
		// from the menu.
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionVisible) {
			// set "Share" action to be always visible as a button on the action bar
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
		//setup the refresh option
		if (needRefreshAction) {
			// Keeps the refresh item, and starts its progress now if a request came in before the
			// menu existed.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshAction();
			}
		}
		else {
			// The field is cleared so showRefreshAction and hideRefreshAction do nothing on a
			// removed item.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { 
		// initialize shuffle mode options menu item states
		final MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null) {
			final SubMenu shuffleSubMenu = shuffleMode.getSubMenu();
			if (shuffleSubMenu != null) {
				// True when the mode is SEQUENTIAL, in which case the off item is checked;
				// otherwise the on item is checked.
				final boolean shuffleOnMode = resolveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL;
				final MenuItem checkAction = shuffleSubMenu.findItem(shuffleOnMode ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checkAction != null) {
					checkAction.setChecked(true);
				}
			}
		}

		// initialize repeat mode options menu item states
		final MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null) {
			final SubMenu repeatSubMenu = repeatMode.getSubMenu();
			if (repeatSubMenu != null) {
				// Any mode other than ONE_TRACK and ALL_TRACKS checks the off item.
				final Playlist.RepeatMode mode = resolveRepeatMode();
				int repeatAction = R.id.repeat_mode_off;
				switch (mode) {
				case ONE_TRACK: repeatAction = R.id.repeat_mode_single; break;
				case ALL_TRACKS: repeatAction = R.id.repeat_mode_all; break;
				case OFF:
				default: repeatAction = R.id.repeat_mode_off; break;
				}
				final MenuItem checkAction = repeatSubMenu.findItem(repeatAction);
				if (checkAction != null) {
					checkAction.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles selection of menu options.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The list position is saved before expanding so the reloaded list can be restored to the
		// same row.
		case R.id.refresh: {
			saveListPosition();
			expandPlaylist();
			getEventKey();
			getActivityTitleForAnalytics();
			Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_17871f8f24");
			handled = true;
			break;
		}
		case R.id.goto_current_track: {
			// Shows the no-current-track message in every case.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;
		}
		case R.id.share: {
			// share current item or current playlist position
			String shareDescr = "";
			// check if audio service is running and has a track
			if (audioService != null && audioService.hasTrack()) {
				final String tmpTitle = audioService.getNowPlayingText();
				if (tmpTitle != null && tmpTitle.length() > 0
						&& !tmpTitle.equals(getString(R.string.no_track))) {
					shareDescr = getString(R.string.listening_to, tmpTitle);
				}
				final AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.isStream()) {
					// add a space before the URI if we have a title
					if (shareDescr.length() > 0) {
						shareDescr += " ";
					}
					shareDescr += currentItem.uri;
				}
			}
			// else use the playlist's current item
			else if (playlist != null && playlist.getCurrentIndex() != -1) {
				// Without a service track, the playlist's current item is described by
				// buildShareText.
				shareDescr = buildShareText(playlist.getCurrentItem());
			}

			if (shareDescr.length() == 0) {
				// An empty text falls back to the app label for sourceId.
				shareDescr = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
			}

			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareDescr);
			startActivity(sendIntent);

			handled = true;
			break;
		}
		case R.id.shuffle_mode_off: {
			applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
					null);
			// false lets super.onOptionsItemSelected also see the shuffle items after the mode is
			// applied.
			handled = false;
			break;
		}
		case R.id.shuffle_mode_on: {
			applyShuffleMode(Playlist.ShuffleMode.SHUFFLE,
					null);
			handled = false;
			break;
		}
		case R.id.repeat_mode_off: {
			// The repeat items are handled only while a playlist exists; otherwise they go to the
			// superclass.
			if(playlist != null) {
				applyRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if(playlist != null) {
				applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if(playlist != null) {
				applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}
		case R.id.stop: {
			// Stop goes through startService with the service's stop action; without a service
			// nothing is sent.
			if (audioService != null) {
				// stop playback
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;
		}
		}
		
		// Items not handled here are passed to the superclass.
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * True only when the service exists and is playing a playlist that isSamePlaylist matches with
	 * this one.
	 */
	private boolean isPlayingPlaylist() {
		//check if service is playing playlist associated with the activity given
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	@Override
	public final void onCreateContextMenu(final ContextMenu menu, int itemIndex) {
		// The group id selects the action and the item id carries the track index, which
		// onContextItemSelected reads back: 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share.
		if (playlist != null && playlist.isValidIndex(itemIndex)) {
			AudioItem item = playlist.getItem(itemIndex); 
			if (item != null) {

				menu.setHeaderTitle(item.title);
				// The track info item is added only when the item exists.
				menu.add(6, itemIndex, Menu.NONE, R.string.audio_context_menu_track_info);

			}
			else {

				menu.setHeaderTitle(R.string.audio_context_menu_title);

			}

			// add ringtone item
			if (ringtoneEnabled && hasPhoneHardware()) {
				menu.add(1, itemIndex, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			// add notification sound item
			if (notificationEnabled) {
				menu.add(2, itemIndex, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			// add alarm sound item
			if (alarmEnabled) {
				menu.add(3, itemIndex, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			// add share item
			if (shareEnabled) {
				menu.add(4, itemIndex, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		// An item id of -1 has no track index, so it goes to the superclass.
		if (itemId == -1 ) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case 6: {
				if (playlist != null) {
					final AudioItem itemInfo = playlist.getItem(itemId);
					if (itemInfo != null) {
						// get track info if possible and show dialog
						pendingTrack = itemInfo;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the info task
						// for pendingTrack.
						showDialog(3);
					}
				}
				return true;
			}
			case 1: {
				if (ringtoneEnabled) {
					// On API 23 and above the system write settings permission is needed first;
					// when it is missing the user is sent to the settings screen.
					if (canWriteSettings()) {
						setSoundWithPermission(1, itemId);
					}
					else {
						requestWriteSettings(1, itemId);
					}
				}
				return true;
			}
			case 2: {
				if (notificationEnabled) {
					if (canWriteSettings()) {
						setSoundWithPermission(2, itemId);
					}
					else {
						requestWriteSettings(2, itemId);
					}
				}
				return true;
			}
			case 3: {
				if (alarmEnabled) {
					if (canWriteSettings()) {
						setSoundWithPermission(3, itemId);
					}
					else {
						requestWriteSettings(3, itemId);
					}
				}
				return true;
			}
			case 4: {
				// The share intent is sent only when an item was found; otherwise a toast explains
				// what was missing.
				Intent sendIntent = null;
				if (shareEnabled) {
					if (playlist != null) {
						final AudioItem itemInfo = playlist.getItem(itemId);
						if (itemInfo != null) {
							String shareDescr = buildShareText(itemInfo);

							if (shareDescr.length() == 0) {
								shareDescr = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
							}

							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, shareDescr);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				return true;
			}
			default: {
				switch (item.getGroupId()) {
					// Download && Play Selected Track
					case 11: {
						if (playlist != null) {
							final AudioItem itemInfo = playlist.getItem(itemId);
							if (itemInfo != null && itemInfo.isDownloadable() && !itemInfo.type.isLive()) {
								// Separate request codes from RequestCodes.next keep the play and
								// load PendingIntents distinct, because extras alone do not make
								// two PendingIntents different.
								final int reqCode = RequestCodes.next();

								final Playlist list = playlist;
								final String title = itemInfo.title;
								// The play intent carries the track index, player type, playlist
								// id, manager action prefix and title, so it can start playback
								// after the download without this activity.
								final Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
								playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", itemId);
								playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
								if (list != null) {
									playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", list.id);
								}
								playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_17871f8f24_PlaylistManager.getActionPrefix());
								if (title != null && !title.isEmpty()) {
									playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
								}

								// A load intent for the playlist file is wrapped as a
								// PendingIntent inside the play intent.
								final Intent loadIntent = Audioplayer_1592590857_17871f8f24_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_17871f8f24_playlist.json");

								playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

								final PendingIntent playPendingIntent = PendingIntent.getService(this, reqCode, playIntent, 0);
								if (playPendingIntent != null) {
									if (audioCacheService != null) {
										// The bound cache service queues the download and receives
										// the play PendingIntent directly.
										audioCacheService.enqueueDownload(itemInfo.uri, false, true, playPendingIntent);
									}
									else {
										// Without a binding, a DOWNLOAD intent with autoplay on
										// carries the same PendingIntent.
										Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", itemInfo.uri);
										intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
										intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", playPendingIntent);
										startService(intent);
									}
									getEventKey();
									getActivityTitleForAnalytics();
									Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_17871f8f24");
								}
								else {
									Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
								}
							}
						}
						return true;
					}
					// Download Selected Track
					case 12: {
						if (playlist != null) {
							final AudioItem itemInfo = playlist.getItem(itemId);
							// Live streams and non-downloadable items are not downloaded.
							if (itemInfo != null && itemInfo.isDownloadable() && !itemInfo.type.isLive()) {
								if (audioCacheService != null) {
									audioCacheService.download(itemInfo.uri);
								}
								else {
									Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", 
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", itemInfo.uri);
									intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
						return true;
					}
					// Stop Selected Track Download
					case 13: {
						// Cancelling a download needs the bound cache service; otherwise nothing
						// happens.
						if (playlist != null && audioCacheService != null) {
							final AudioItem itemInfo = playlist.getItem(itemId);
							if (itemInfo != null) {
								audioCacheService.cancelDownload(itemInfo.uri);
							}
						}
						return true;
					}
					// Play Selected Track
					case 14:
					// Groups 14 and 15 both play the selected track and log the same event.
					case 15: {
						playTrack(itemId);
						getEventKey();
						getActivityTitleForAnalytics();
						Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_17871f8f24");
						return true;
					}
					// Pause Selected Track 
					case 16: {
						// Pause is sent only when the item is the service's current track of this
						// playlist.
						if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
							audioService.startPosition = 0;
							audioService.setKeepPosition(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
						return true;
					}
					// Stop Selected Track 
					case 17: {
						// Stop uses the same check as pause.
						if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
							audioService.startPosition = 0;
							audioService.setKeepPosition(false);
						    // stop playback
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
						return true;
					}
					// Restart Selected Track
					case 18: {
						if (audioService != null && playlist != null) {
							boolean changed = false;
							// For the service's current track of this playlist, the service seeks
							// to 0 and the cached progress is reset; for any other track only the
							// cached progress is reset, which needs the cache service.
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
								audioService.startPosition = 0;
								audioService.setKeepPosition(false);
								audioService.seekTo(0);
								if (audioCacheService != null) {
									audioCacheService.setProgress(playlist.getUri(itemId), 0);
								}
								changed = true;
							}
							else if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(itemId), 0);
								changed = true;
							}
							// The rows are refreshed only when a progress was actually reset.
							if (changed) {
								RecyclerView.Adapter adapter = recyclerView.getAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
						return true;
					}
					// Delete Selected Track Download
					case 19: {
						if (playlist != null) {
							final AudioItem itemInfo = playlist.getItem(itemId);
							if (itemInfo != null) {
								if (audioCacheService != null) {
									// Without a binding, the delete is sent as a DELETE intent to
									// the cache service.
									audioCacheService.deleteCached(itemInfo.uri);
								}
								else {
									final Intent intent = new Intent(
											"com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.ixlerel.dev423122.app794532.extra.FROM_URI",
											itemInfo.uri);
									startService(intent);
								}
							}
						}
						return true;
					}
					default:
						return super.onContextItemSelected(item);
				}
			}
		}
	}

	/**
	 * Stores the pending request, then asks for WRITE_EXTERNAL_STORAGE with the sound type as
	 * request code, so onRequestPermissionsResult can map 1, 2 and 3 back to a ringtone type. With
	 * the permission already granted, the sound is set at once and the pending values are cleared.
	 */
	private void setSoundWithPermission(int soundType, int selectedItemIndex) {
		// set the ringtone
		pendingRingtoneType = soundType; // -1 = not pending
		pendingItemIndex = selectedItemIndex; // -1 = not pending
		// check if the permissions have been granted
		int grant = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (grant != PackageManager.PERMISSION_GRANTED) {
			// check if we need to show an optional or required dialog describing why we need this permission
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				// The rationale dialog asks first; its positive button requests the permission
				// with the stored sound type.
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface di, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(
										Audioplayer_1592590857_17871f8f24.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										pendingRingtoneType
								);
								break;
							case DialogInterface.BUTTON_NEGATIVE: default:
								// Declining or any other button clears the pending request.
								pendingRingtoneType = -1;
								pendingItemIndex = -1;
								break;
						}
					}

				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface di) {
						pendingRingtoneType = -1;
						pendingItemIndex = -1;
					}
				});

			}
			else {
				// Without a rationale the permission is requested at once.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, soundType);
			}
		}
		else {
			switch (soundType) {
				case 1: setRingtone(selectedItemIndex, RingtoneManager.TYPE_RINGTONE); break;
				case 2: setRingtone(selectedItemIndex, RingtoneManager.TYPE_NOTIFICATION); break;
				case 3: setRingtone(selectedItemIndex, RingtoneManager.TYPE_ALARM); break;
			}
			pendingRingtoneType = -1;
			pendingItemIndex = -1;
		}
	}

	/**
	 * The same click listener serves both buttons and tells them apart by the which value; the
	 * cancel listener covers back and outside touches.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener answerListener, DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, answerListener)
				.setNegativeButton(android.R.string.cancel, answerListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		// Request codes 1 to 3 are the sound types; the pending index chosen before the request
		// selects the track.
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			// Other request codes go to the superclass.
			default: super.onRequestPermissionsResult(requestCode, permissions, grantResults); break;
		}

		// The pending request is cleared whatever the result.
		pendingRingtoneType = -1;
		pendingItemIndex = -1;
	}

	/**
	 * Stores the pending request and asks the user to allow write settings; OK opens the system
	 * screen with request code 50, which onActivityResult resumes.
	 */
	private void requestWriteSettings(final int soundType, int selectedItemIndex) {
		pendingRingtoneType = soundType; // -1 = not pending
		pendingItemIndex = selectedItemIndex; // -1 = not pending

		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
						startActivityForResult(intent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE: default:
						pendingRingtoneType = -1;
						pendingItemIndex = -1;
						break;
				}
			}

		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				pendingRingtoneType = -1;
				pendingItemIndex = -1;
			}
		});
	}

	/**
	 * Before API 23 the permission is granted at install time, so no check is needed.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		else {
			return true;
		}
	}

	/**
	 * Clears the running task and posts the dialog changes through uiHandler: the progress dialog
	 * is removed, the info fields are filled and dialog 2 is shown.
	 */
	private void onTrackInfoLoaded(final AudioItem item, final LoadResult result) {
		metadataTask = null;
		pendingTrack = null;
		if (uiHandler != null) {
			uiHandler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(3);

					// Compared by identity with LoadResult.empty(), which is also what the
					// failure paths pass in.
					if (result == null || result == LoadResult.empty()) {
						// Without a result only the item's own title is shown and the stream
						// section stays empty.
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					else {
						final String lineBreak = System.getProperty("line.separator");
						if (result.getSongTitle().length() > 0) {
							// Example: title "Radio" and song "News" give "Radio", two line
							// breaks, then "News".
							trackInfoTitle = item.title + lineBreak + lineBreak + result.getSongTitle();
						}
						else {
							trackInfoTitle = item.title;
						}
						// A non-zero status shows online; the other lines list current, unique,
						// peak and maximum listeners and the bitrate.
						trackInfoShoutcast = (result.status != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
								+ lineBreak + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
								+ lineBreak + getString(R.string.metadata_peak_listeners, result.peakListeners)
								+ lineBreak + getString(R.string.metadata_max_listeners, result.maxListeners)
								+ lineBreak + getString(R.string.metadata_bitrate, result.bitrate);
					}
					// Artist, album and year are cleared, so those sections are hidden by
					// onPrepareDialog.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					// A fresh info display starts scrolled to the top.
					trackInfoScrollY = 0;

					// now that we have track info, show the track info dialog
					showingTrackInfo = true;
					showDialog(2);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Example: with lastBadHtml "a", URI "b" gives true, URI "a" gives false, and a null URI gives
	 * false.
	 */
	private boolean isNewBadHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	// * DIALOG METHODS *

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs: 2 shows track info and 3 shows loading progress. Each is created once
		// and prepared on every show; removeDialog(3) drops the progress dialog so the next
		// showDialog(3) creates and prepares it again.
		Dialog dialog = null;
		switch (id) {
		case 2:
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							// OK and cancel both mark the dialog as closed, so it is not shown
							// again after recreation.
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
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog stops the running task and clears the pending track.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					// cancel the task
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

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2: {
			// Every section is filled only while the dialog is meant to be shown; each section's
			// heading, divider and text are shown when its text is non-empty and hidden otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				// init TextView fields
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					}
					else {
						// An empty title shows the track_has_no_title string instead.
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				// init TextView fields
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				// init TextView fields
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				// init TextView fields
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				// init TextView fields
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}
				// init TextView fields
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						
						// The scroll is posted so it runs after the new text has been laid out.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
						        public void run() {
						            scrollView.scrollTo(0, trackInfoScrollY);
						        }
							});
						}
					}
				}
				else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		}
			break;
		case 3:
			// The loader depends on the track: StreamInfoTask2 for live streams, AssetInfoTask for
			// bundled assets and StreamInfoTask for other URIs.
			final AudioItem track = pendingTrack;
			if (track != null) {
				if (track.type.isLive()) {
					// A live URI equal to lastBadHtml gets the basic info without a network task.
					if (isNewBadHtml(track.uri)) {
						pendingTrack = track;
						StreamInfoTask2 infoTask = new StreamInfoTask2(new StreamInfoTask2.ResultListener() {
							@Override
							public void onResult(LoadResult result) {
								onTrackInfoLoaded(track, result);
							}
						});
						metadataTask = infoTask;
						infoTask.execute(track.uri);
					}
					else {
						onTrackInfoLoaded(track, LoadResult.empty());
					}
				}
				else {
					// The pending track is set again so a recreation during loading restarts the
					// same request.
					pendingTrack = track;
					final StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
						@Override
						public void onResult(LoadResult result) {
							onTrackInfoLoaded(track, result);
						}
					};
					if (track.isAsset()) {
						AssetInfoTask infoTask = new AssetInfoTask(callback);

						metadataTask = infoTask;
						try {
							// resolve the asset path relative to the playlist folder
							String audioFile;
							// Example: folder "audio" and URI "a.mp3" open "audio/a.mp3"; a null
							// or empty folder opens "a.mp3".
							String folder = playlist != null ? playlist.folder : null;
							if (folder != null && !"".equals(folder)) {
								audioFile = folder + "/" + track.uri;
							}
							else {
								audioFile = track.uri;
							}
							AssetFileDescriptor file = getAssets().openFd(audioFile);

							infoTask.execute(file);
						}
						catch (IOException e) {
							e.printStackTrace();
							metadataTask = null;
							pendingTrack = null;
							if (uiHandler != null) {
								// show the basic track info instead
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										onTrackInfoLoaded(track, LoadResult.empty());
									}
								});
							}
						}
					}
					else {
						StreamInfoTask infoTask = new StreamInfoTask(callback);
						
						metadataTask = infoTask;
						infoTask.execute(track.uri);
					}
				}
			}
			else if (uiHandler != null) {
				// nothing to load; close the progress dialog
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(3);
					}
				});
			}
			break;
		}
	}

	/*
	 * Continues a pending ringtone request once the user returns from the
	 * write settings screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// Request 50 comes back from the write settings screen; if writing is now allowed, the
		// pending request continues with the storage permission check.
		case 50:
			if (canWriteSettings()) {
				// Both pending values must still be set; cancelling the settings dialog clears
				// them.
				if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
					setSoundWithPermission(pendingRingtoneType, pendingItemIndex);
				}
			}
			else {
				pendingRingtoneType = -1;
				// Without the permission the pending request is dropped.
				pendingItemIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	private boolean hasPhoneHardware() {
		final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(
	    Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as having phone hardware; otherwise the phone type
		// must not be PHONE_TYPE_NONE.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/*
	 * Asks the ringtone service to set the selected track as the given sound type.
	 */
	private void setRingtone(int selectedItemIndex, int type) {
		// Requires mounted external storage, a playlist, a valid index and a track that is not a
		// live stream; a ringtone also needs phone hardware. Each failed check ends with a toast.
		if (isStorageMounted()) {
			if (playlist != null) {
				AudioItem itemInfo = playlist.isValidIndex(selectedItemIndex) ? playlist.getItem(selectedItemIndex) : null;
				if (itemInfo != null) {
					if (itemInfo.type.isLive()) {
						// cannot set live streams
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 
								Toast.LENGTH_LONG).show();
						return;
					}
					if (!hasPhoneHardware() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					// The item, the playlist folder and the sound type go to SetRingtoneService,
					// which answers with the broadcasts SetRingtoneReceiver listens for.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", itemInfo);
					intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			// no sd card
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types have names; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + Integer.toString(type));
		}
	}

	/**
	 * Compares the external storage state with MEDIA_MOUNTED.
	 */
	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Builds the "listening to" text for a track: title with artist, album and
	 * year details, followed by the URI when the track has one.
	 */
	private String buildShareText(AudioItem item) {
		// Example: title "Song", artist "A" and year "1999" give "Song (A, 1999)"; with only an
		// album "B" it gives "Song (B)"; streams append a space and the URI. An empty title falls
		// back to the URI alone.
		String text = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				final String artist = item.artist;
				final String album = item.album;
				final String year = item.year;
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String details = title + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					}
					else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					}
					else if (hasYear) {
						details = details + year;
					}
					title = details + ")";
				}
				text = item.isStream() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
			}
			else {
				final String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					text = item.uri;
				}
			}
		}
		// The result is always wrapped in the listening_to string, even when the text is empty.
		return getString(R.string.listening_to, text);
	}

	@Override
	public void onClick(View view) {
		// Control clicks map to service actions; without a bound service play, pause and stop do
		// nothing.
		if (view == null) {
			return;
		}
		final int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				// Play hands this playlist to the service and starts its current index, or 0 when
				// there is no playlist.
				audioService.setPlaylist(playlist);
				audioService.startPosition = 0;
				final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
				startService(playIntent);
				getEventKey();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_17871f8f24");
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.prev) {
			// While the service plays this playlist, previous and next are sent to the service;
			// otherwise only the local current index moves and the rows are refreshed.
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				return;
			}
			if (playlist != null) {
				playlist.previous();
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				return;
			}
			if (playlist != null) {
				// Local advancing uses the MANUAL reason.
				playlist.next(Playlist.AdvanceReason.MANUAL);
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.indicator_shuffle) {
			// The shuffle button toggles between SEQUENTIAL and SHUFFLE and shows a toast for the
			// new mode.
			if (resolveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat) {
			// cycle through the repeat modes
			switch (resolveRepeatMode()) {
			case OFF:
				applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				applyRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Replaced in onStart with the player type from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast is reused so quick presses replace the text instead of queueing messages.
	 */
	private Toast toast = null;

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action of the ringtone broadcast is compared; neither result changes the
			// UI.
			final String action = intent.getAction();
			if (!"com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced: true when the service has no playlist
				// or plays the one being replaced.
				final boolean isAudioServicePlayingPlaylist =
					audioService != null
					&& (audioService.getPlaylist() == null
					|| audioService.getPlaylist().isSamePlaylist(playlist));
				// The modes are resolved before replacement so the new playlist keeps the user's
				// current choice.
				final Playlist.RepeatMode repeatMode = resolveRepeatMode();
				final Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
				final Playlist newPlaylist = Audioplayer_1592590857_17871f8f24_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// Moves the new playlist's current index to the service's track and hands the
					// playlist to the service.
					syncServicePlaylist(playlist);

					setupRecycler();
					updateShuffleIndicator(resolveShuffleMode());
					updateRepeatIndicator(resolveRepeatMode());

					// A loaded playlist is saved back to the file at once.
					savePlaylistFile();

					// The service gets the new playlist only when it had none or was playing the
					// old one.
					if (isAudioServicePlayingPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
					updateSeekBar();

					// A service paused on this playlist makes the elapsed time blink again.
					if (audioService != null && isPlayingPlaylist() 
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						if (blinkTimer != null) {
							blinkTimer.start();
						}
					}
				}
			}
			else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// no local or auto expanded
				expandPlaylist();
			}
			else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				// Expansion follows the same replacement steps as a load, without saving, and ends
				// by hiding the refresh progress.
				final boolean isAudioServicePlayingPlaylist =
					audioService != null
					&& (audioService.getPlaylist() == null
					|| audioService.getPlaylist().isSamePlaylist(playlist));
				final Playlist.RepeatMode repeatMode = resolveRepeatMode();
				final Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
				final Playlist newPlaylist = Audioplayer_1592590857_17871f8f24_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);

					setupRecycler();
					updateShuffleIndicator(resolveShuffleMode());
					updateRepeatIndicator(resolveRepeatMode());

					if (isAudioServicePlayingPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
				}

				hideRefreshAction();
			}
			else if (!"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status names a PlaylistStatus constant; valueOf throws on any other name.
				// Only ERROR_EXPANDING hides the refresh progress.
				final String status = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
				if (status != null) {
					final PlaylistStatus stat = PlaylistStatus.valueOf(status);
					switch (stat) {
					case ERROR_SAVING:
						// failure to save file
						break;
					case ERROR_LOADING:
						// failure to load file
						break;
					case ERROR_EXPANDING:
						// playlist source error
						hideRefreshAction();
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

	/**
	 * Moves the current track of the given playlist to the track the service is
	 * playing and hands the playlist over to the service.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Both callers assign newPlaylist to playlist first, so this checks whether the service
		// already holds that object; in that case only the player state is copied before the
		// handoff.
		if (audioService != null && newPlaylist != null) {
			final Playlist svcList = audioService.getPlaylist();
			if (svcList != null) {
				Playlist.isLoggingEnabled();
				if (!svcList.isSameInstance(playlist)) {
					// A different playlist in the service is left alone and the new one is not
					// handed over.
					if (!svcList.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = svcList.getCurrentIndex();
					// The service list's current index is kept when its item matches the service's
					// current item; otherwise the item is searched by identity and then by URI.
					// Example: the service plays item X at index 5 but its list says 4, so indexOf
					// finds X in the new playlist at 5.
					if (index == -1 || !AudioItem.areSame(svcList.getItem(index), audioService.getCurrentItem())) {
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						}
						else {
							index = -1;
						}
					}
					// An index that is not valid, such as -1, leaves the new playlist's current
					// index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's playback state.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.startPosition = 0;
		}
	}

	/**
	 * With the menu ready, the refresh item's action view is expanded as progress; otherwise the
	 * request is stored until onCreateOptionsMenu.
	 */
	private void showRefreshAction() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	private void hideRefreshAction() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		// Clears a deferred request too, so a later menu creation does not show progress.
		startProgressWhenReady = false;
	}

	// * PROGRESS BAR METHODS *

	private void updateSeekBar() {
		// update play/pause and use seek bar for track progress
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The seek bar is enabled only while the service plays this activity's playlist.
			// Otherwise the controls reset to "no track" and the time stops blinking.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The maximum is the service duration, in the same units as getPosition, so
					// progress and position match.
					seekBar.setMax(audioService.getDuration());
					// set the song title
					if (trackTitleView == null || statusText == null
							|| statusText.equals(getString(R.string.no_track))) {
						// The title is set from the service only when nothing meaningful is shown
						// yet.
						setTrackTitle(audioService.getNowPlayingText());
					}
					// show the current position
					final int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					final int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					// The progress updater is scheduled only while playing; a paused track keeps a
					// fixed position.
					if (audioService.isPlaying()) {
						// schedule the progress updater
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				// allow the user to seek within the current track
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only user drags are handled; programmatic setProgress calls report
						// fromUser false. The time label follows the drag even when the service
						// plays another playlist, but the seek is sent only for this one.
						if (fromUser && audioService != null) {
							// seek to the selected position
							if (isPlayingPlaylist()) {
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
				// setPlayPauseVisible also requires the service to play this playlist.
				setPlayPauseVisible(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);

				setPlayPauseVisible(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				// stop flashing the Current Time
				stopBlinking();
				
				// The rows are refreshed so no row keeps a playing state.
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Looks the seek bar up again if onStop cleared it, then shows position 0 and 0:00.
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

	/**
	 * Asks the manager to load the playlist file, passing the maximum age in milliseconds; the
	 * result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_17871f8f24_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_17871f8f24_playlist.json");
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * The manager's current playlist is set before the SAVE intent so the manager saves this
	 * playlist to the shared file name.
	 */
	private void savePlaylistFile() {
		final Intent intent = new Intent(
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager.action.SAVE",
			null,
			this,
			Audioplayer_1592590857_17871f8f24_PlaylistManager.class
		);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_17871f8f24_playlist.json");
		Audioplayer_1592590857_17871f8f24_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Exactly one of the play and pause buttons is visible; pause shows only while playing this
	 * activity's playlist.
	 */
	private void setPlayPauseVisible(boolean isPlaying) {
		// show pause button if audio activity is playing
		// and audio service is playing the playlist associated with this
		// activity
		isPlaying = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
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
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Leaves the elapsed time visible after stopping, so the blink never ends in the hidden state.
	 */
	private void stopBlinking() {
		// stop the blink timer and leave the current time view visible
		if (blinkTimer != null && timeCurrentView != null) {
			blinkTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		// update the shuffle indicator
		final ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			switch (shuffleMode) {
			// In SHUFFLE only the tint changes to primaryColor; the drawable is left as it is.
			case SHUFFLE: {
				shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
				break;
			}
			case SEQUENTIAL:
			default: {
				// SEQUENTIAL and any other mode reset the shuffle drawable and use the off tint.
				shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
				break;
			}
			}
		}
	}

	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		// update the repeat indicator
		final ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {

			switch (repeatMode) {
			// ONE_TRACK switches to the repeat-one drawable; ALL_TRACKS and OFF use the plain
			// repeat drawable and differ only in tint.
			case ONE_TRACK:
				// repeat single song
				repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
				break;
			case ALL_TRACKS:
				// repeat full list of songs.
				repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatButton.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
				break;
			case OFF: default:
				repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
				break;
			}

		}
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text == null || text.length() <= 0)
			return;
		if (toast == null) {
			toast = Toast.makeText(Audioplayer_1592590857_17871f8f24.this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(text);
			toast.show();
		}
	}

	private void setTotalTime(String timeString) {
		// display the total track time
		if (timeTotalView == null) {
			// Views are looked up lazily and cached, because the stored references may be null
			// before the music controls are set up.
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeString);
		}
	}

	private void setCurrentTime(String timeString) {
		// display the elapsed time
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeString);
		}
	}

	private void setTrackTitle(String trackTitle) {
		// statusText is stored even when the title view cannot be found, so the title survives
		// recreation.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	// * TIMERS *

	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// Each tick flips the elapsed time between visible and invisible; blinkState starts
			// false, so the first tick hides it.
			if (timeCurrentView != null) {
				if (blinkState) {
					timeCurrentView.setVisibility(View.VISIBLE);
				}
				else {
					timeCurrentView.setVisibility(View.INVISIBLE);
				}
				blinkState = !blinkState;
			}
		}
	});

	// * BROADCAST RECEIVER *

	/**
	 * Defines a broadcast receiver to handle status intents from the Service.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Ignores every broadcast while the service is not playing this activity's playlist, so
		 * another playlist's events do not change these controls.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingPlaylist()) {
				return;
			}
			if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is null or not a PlaybackState name.
				AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
				switch (playbackState) {
					case Playing:
						updateSeekBar();
						setPlayPauseVisible(true);
						stopBlinking();
						break;
					// Paused shows the play button and makes the elapsed time blink.
					case Paused:
						setPlayPauseVisible(false);
						if (blinkTimer != null) {
							blinkTimer.start();
						}
						break;
					// Stopped resets the progress, shows the play button, stops blinking and
					// clears the title unless it already shows no track.
					case Stopped:
						// set progress bar to start
						resetProgress();
						// hide the pause button
						setPlayPauseVisible(false);
						stopBlinking();

						// clear the title to show that the player has
						// stopped
						if (statusText != null
								&& !statusText
										.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					// Preparing shows the pause button and resets the time before playback begins.
					case Preparing:
						// set the title based on the status of the service
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}

						// show pause icon & hide play icon
						setPlayPauseVisible(true);

						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					default: break;
				}

				// The rows are refreshed after every state change so each row reflects the new
				// state.
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// update the current play time
				if (seekBar != null) {
					// A missing position extra counts as 0.
					final int currentPosition = intent
							.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
					seekBar.setProgress(currentPosition);
					setCurrentTime(TimeFormatter.format(currentPosition));
				}
			}
			else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				// update the title text
				String title = intent
						.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
				// An empty title shows no_track; a non-empty one is blanked while the service is
				// stopped and the title is not already no_track.
				if (title != null && title.length() != 0) {
					// when audio service is stopped force it to display no track info
					if (audioService != null
							&& audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null
							&& !statusText.equals(getString(R.string.no_track))) {
						title = "";
					}
				}
				else {
					title = getString(R.string.no_track);
				}
				setTrackTitle(title);
			}
			else if (!"com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
				// show the error reported by the service
				final String errorMessage = intent
						.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
				// A null error message leaves the title unchanged.
				if(errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}
}
