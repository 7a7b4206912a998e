/*
 * Shows a playlist of audio tracks with transport controls and drives playback through a bound
 * AudioService, sending it action intents and following its state through local broadcasts. The
 * playlist is built at once from four parallel resource arrays or, when expandable, loaded or
 * expanded by the playlist manager service, whose broadcasts return it through
 * PlaylistManagerReceiver. onStart binds the audio and cache services and registers three
 * receivers, and onStop undoes them, so service fields and cached views are current only between
 * the two. Context menus add track info, caching, sharing and setting a track as a system sound;
 * shuffle and repeat modes persist in preferences.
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
 * The adapter reports taps and long presses back through the two PlaylistAdapter interfaces,
 * always identifying the row by its index in the playlist.
 */
public class Audioplayer_1592590857_d97f4ddf17
extends AndromoActivity
implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	@Override
	protected String getActivityTypeForAnalytics(){return "Audio";}
	@Override
	protected String getActivityTitleForAnalytics(){return getString(R.string.Audioplayer_1592590857_d97f4ddf17_activity_title);}
	/**
	 * Static, so one checker is shared by every instance of this activity; isParentReachable asks
	 * it about this activity with the fixed key "material".
	 */
	private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();
	@Override
	protected boolean isParentReachable(){return parentReachability.isReachable(this, "material");}
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	@Override
	protected boolean isDetailActivity(){return false;}
	@Override
	protected boolean isToolbarEnabled(){return true;}
	@Override
	protected boolean getHandleCustomWindowColor(){return false;}
	@Override
	protected void setContentView(){setContentView(R.layout.audio_main);}

	/**
	 * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog. DIALOG_PREPARING
	 * shows a spinner while track info is fetched, and the result callback then removes it and
	 * opens DIALOG_TRACK_INFO.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PREPARING = 3;

	private LocalBroadcastManager broadcastManager;

	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private CacheSyncTask syncTask;

	// track info dialog
	private View trackInfoView;
	/**
	 * These fields carry the track info dialog's content. onTrackInfoLoaded fills them,
	 * onSaveInstanceState stores them and onCreate restores them, and onPrepareDialog reads them.
	 * A null or empty field hides that section's heading, rule and text.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose info is being fetched. It is set before DIALOG_PREPARING is shown and cleared
	 * when the lookup finishes or is cancelled. It is saved as a parcelable, so a recreated
	 * activity knows a lookup was under way and loads the playlist with a zero age limit.
	 */
	AudioItem pendingTrack;
	/**
	 * The lookup task in flight. It is cancelled from the progress dialog's cancel listener and
	 * from onDestroy.
	 */
	TrackInfoTask metadataTask;
	/**
	 * Compared with a live track's uri by isNewBadHtml. A StreamInfoTask2 lookup starts only when
	 * the two differ, otherwise an empty result is shown. It survives recreation under the
	 * "LastBad7Html" key.
	 */
	volatile String lastBadHtml;

	/**
	 * Passed to AppLabels.getLabel to build the fallback share text; nothing in this class assigns
	 * it after initialisation.
	 */
	int sourceId = -1;
	/**
	 * True when the track arrays must go through the playlist manager instead of being built
	 * inline. It controls loading in onCreate, re-loading in onRestart and saving in onStop, and
	 * is kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a fresh launch that did not come from the notification. It lets the first
	 * track start once both the playlist and the service are available, and is then cleared.
	 */
	private boolean autoPlayFirst;

	/**
	 * Set when the framework retains a non-configuration instance and reset in each onPause.
	 */
	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Null until onCreateOptionsMenu keeps the refresh item. startProgressWhenReady records a spin
	 * request made before that, and needRefreshAction decides whether the refresh item stays in
	 * the menu at all.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;

	/**
	 * True while the track info dialog is open. The dialog's OK and cancel listeners clear it; it
	 * is saved across recreation and, when set, makes onCreate load the playlist with a zero age
	 * limit.
	 */
	boolean showingTrackInfo;

	private Playlist playlist;
	/**
	 * Hold the chosen sound group (1 ringtone, 2 notification, 3 alarm) and track index across the
	 * asynchronous settings screen, rationale dialog and permission result. -1 means nothing is
	 * pending, and every outcome resets both fields.
	 */
	private int pendingRingtoneType = -1;
	private int pendingItemIndex = -1;

	/**
	 * Refreshed from PodcastPreferences at each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private TrackInfoTask trackInfoLoader;

	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private Toast toast = null;

	/**
	 * Both keep this initial value only until applyTheme assigns theme or swatch colours. Primary
	 * tints active controls and secondary tints the shuffle and repeat indicators while those
	 * modes are off.
	 */
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;
	private int swatchColor;

	/**
	 * serviceStarting blocks a second bindService while one bind is outstanding. serviceBound
	 * becomes true in onServiceConnected. onStop clears both so the next onStart binds again.
	 */
	private boolean serviceBound = false;
	private boolean serviceStarting = false;
	/**
	 * Each flag gates both adding its context menu entry and acting on that entry when it is
	 * chosen.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = false;
	private boolean shareMenuEnabled = false;

	private String statusText;

	/**
	 * Set in onServiceConnected from the binder's service reference and cleared in onDestroy.
	 * Every use checks it for null first.
	 */
	private AudioService audioService;
	/**
	 * Holds the result of bindService, so onStop unbinds only after a bind that was accepted.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;

	/**
	 * Visibility the blink timer applies on its next tick.
	 */
	private boolean blinkState = false;

	/**
	 * Each tick flips the current-time view between visible and invisible, so the position flashes
	 * while playback is paused. stopBlink stops the timer and leaves the view visible.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (timeCurrentView != null)
			{
				if (blinkState)
				{
					timeCurrentView.setVisibility(View.VISIBLE);
				}
				else
				{
					timeCurrentView.setVisibility(View.INVISIBLE);
				}
				blinkState = !blinkState;
			}
		}
	});

	/**
	 * Created on the thread that builds the activity, the main thread. Results from the lookup
	 * tasks are posted through it so dialogs and toasts are touched there.
	 */
	private final Handler uiHandler = new Handler();
	private int lastRotation = -1;

	/**
	 * Track to start from the launching intent's "AutoPlayTrack" extra. Whichever of refreshList
	 * or onServiceConnected first has both a playlist and the service consumes it and resets it to
	 * -1.
	 */
	private int autoPlayIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Obtained before onStart, which registers all three receivers with it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		ViewStub stub;

		setToolbarTitle(R.string.Audioplayer_1592590857_d97f4ddf17_activity_title);

		// Swaps the stub for the music controls layout. NO_ID lets the inflated root keep the id
		// from its own layout rather than taking one from the stub.
		stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
		}

		// Play and pause are kept in fields because updatePlayPauseButtons switches their
		// visibility later. The other controls only need this activity as their click listener.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		ImageButton indicatorShuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null)
			indicatorShuffle.setOnClickListener(this);
		ImageButton indicatorRepeat = (ImageButton)findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null)
			indicatorRepeat.setOnClickListener(this);

		// The layout must contain the recycler view, since it is used without a null check. The
		// layout manager is kept so the scroll position can be saved and restored.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean trackInfoPending = false;
		// Restores what onSaveInstanceState wrote. A saved pending lookup counts as track info in
		// progress, so the playlist load below uses a zero age limit. The restored status text
		// goes straight back into the title view.
		if (savedInstanceState != null)
		{
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrack != null)
				trackInfoPending = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		boolean fromNotification = false;
		if (intent != null)
		{
			// The auto-play extra is honoured only on first creation, so a rotation does not start
			// the track again.
			autoPlayIndex = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}

		// Example: a first launch from the launcher gives true; a launch with "fromNotification"
		// set, or any recreation, gives false.
		autoPlayFirst = (savedInstanceState == null && !fromNotification);

		// If the manager is already loading or expanding, its broadcast will supply the playlist,
		// so here only the flags are recomputed on a fresh create and the refresh spinner resumes
		// while it expands.
		if (!Audioplayer_1592590857_d97f4ddf17_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_d97f4ddf17_track_types, R.array.Audioplayer_1592590857_d97f4ddf17_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// Age limit passed to the manager: 86,400,000 ms, which is 24 × 60 × 60 × 1000 or
				// one day, in the usual case, and 0 while the track info dialog is open or a
				// lookup was under way.
				long maxAgeMillis = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
				loadPlaylist(maxAgeMillis);
			}
			else
			{
				// Builds the playlist synchronously from the four parallel resource arrays, using
				// the saved shuffle and repeat modes. It uses the same id as expandPlaylist, so
				// both paths produce the same playlist identity.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Audioplayer_1592590857_d97f4ddf17/playlist_108";
				expander = expander.addTracks(this, R.array.Audioplayer_1592590857_d97f4ddf17_track_files, R.array.Audioplayer_1592590857_d97f4ddf17_track_titles, R.array.Audioplayer_1592590857_d97f4ddf17_track_descriptions, R.array.Audioplayer_1592590857_d97f4ddf17_track_types);
				expander.loadMode = Playlist.LoadMode.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = getRepeatMode();
				expander.creatorId = getClass().getName();
				playlist = expander.build();
				// Called directly because no manager broadcast will arrive on this path. If the
				// service is not bound yet, the auto-play step inside waits for
				// onServiceConnected.
				refreshList();
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_d97f4ddf17_track_types, R.array.Audioplayer_1592590857_d97f4ddf17_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audioplayer_1592590857_d97f4ddf17_PlaylistManager.isExpanding(this))
				startRefreshSpin();
		}

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Only the default display's rotation at creation is recorded.
		if (display != null)
			lastRotation = display.getRotation();

		// -1 means no swatch yet, so the colours come from the toolbar theme.
		applyTheme(-1);
	}
	/**
	 * A swatchColor of -1 means no extracted colour, so primary comes from the toolbar theme. It
	 * stays at its previous value if the theme attribute resolves to 0. Secondary starts as
	 * primary and is then derived from it when the theme exists. Play, pause, prev, next and the
	 * text views get primary; the shuffle and repeat indicators get secondary. The parameter
	 * shadows the field of the same name.
	 */
	private void applyTheme(int swatchColor)
	{
		if (swatchColor == -1)
		{
			// no swatch colour was extracted
			int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (toolbarThemeResId != 0)
			{
				primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarThemeResId));
			}
		}
		else
			primaryColor = swatchColor;
		secondaryColor = primaryColor;

		int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (toolbarThemeResId != 0)
		{
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarThemeResId), primaryColor);
		}

		ImageView playView = (ImageView)findViewById(R.id.play);
		if (playView != null)
			playView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		ImageView pauseView = (ImageView)findViewById(R.id.pause);
		if (pauseView != null)
			pauseView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		TextView trackView = (TextView)findViewById(R.id.track_title);
		if (trackView != null)
			trackView.setTextColor(primaryColor);
		TextView timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setTextColor(primaryColor);
		ImageView prevView = (ImageView)findViewById(R.id.prev);
		if (prevView != null)
			prevView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		ImageView nextView = (ImageView)findViewById(R.id.next);
		if (nextView != null)
			nextView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleView != null)
			shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatView != null)
			repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		TextView timeTotalView = (TextView)findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setTextColor(primaryColor);
	}
	/**
	 * Paints the controls bar with the swatch and then tints the controls with the swatch's text
	 * colour so they contrast with it. A text colour of -1 falls back to the theme colours.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchColor, int textColor)
	{
		if (swatchColor != -1)
		{
			this.swatchColor = swatchColor;
			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			if (layout != null)
				layout.setBackgroundColor(this.swatchColor);
		}
		applyTheme(textColor);
	}
	/**
	 * Yields "audio_event".
	 */
	private static String getAnalyticsEvent()
	{
		return "Audio".toLowerCase() + "_event";
	}
	@Override
	public void onStart()
	{
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// Binds with BIND_AUTO_CREATE so the service is created if needed. The guard stops a
		// repeated onStart from issuing a second bind while the first connection is still pending.
		if (!serviceBound && !serviceStarting)
		{
			serviceStarting = true;
			Intent streamIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
			streamIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
			bindService(streamIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (!cacheBound)
		{
			// The result is kept because unbindService must only follow a bind that was accepted.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null. onStop unregisters it and nulls
		// the field, so every start and stop pair registers it exactly once.
		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
		}
		if (playlistReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d97f4ddf17.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d97f4ddf17.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d97f4ddf17.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d97f4ddf17.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d97f4ddf17.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
		}

		// The service may not be connected yet, which shows the empty "no track" state;
		// onServiceConnected calls this again with the service.
		updateTrackDisplay();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only manager-backed playlists are refreshed when the activity comes back. EXPANDED
		// status triggers a fresh expansion, SAVED a load with a one-day limit, and any other
		// status does nothing.
		if (playlistExpandable)
		{
			AdManager.refresh();

			PlaylistStatus status = Audioplayer_1592590857_d97f4ddf17_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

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

	@Override
	public void onPause()
	{
		super.onPause();
		// Remembers the first fully visible row so refreshList can scroll back to it.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Hands the playlist to the manager for saving, unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Audioplayer_1592590857_d97f4ddf17_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		// Stops the background cache walk, whose results would otherwise reach an activity that is
		// no longer started.
		if (syncTask != null)
		{
			syncTask.cancel(true);
			syncTask = null;
		}

		// serviceStarting is reset together with serviceBound so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceStarting = false;
		}
		if (cacheBound)
		{
			unbindService(cacheServiceConnection);
			cacheBound = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Dropping the cached views makes updateTrackDisplay look them up again. A null title view
		// also forces updateTrackDisplay to refresh the title from the service.
		trackTitleView = null;
		seekBar = null;
		// Also clears any pending spin request.
		stopRefreshSpin();
	}

	@Override
	public void onDestroy()
	{
		// Cancels an in-flight info lookup so it does not try to show dialogs on a destroyed
		// activity.
		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingTrack = null;
		audioService = null;

		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		if (pendingTrack != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the dialog is open. Otherwise no offset is
		// written, and onCreate reads the default 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Registers an empty playlist carrying the shared id, load mode and current modes as the
	 * manager's current playlist. It then sends EXPAND with the four resource array ids, the JSON
	 * file name and a request to save afterwards. The result arrives as PLAYLIST_EXPANDED, or as
	 * ERROR with ERROR_EXPANDING, and both stop the spinner started here.
	 */
	private void expandPlaylist()
	{
		// expand the playlist
		Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d97f4ddf17.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1592590857_d97f4ddf17_PlaylistManager.class);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Audioplayer_1592590857_d97f4ddf17/playlist_108";
		expander.loadMode = Playlist.LoadMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.creatorId = getClass().getName();
		Audioplayer_1592590857_d97f4ddf17_PlaylistManager.setCurrentPlaylist(expander.build());

		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_d97f4ddf17_track_files);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_d97f4ddf17_track_titles);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_d97f4ddf17_track_descriptions);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_d97f4ddf17_track_types);

		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_d97f4ddf17_playlist.json");
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);
		startRefreshSpin();
	}
	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist, then restores the
	 * scroll position. The auto-play step needs both a playlist and a connected service; when the
	 * service is missing, onServiceConnected makes the same decision later.
	 */
	private void refreshList()
	{
		if (recyclerView == null)
			return;
		if (recyclerView.getAdapter() == null)
		{
			PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_d97f4ddf17);
			recyclerView.setAdapter(playlistAdapter);
		}
		else
		{
			PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (playlistAdapter != null)
				playlistAdapter.setPlaylist(playlist);
		}
		restoreListPosition();

		if (playlist != null && audioService != null)
		{
			if (autoPlayIndex >= 0)
			{
				// Example: the service is paused on this same list, so autoPlayIndex 3 is dropped
				// without restarting; if it is paused on another list, or stopped, track 3 starts.
				boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
				// Playback starts only when the service is stopped or preparing, or paused on
				// another list, so a paused track of this same list is not restarted.
				if (audioService.isStopped() || audioService.isPreparing() || (audioService.isPaused() && !sameList))
					playTrack(autoPlayIndex);
				autoPlayIndex = -1; // reset
			}
			else
			{
				// Without an explicit index, the first track starts only on a fresh launch, under
				// the same service-state rule as above.
				if (!autoPlayFirst)
					return;

				boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPreparing() || (audioService.isPaused() && !sameList))
					playTrack(0);
			}
			// Cleared after the first decision, whether or not a track was started.
			autoPlayFirst = false; // only on start of activity
		}
	}

	@Override
	public final void onItemClick(int index)
	{
		// A negative index means no valid row was tapped.
		if (index < 0)
			return;

		playTrack(index);

		getAnalyticsEvent();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_d97f4ddf17");
	}

	/**
	 * Moves the playlist cursor, then fetches the row from the adapter. Nothing is sent unless the
	 * adapter has an item at that index and the service is connected. The service gets this
	 * playlist with its start position reset, and a play intent carrying the index is delivered
	 * through startService.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);

		PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = (playlistAdapter != null ? playlistAdapter.getItem(index) : null);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.startPosition = 0;
				audioService.setKeepPosition(false);

				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);

				startService(playIntent);
				// Forces updateTrackDisplay to take the new title from the service instead of
				// keeping the old status text.
				trackTitleView = null;

				if (!serviceBound)
				{
					serviceStarting = true;
					// If the connection had dropped, binding with the same play intent reconnects;
					// onServiceConnected then refreshes the display.
					bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
				}
				else
					updateTrackDisplay();
			}
		}
	}

	/**
	 * The binder carries a reference to the service, and get() may yield null, which the later
	 * checks allow for. A paused service on this list restarts the blink. Then the two playlists
	 * are reconciled and the auto-play rule from refreshList runs, clearing both auto-play flags.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			ServiceBinder myBinder = (ServiceBinder)binder;
			audioService = (AudioService)myBinder.serviceRef.get();
			serviceBound = true;
			updateTrackDisplay();

			if (audioService != null)
			{
				if (isCurrentPlaylistPlaying())
				{
					if (audioService.getState() == AudioService.PlaybackState.Paused)
					{
						if (blinkTimer != null)
							blinkTimer.start();
					}
				}
			}

			if (playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				// If the service already holds this same playlist with tracks, the activity adopts
				// the service's instance so both share one current index and order. If the service
				// holds no tracks, it is given the local playlist instead.
				if (servicePlaylist != null && servicePlaylist.size() != 0)
				{
					if (playlist.isSamePlaylist(servicePlaylist))
					{
						playlist = servicePlaylist;
						audioService.startPosition = 0;
						audioService.setKeepPosition(false);

						PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (playlistAdapter != null)
							playlistAdapter.setPlaylist(servicePlaylist);
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					audioService.setKeepPosition(false);
				}

				boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (autoPlayIndex >= 0)
				{
					if (audioService.isStopped() || audioService.isPreparing() || (audioService.isPaused() && !sameList))
						playTrack(autoPlayIndex);
					autoPlayIndex = -1;
					autoPlayFirst = false;
				}
				else if (autoPlayFirst)
				{
					if (audioService.isStopped() || audioService.isPreparing() || (audioService.isPaused() && !sameList))
						playTrack(0);
					autoPlayFirst = false;
				}
			}

			// Indicators are redrawn here because the mode getters can fall back to the service's
			// modes.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			serviceBound = false;
		}
	};

	/**
	 * Once connected, the cache service gets its current file name and starts loading the
	 * per-activity cache file. The reference is used at once, so the binder must hold a live
	 * service.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			ServiceBinder myBinder = (ServiceBinder)binder;
			audioCacheService = (AudioCacheService)myBinder.serviceRef.get();
			cacheBound = true;
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_d97f4ddf17_cache.dat");
		}
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			// The loader field is dropped together with the binding.
			trackInfoLoader = null;
		}
	};

	/**
	 * Holds the shuffle and repeat modes. This file is separate from the activity-private
	 * preferences that store the list position.
	 */
	private SharedPreferences getPrefs()
	{
		return this.getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Applies the mode to the service, the local playlist and the indicator, then persists it with
	 * a synchronous commit. A toast appears only for a non-empty message, which is why the menu
	 * handlers pass null.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String messageText)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.repeatMode = mode;
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (messageText != null && messageText.length() > 0)
			showToast(messageText);
	}
	/**
	 * A local playlist switched to SHUFFLE is shuffled at once. The service's list is reshuffled
	 * only when hasSameOrder reports that its order differs from the local list, or when there is
	 * no local list. The mode is then drawn and persisted like the repeat mode.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String messageText)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
				servicePlaylist.shuffle();
		}

		updateShuffleIndicator(mode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (messageText != null && messageText.length() > 0)
			showToast(messageText);
	}
	/**
	 * The saved preference wins. Because it defaults to OFF when nothing was stored, the playlist
	 * and service fallbacks apply only when getPrefs yields null.
	 */
	private Playlist.RepeatMode getRepeatMode()
	{
		Playlist.RepeatMode mode = getSavedRepeatMode();
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.repeatMode;
			else
			{
				if (audioService != null)
					mode = audioService.getRepeatMode();
				else
					mode = Playlist.RepeatMode.OFF;
			}
		}
		return mode;
	}
	/**
	 * Same precedence as getRepeatMode, with SEQUENTIAL as the saved default.
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode mode = getSavedShuffleMode();
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.shuffleMode;
			else
			{
				if (audioService != null)
					mode = audioService.getShuffleMode();
				else
					mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	private Playlist.RepeatMode getSavedRepeatMode()
	{
		Playlist.RepeatMode mode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			String name = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			// valueOf throws IllegalArgumentException if the stored text names no RepeatMode
			// constant.
			mode = Playlist.RepeatMode.valueOf(name);
		}
		return mode;
	}
	private Playlist.ShuffleMode getSavedShuffleMode()
	{
		Playlist.ShuffleMode mode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			String name = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			// valueOf throws IllegalArgumentException if the stored text names no ShuffleMode
			// constant.
			mode = Playlist.ShuffleMode.valueOf(name);
		}
		return mode;
	}

	/**
	 * Scrolls to the row saved under "listIndex", or to row 0 when none was saved.
	 */
	private void restoreListPosition()
	{
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(index);
		}
	}

	private void saveListPosition()
	{
		if (layoutManager != null)
		{
			// If no row is fully visible, row 0 is stored. Example: a list scrolled so row 7 is
			// the first complete row stores 7.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION)
				index = 0;

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", index);
					if (playlist != null)
					{
						// The player state and current track are stored beside the scroll
						// position.
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// With sharing enabled, the share item is pinned to the toolbar with its icon; otherwise
		// it is removed so it never appears.
		if (shareMenuEnabled)
		{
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
			menu.removeItem(R.id.share);

		// The refresh item exists only for manager-backed playlists. A spin requested before the
		// menu existed starts now that the item can be found.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				startRefreshSpin();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Checks the submenu entries that match the current modes. Any shuffle mode other than
		// SEQUENTIAL checks "on", and a repeat mode that is neither ONE_TRACK nor ALL_TRACKS
		// checks "off".
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
			if (shuffleSubMenu != null)
			{
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				MenuItem selectedShuffleItem = shuffleSubMenu.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (selectedShuffleItem != null)
					selectedShuffleItem.setChecked(true);
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
		{
			SubMenu repeatSubMenu = repeatItem.getSubMenu();
			if (repeatSubMenu != null)
			{
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int repeatItemId = R.id.repeat_mode_off;
				switch (repeatMode)
				{
					case ONE_TRACK:
						repeatItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatItemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}

				MenuItem selectedRepeatItem = repeatSubMenu.findItem(repeatItemId);
				if (selectedRepeatItem != null)
					selectedRepeatItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.refresh:
				// The position is saved first so the list returns to the same row once the
				// expanded playlist is shown.
				saveListPosition();
				expandPlaylist();
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_d97f4ddf17");
				handled = true;
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				handled = true;
				break;

			case R.id.share:
				// The message starts from the service's now-playing text, skipped when it equals
				// the "no track" label, and appends the stream uri for live streams. Without a
				// service track it falls back to the playlist's current item, and if still empty
				// it uses the app label.
				String msgStr = "";

				if (audioService != null && audioService.hasTrack())
				{
					String titleStr = audioService.getNowPlayingText();

					if (titleStr != null && titleStr.length() > 0 && !titleStr.equals(getString(R.string.no_track)))
						msgStr = getString(R.string.listening_to, titleStr);

					AudioItem currentTrack = audioService.getCurrentItem();
					if (currentTrack != null && currentTrack.isStream())
					{
						if (msgStr.length() > 0)
							msgStr += " ";
						msgStr += currentTrack.uri;
					}
				}
				else if (playlist != null)
				{
					if (playlist.getCurrentIndex() != -1)
						msgStr = buildNowPlayingText(playlist.getCurrentItem());
				}

				if (msgStr.length() == 0)
					msgStr = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, msgStr);
				startActivity(shareIntent);

				handled = true;
				break;
			// The shuffle cases leave handled false, so the base class also receives the item.
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			// The repeat entries change the mode only when a playlist exists.
			case R.id.repeat_mode_all: {
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}

			case R.id.repeat_mode_off: {
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}

			case R.id.repeat_mode_single: {
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
		}
		return (handled ? handled : super.onOptionsItemSelected(item));
	}
	/**
	 * True whenever the service holds this same playlist, whatever its playback state. A paused or
	 * stopped service still counts, and receivers and controls rely on this to ignore other lists.
	 */
	private boolean isCurrentPlaylistPlaying()
	{
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	/**
	 * Each entry's group id names the action and its item id carries the track index, which
	 * onContextItemSelected decodes. Invalid indices get no menu. The ringtone entry also requires
	 * telephony.
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, int index)
	{
		if (playlist == null || !playlist.isValidIndex(index))
			return;

		AudioItem selectedItem = playlist.getItem(index);
		if (selectedItem != null)
		{
			menu.setHeaderTitle(selectedItem.title);
			menu.add(6, index, Menu.NONE, R.string.audio_context_menu_track_info);
		}
		else
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if (ringtoneEnabled && hasPhoneService())
			menu.add(1, index, Menu.NONE, R.string.audio_context_menu_ringtone);
		if (notificationEnabled)
			menu.add(2, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
		if (alarmEnabled)
			menu.add(3, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
		if (shareEnabled)
			menu.add(4, index, Menu.NONE, R.string.audio_context_menu_share);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id is the track index; -1 marks an entry not built by this activity.
		int index = item.getItemId();
		if (index == -1)
			return super.onContextItemSelected(item);

		AudioItem selectedItem = null;

		switch (item.getGroupId())
		{
			case 13:
				// remove from cache
				if (playlist != null && audioCacheService != null)
				{
					selectedItem = playlist.getItem(index);
					if (selectedItem != null)
						audioCacheService.deleteCached(selectedItem.uri);
				}
				break;
			// Pause and stop act only when the service is playing this list and the index is
			// valid.
			case 16:
				if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(index)))
				{
					audioService.startPosition = 0;
					audioService.setKeepPosition(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(index)))
				{
					audioService.startPosition = 0;
					audioService.setKeepPosition(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			// Resets playback progress to zero. On the service's current list it also seeks to 0;
			// on any list it records 0 in the cache. The rows are redrawn only if something
			// changed.
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean changed = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(index))
					{
						audioService.startPosition = 0;
						audioService.setKeepPosition(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getUri(index), 0);
						changed = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUri(index), 0);
						changed = true;
					}

					if (changed)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			// Builds a pending play intent carrying the track index, playlist id, manager prefix,
			// title, and a nested pending intent that reloads the saved playlist. Each
			// PendingIntent gets a fresh request code so one does not replace another. The cache
			// download is given this intent for autoplay, directly when the cache service is bound
			// or through a DOWNLOAD intent otherwise.
			case 11:
				// download the item and play it once cached
				if (playlist != null)
				{
					selectedItem = playlist.getItem(index);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive())
					{
						int requestCode = RequestCodes.next();
						Playlist currentPlaylist = playlist;
						String title = selectedItem.title;
						Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
						playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
						if (currentPlaylist != null)
							playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", currentPlaylist.id);
						playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_d97f4ddf17_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty())
							playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);

						Intent loadIntent = Audioplayer_1592590857_d97f4ddf17_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_d97f4ddf17_playlist.json");
						playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

						PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (pendingIntent != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.enqueueDownload(selectedItem.uri, false, true, pendingIntent);
							}
							else
							{
								Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
								cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
								cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(cacheIntent);
							}

							getAnalyticsEvent();
							getActivityTitleForAnalytics();
							Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_d97f4ddf17");
						}
						else
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
				break;
			// Queues a plain download for a downloadable, non-live item, without autoplay.
			case 12:
				// download the item only
				if (playlist != null)
				{
					selectedItem = playlist.getItem(index);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(selectedItem.uri);
						}
						else
						{
							Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
							cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			// Deletes the cached copy, directly when the cache service is bound or through a
			// DELETE intent otherwise.
			case 19:
				// delete from cache
				if (playlist != null)
				{
					selectedItem = playlist.getItem(index);
					if (selectedItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteCached(selectedItem.uri);
						}
						else
						{
							Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
							startService(cacheIntent);
						}
					}
				}
				break;
			// Starts the info flow. The chosen item becomes pendingTrack, and showing the progress
			// dialog makes onPrepareDialog launch the lookup.
			case 6:
				if (playlist != null)
				{
					selectedItem = playlist.getItem(index);
					if (selectedItem != null)
					{
						pendingTrack = selectedItem;
						showDialog(DIALOG_PREPARING);
					}
				}
				break;
			// Each sound type goes straight to the storage check when the app may already write
			// system settings. Otherwise it first shows the write-settings rationale, and
			// onActivityResult resumes the chain.
			case 1:
				if (ringtoneEnabled)
				{
					if (canWriteSettings())
						checkStoragePermission(1, index);
					else
						requestWriteSettingsPermission(1, index);
				}
				break;
			case 2:
				if (notificationEnabled)
				{
					if (canWriteSettings())
						checkStoragePermission(2, index);
					else
						requestWriteSettingsPermission(2, index);
				}
				break;
			case 3:
				if (alarmEnabled)
				{
					if (canWriteSettings())
						checkStoragePermission(3, index);
					else
						requestWriteSettingsPermission(3, index);
				}
				break;
			// Shares the selected item's formatted text, or an error toast when there is no
			// playlist or item.
			case 4:
				if (shareEnabled)
				{
					Intent sendIntent = null;
					if (playlist != null)
					{
						selectedItem = playlist.getItem(index);
						if (selectedItem != null)
						{
							String body = buildNowPlayingText(selectedItem);
							if (body.length() == 0)
								body = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, body);
						}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (sendIntent != null)
						startActivity(sendIntent);
				}
				break;
			// Both groups play the chosen track and log a play event.
			case 14 :
			case 15 :
				playTrack(index);
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_d97f4ddf17");
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}
	/**
	 * Records the pending request before any dialog so callbacks can finish it. Without storage
	 * permission, it either shows a rationale whose OK button requests permission or requests
	 * directly. The request code is the sound group, which onRequestPermissionsResult maps back to
	 * a sound type. With permission already granted, the sound is set at once and the pending
	 * state cleared.
	 */
	private void checkStoragePermission(int id, int index)
	{
		pendingRingtoneType = id;
		pendingItemIndex = index;

		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Audioplayer_1592590857_d97f4ddf17.this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRingtoneType = -1;
								pendingItemIndex = -1;
								break;
						}
					}
				};
				showPermissionRationale(message, click, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingRingtoneType = -1;
						pendingItemIndex = -1;
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, id);
			return;
		}
		switch (id)
		{
			// Each menu group maps to the RingtoneManager sound type that getTypeLabel expects.
			case 1 : setAsSound(index, RingtoneManager.TYPE_RINGTONE); break;
			case 2 : setAsSound(index, RingtoneManager.TYPE_NOTIFICATION); break;
			case 3 : setAsSound(index, RingtoneManager.TYPE_ALARM); break;
		}
		pendingRingtoneType = -1;
		pendingItemIndex = -1;
	}
	/**
	 * OK and Cancel share one click listener, which tells them apart by the button id. Dismissing
	 * the dialog goes to the separate cancel listener.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener click, DialogInterface.OnCancelListener cancel)
	{
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(android.R.string.ok, click).setNegativeButton(android.R.string.cancel, click).setOnCancelListener(cancel).create().show();
	}
	/**
	 * Request codes 1 to 3 match the sound groups used by checkStoragePermission. The stored index
	 * is used only on a grant, and the pending fields are cleared after every result, including
	 * codes handled by the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			// Ringtone Permission
			case 1:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setAsSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			// Notification Permission
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setAsSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			// Alarm Permission
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setAsSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
				break;

			default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		pendingRingtoneType = -1;
		pendingItemIndex = -1;
	}
	/**
	 * OK opens the system screen for modifying settings, filtered to this package, with request
	 * code 50. Cancel or dismissal clears the pending request.
	 */
	private void requestWriteSettingsPermission(int id, int index)
	{
		pendingRingtoneType = id;
		pendingItemIndex = index;

		String message = getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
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
		showPermissionRationale(message, click, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				pendingRingtoneType = -1;
				pendingItemIndex = -1;
			}
		});
	}
	/**
	 * Before Android M this permission is granted at install, so only M and later need the runtime
	 * check.
	 */
	private boolean canWriteSettings()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return Settings.System.canWrite(this);
		return true;
	}

	/**
	 * The lookup fields are cleared at once and the rest is posted to the main thread. A null or
	 * empty result gives just the item title. Otherwise the song title follows after a blank line,
	 * e.g. "Radio" and "Live Set" become "Radio", two separators, then "Live Set". The stream
	 * statistics are joined with line separators. Artist, album and year are blanked, so those
	 * sections stay hidden.
	 */
	private void onTrackInfoLoaded(final AudioItem item, final LoadResult result)
	{
		metadataTask = null;
		pendingTrack = null;

		if (uiHandler != null)
		{
			uiHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(DIALOG_PREPARING);

					if (result == null || result == LoadResult.empty())
					{
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					else
					{
						String delim = System.getProperty("line.separator");
						if (result.getSongTitle().length() > 0)
							trackInfoTitle = item.title + delim + delim + result.getSongTitle();
						else
							trackInfoTitle = item.title;
						trackInfoShoutcast = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
								+ delim
								+
								getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
								+ delim
								+
								getString(R.string.metadata_peak_listeners, result.peakListeners)
								+ delim
								+
								getString(R.string.metadata_max_listeners, result.maxListeners)
								+ delim
								+
								getString(R.string.metadata_bitrate, result.bitrate);
					}
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;

					showDialog(DIALOG_TRACK_INFO);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	private boolean isNewBadHtml(String uri)
	{
		return uri != null && !uri.equals(lastBadHtml);
	}

	/**
	 * The info layout is inflated when the dialog is created and kept in trackInfoView for
	 * onPrepareDialog and onSaveInstanceState. Cancelling the progress dialog cancels the lookup
	 * and removes the dialog, so the next request builds a fresh one.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						showingTrackInfo = false;
					}
				}).create();
				break;
			case DIALOG_PREPARING:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (metadataTask != null)
						{
							metadataTask.cancel(true);
							metadataTask = null;
							pendingTrack = null;
							removeDialog(DIALOG_PREPARING);
						}
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return (dialog);
	}

	/**
	 * For the info dialog, each section is shown only when its text is non-empty. The
	 * description's scroll offset is restored through a posted runnable, after the view has been
	 * laid out. For the progress dialog, this is where the lookup for pendingTrack starts.
	 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO)
		{
			// Does nothing if the dialog was closed or its view was never inflated.
			if (!showingTrackInfo || trackInfoView == null)
				return;

			TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
			if (titleView != null)
			{
				if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					titleView.setText(trackInfoTitle);
				else
					titleView.setText(getString(R.string.track_has_no_title));
			}

			View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
			View artistLineView = trackInfoView.findViewById(R.id.artist_line);
			TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0)
			{
				if (artistHeadingView != null)
					artistHeadingView.setVisibility(View.VISIBLE);
				if (artistLineView != null)
					artistLineView.setVisibility(View.VISIBLE);
				if (artistView != null)
				{
					artistView.setText(trackInfoArtist);
					artistView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (artistHeadingView != null)
					artistHeadingView.setVisibility(View.GONE);
				if (artistLineView != null)
					artistLineView.setVisibility(View.GONE);
				if (artistView != null)
					artistView.setVisibility(View.GONE);
			}

			View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
			View albumLineView = trackInfoView.findViewById(R.id.album_line);
			TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
			{
				if (albumHeadingView != null)
					albumHeadingView.setVisibility(View.VISIBLE);
				if (albumLineView != null)
					albumLineView.setVisibility(View.VISIBLE);
				if (albumView != null)
				{
					albumView.setText(trackInfoAlbum);
					albumView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (albumHeadingView != null)
					albumHeadingView.setVisibility(View.GONE);
				if (albumLineView != null)
					albumLineView.setVisibility(View.GONE);
				if (albumView != null)
					albumView.setVisibility(View.GONE);
			}

			View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
			View yearLineView = trackInfoView.findViewById(R.id.year_line);
			TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0)
			{
				if (yearHeadingView != null)
					yearHeadingView.setVisibility(View.VISIBLE);
				if (yearLineView != null)
					yearLineView.setVisibility(View.VISIBLE);
				if (yearView != null)
				{
					yearView.setText(trackInfoYear);
					yearView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (yearHeadingView != null)
					yearHeadingView.setVisibility(View.GONE);
				if (yearLineView != null)
					yearLineView.setVisibility(View.GONE);
				if (yearView != null)
					yearView.setVisibility(View.GONE);
			}

			View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
			{
				if (shoutcastHeadingView != null)
					shoutcastHeadingView.setVisibility(View.VISIBLE);
				if (shoutcastLineView != null)
					shoutcastLineView.setVisibility(View.VISIBLE);
				if (shoutcastView != null)
				{
					shoutcastView.setText(trackInfoShoutcast);
					shoutcastView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (shoutcastHeadingView != null)
					shoutcastHeadingView.setVisibility(View.GONE);
				if (shoutcastLineView != null)
					shoutcastLineView.setVisibility(View.GONE);
				if (shoutcastView != null)
					shoutcastView.setVisibility(View.GONE);
			}

			View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
			TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0)
			{
				if (descriptionHeadingView != null)
					descriptionHeadingView.setVisibility(View.VISIBLE);
				if (descriptionLineView != null)
					descriptionLineView.setVisibility(View.VISIBLE);
				if (descriptionView != null)
				{
					descriptionView.setText(trackInfoDescription);
					descriptionView.setVisibility(View.VISIBLE);

					final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null)
					{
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
				if (descriptionHeadingView != null)
					descriptionHeadingView.setVisibility(View.GONE);
				if (descriptionLineView != null)
					descriptionLineView.setVisibility(View.GONE);
				if (descriptionView != null)
					descriptionView.setVisibility(View.GONE);
			}
		}
		else if (id == DIALOG_PREPARING)
		{
			final AudioItem track = pendingTrack;
			if (track != null)
			{
				// Live streams are queried with StreamInfoTask2 only when isNewBadHtml passes for
				// their uri; otherwise the empty result is shown at once.
				if (track.type.isLive())
				{
					if (isNewBadHtml(track.uri))
					{
						pendingTrack = track;
						StreamInfoTask2.ResultListener trackLoadListener = new StreamInfoTask2.ResultListener()
						{
							@Override
							public void onResult(LoadResult result)
							{
								onTrackInfoLoaded(track, result);
							}

							public void onCancelled(LoadResult result)
							{
							}
						};
						StreamInfoTask2 task = new StreamInfoTask2(trackLoadListener);
						metadataTask = task;
						task.execute(track.uri);
					}
					else
					{
						onTrackInfoLoaded(track, LoadResult.empty());
					}
				}
				else
				{
					pendingTrack = track;

					StreamInfoTask2.ResultListener trackLoadListener = new StreamInfoTask2.ResultListener()
					{
						@Override
						public void onResult(LoadResult result)
						{
							onTrackInfoLoaded(track, result);
						}

						public void onCancelled(LoadResult result)
						{
						}
					};
					// Asset tracks are read through a file descriptor. The playlist folder, when
					// set and non-empty, is prefixed, so folder "audio" and uri "a.mp3" open
					// "audio/a.mp3". Other tracks go to StreamInfoTask with the uri.
					if (track.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(trackLoadListener);
						metadataTask = task;
						try
						{
							String lookupPath = track.uri;
							String audioFolder = (playlist != null ? playlist.folder : null);
							if (audioFolder != null && !"".equals(audioFolder))
								lookupPath = audioFolder + "/" + lookupPath;
							task.execute(getAssets().openFd(lookupPath));
						}
						catch (IOException e)
						{
							// If opening the asset fails, the lookup state is cleared and the uri
							// is shown in a toast.
							e.printStackTrace();
							metadataTask = null;
							pendingTrack = null;
							if (uiHandler != null)
							{
								uiHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										Toast.makeText(getApplicationContext(), track.uri, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}
					else
					{
						StreamInfoTask task = new StreamInfoTask(trackLoadListener);
						metadataTask = task;
						task.execute(track.uri);
					}
				}
			}
			else
			{
				// The progress dialog was shown with no pending track, so only a toast is posted.
				if (uiHandler != null)
				{
					uiHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(getApplicationContext(), "No Page Selected", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Back from the write-settings screen, the storage step runs only if the user granted the
		// setting and a request is still pending; otherwise the pending request is dropped.
		if (requestCode == 50)
		{
			if (canWriteSettings())
			{
				if (pendingRingtoneType != -1 && pendingItemIndex != -1)
					checkStoragePermission(pendingRingtoneType, pendingItemIndex);
			}
			else
			{
				pendingRingtoneType = -1;
				pendingItemIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * When no TelephonyManager is available, the device is treated as having a phone.
	 */
	private boolean hasPhoneService()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Requires mounted external storage, a playlist and a valid, non-live item. Ringtones also
	 * need telephony. SetRingtoneService receives the item, the playlist folder and the
	 * RingtoneManager type, and each failure explains itself in a toast.
	 */
	private void setAsSound(int index, int type)
	{
		if (isExternalStorageMounted())
		{
			AudioItem selectedItem = null;
			if (playlist != null)
			{
				selectedItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (selectedItem != null)
				{
					if (selectedItem.type.isLive())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
						return;
					}
					if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
					ringtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", selectedItem);
					ringtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					ringtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
					startService(ringtoneIntent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Accepts only the three RingtoneManager sound types; any other value throws.
	 */
	private String getTypeLabel(int type)
	{
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound);
			default: throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}
	}
	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	/**
	 * Appends whichever of artist, album and year are present, in that order, inside parentheses.
	 * E.g. title "Song", artist "A" and year "1999" give "Song (A, 1999)". Streams add a space and
	 * the uri. With no title, the uri alone is used. The result is wrapped in the "listening to"
	 * string, even when empty.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String msgStr = "";
		if (item != null)
		{
			String titleStr = item.title;
			if (titleStr != null && titleStr.length() > 0)
			{
				String artistStr = item.artist;
				String albumStr = item.album;
				String yearStr = item.year;
				boolean hasArtist = (artistStr != null && artistStr.length() > 0);
				boolean hasAlbum = (albumStr != null && albumStr.length() > 0);
				boolean hasYear = (yearStr != null && yearStr.length() > 0);
				if (hasArtist || hasAlbum || hasYear)
				{
					titleStr += " (";
					if (hasArtist)
					{
						titleStr += artistStr;
						if (hasAlbum)
							titleStr += ", " + albumStr;
						if (hasYear)
							titleStr += ", " + yearStr;
					}
					else if (hasAlbum)
					{
						titleStr += albumStr;
						if (hasYear)
							titleStr += ", " + yearStr;
					}
					else if (hasYear)
					{
						titleStr += yearStr;
					}
					titleStr += ")";
				}
				msgStr = titleStr;
				if (item.isStream())
				{
					if (msgStr.length() > 0)
						msgStr += " ";
					msgStr += item.uri;
				}
			}
			else
			{
				if (item.uri != null && item.uri.length() > 0)
					msgStr = item.uri;
			}
		}
		return getString(R.string.listening_to, msgStr);
	}

	/**
	 * Views without a matching id are ignored.
	 */
	@Override
	public void onClick(View view)
	{
		if (view == null)
			return;
		int id = view.getId();

		if (id == R.id.play)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.startPosition = 0;

				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Plays the playlist's current index, or 0 when there is no playlist.
				playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
				playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

				startService(playIntent);

				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_d97f4ddf17");
			}
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		}
		else if (id == R.id.stop)
		{
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		}
		else if (id == R.id.prev)
		{
			// When the service holds this list, it moves the track itself. Otherwise only the
			// local cursor moves and the rows are redrawn to show it.
			if (isCurrentPlaylistPlaying())
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			else if (playlist != null)
			{
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.next)
		{
			if (isCurrentPlaylistPlaying())
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			else if (playlist != null)
			{
				playlist.next(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.indicator_shuffle)
		{
			// Toggles between SEQUENTIAL and SHUFFLE, with a confirming toast.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		}
		else if (id == R.id.indicator_repeat)
		{
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
			Playlist.RepeatMode mode = getRepeatMode();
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
				default:
					break;
			}
		}
	}

	/**
	 * Expands the refresh item's action view. If the menu is not built yet, the request is
	 * remembered so onCreateOptionsMenu can start the spin.
	 */
	private void startRefreshSpin()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}
	private void stopRefreshSpin()
	{
		if (refreshMenuItem != null)
			MenuItemCompat.collapseActionView(refreshMenuItem);
		startProgressWhenReady = false;
	}

	/**
	 * Re-finds the seek bar each time, since onStop drops it. Without a service on this list,
	 * every control returns to its idle "no track" state. Otherwise the bar takes the duration and
	 * position, with -1 shown as 0:00, and a one-second progress update is scheduled while
	 * playing.
	 */
	private void updateTrackDisplay()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null)
		{
			if (audioService == null || !isCurrentPlaylistPlaying())
			{
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlink();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				seekBar.setEnabled(true);

				if (audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());
					// The title is taken from the service only when none is cached or the current
					// status is empty or "no track", so text set by broadcasts is not overwritten.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
						setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTotalTime(TimeFormatter.format(duration));
					}
					else
						setTotalTime("0:00");

					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				}
				else
				{
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						// Only user drags seek, and only while the service still plays this list;
						// the time label follows the drag either way.
						if (fromUser && audioService != null)
						{
							if (isCurrentPlaylistPlaying())
								audioService.seekTo(progress);
							setCurrentTime(TimeFormatter.format(progress));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}
				});

				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	/**
	 * Reschedules itself every 1000 ms while the service is playing. It stops once playback stops,
	 * the seek bar is dropped in onStop, or the service reference is gone.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService == null)
				return;

			if (seekBar != null)
			{
				int position = audioService.getPosition();
				if (position != -1)
				{
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
				else
				{
					seekBar.setProgress(position);
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};
	/**
	 * Asks the manager to load the saved JSON playlist, passing the age limit. The result arrives
	 * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d97f4ddf17.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_d97f4ddf17_PlaylistManager.class);

		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_d97f4ddf17_playlist.json");
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}
	/**
	 * The playlist is handed to the manager through setCurrentPlaylist before the SAVE intent. It
	 * uses the same file name that loadPlaylist reads.
	 */
	private void savePlaylist()
	{
		Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d97f4ddf17.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_d97f4ddf17_PlaylistManager.class);

		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_d97f4ddf17_playlist.json");
		Audioplayer_1592590857_d97f4ddf17_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only while playing this activity's own
	 * list.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean showPause = isPlaying && isCurrentPlaylistPlaying();

		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
	/**
	 * An active shuffle takes the primary colour and an inactive one the secondary colour.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode mode)
	{
		ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (button != null)
		{
			switch (mode)
			{
				case SEQUENTIAL:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE:
					button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}
	private void updateRepeatIndicator(Playlist.RepeatMode mode)
	{
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			switch (mode)
			{
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					// Two filters are applied in turn; the later SRC_IN filter with primaryColor
					// is the one that remains.
					repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * One Toast is created lazily and reused, with its text replaced for each new message.
	 */
	private void showToast(String message)
	{
		if (message == null || message.length() == 0)
			return;

		if (toast == null)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		if (toast != null)
		{
			toast.setText(message);
			toast.show();
		}
	}
	/**
	 * The view is looked up once and cached until onStop or another path clears it.
	 */
	private void setTotalTime(String time)
	{
		if (timeTotalView == null)
			timeTotalView = (TextView)findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(time);
	}
	private void setCurrentTime(String time)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(time);
	}
	/**
	 * statusText records the last title shown. It is saved across recreation and compared with the
	 * "no track" label to decide when to refresh or blank the title.
	 */
	private void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}
	/**
	 * Only stops when the time view has been found, and then leaves the view visible.
	 */
	private void stopBlink()
	{
		if (blinkTimer != null)
		{
			if (timeCurrentView != null)
			{
				blinkTimer.stop();
				timeCurrentView.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * If the service holds another instance of the same playlist, its current track carries over
	 * to the new list. The service's own index is kept when it still points at the current item;
	 * otherwise the item is searched by identity, then by uri. Example: the service plays index 4,
	 * the new list holds that item at 2, so index 2 is set. A different playlist returns without
	 * any handover.
	 */
	private void mergePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.isLoggingEnabled();

				// if the service plays the loaded list, keep its current track
				if (!servicePlaylist.isSameInstance(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;

					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						// try to sync the current track from the new list
						AudioItem loadedItem = audioService.getCurrentItem();
						if (loadedItem != null)
						{
							index = newPlaylist.indexOf(loadedItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(loadedItem.uri);
						}
						else
							index = -1;
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The new list takes over the service's playback state before the service is given
				// it.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.startPosition = 0;
		}
	}

	/**
	 * The activity field must be set before execute. The background pass walks the playlist and
	 * reconciles cache entries with files on disk and with the service's current track. It returns
	 * true when any entry changed, so onPostExecute redraws the rows unless the task was
	 * cancelled.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		Audioplayer_1592590857_d97f4ddf17 activity;
		@Override
		protected Object doInBackground(Object[] params)
		{
			boolean refresh = false;
			if (activity.playlist != null && activity.audioCacheService != null)
			{
				boolean cachingEnabled = CacheSettings.isEnabled();
				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null)
				{
					boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// On another list, an empty item stands in for the loaded track, so no
					// playlist row is treated as the current track.
					AudioItem loadedItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int i = 0, length = activity.playlist.size();
					while (i < length && !isCancelled())
					{
						AudioItem item = activity.playlist.getItem(i++);
						if (item != null)
						{
							String url = item.uri;
							boolean sameTrack = item.isSameTrack(loadedItem);

							if (activity.audioCacheService.isInMap(url))
							{
								CacheItem cacheItem = activity.audioCacheService.getItem(url);
								// A partial entry whose file is gone, or with caching disabled,
								// loses its flag. A DOWNLOADED entry keeps its flag when the file
								// exists and drops to NONE otherwise.
								if (cacheItem.partial)
								{
									// determine if the file still exists
									boolean stillExists = cachingEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
									if (!stillExists)
									{
										activity.audioCacheService.setFlag(url, false);
										refresh = true;
									}
								}
								else
								{
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
									{
										boolean stillExists = cachingEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
										if (stillExists)
										{
											activity.audioCacheService.setFlag(url, true);
										}
										else
										{
											activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
										}
										refresh = true;
									}
								}

								CacheItem.CacheState state = cacheItem.state;
								// Queued entries download only with auto-download on and only for
								// downloadable non-live items. A PLAYING or STREAMING entry that
								// is not the current track is marked STOPPED.
								if (autoDownload && state == CacheItem.CacheState.QUEUED)
								{
									if (item.isDownloadable() && !item.type.isLive())
									{
										activity.audioCacheService.download(item.uri);
									}
								}
								else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
								{
									if (!(samePlaylist && sameTrack))
									{
										activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
										refresh = true;
									}
								}
							}

							// The current track is marked STREAMING or PLAYING while playing and
							// PAUSED when paused.
							if (samePlaylist && sameTrack)
							{
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
									{
										activity.audioCacheService.setState(url, CacheItem.CacheState.STREAMING);
										refresh = true;
									}
									else
									{
										activity.audioCacheService.setState(url, CacheItem.CacheState.PLAYING);
										refresh = true;
									}
								}
								else if (activity.audioService.isPaused())
								{
									activity.audioCacheService.setState(url, CacheItem.CacheState.PAUSED);
									refresh = true;
								}
							}
						}
					}
				}
				else
				{
					// Without a service, only the file-existence checks run.
					int i = 0, length = activity.playlist.size();
					while (i < length && !isCancelled())
					{
						AudioItem item = activity.playlist.getItem(i++);
						if (item != null)
						{
							String url = item.uri;

							if (activity.audioCacheService.isInMap(url))
							{
								CacheItem cacheItem = activity.audioCacheService.getItem(url);
								if (cacheItem.partial)
								{
									// determine if the file still exists
									boolean stillExists = cachingEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
									if (!stillExists)
									{
										activity.audioCacheService.setFlag(url, false);
										refresh = true;
									}
								}
								else
								{
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
									{
										boolean stillExists = cachingEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
										if (stillExists)
										{
											activity.audioCacheService.setFlag(url, true);
										}
										else
										{
											activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
										}
										refresh = true;
									}
								}
							}
						}
					}
				}
			}
			else
			{
				if (activity.playlist != null)
				{
					AudioCacheService cacheService = activity.audioCacheService;
				}
			}
			return refresh;
		}
		@Override
		protected void onCancelled()
		{
		}
		@Override
		protected void onPostExecute(Object result)
		{
			// The background result is the boxed refresh flag.
			Boolean refresh = (Boolean)result;
			if (!isCancelled() && refresh)
			{
				if (activity.recyclerView != null)
				{
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}
	/**
	 * Broadcasts are ignored unless the service is playing this activity's own list. STATE_CHANGED
	 * requires its STATE extra to name a PlaybackState constant; each state updates the title,
	 * buttons, blink and seek bar, then redraws the rows.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!isCurrentPlaylistPlaying())
				return;

			if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

				switch (AudioService.PlaybackState.valueOf(state))
				{
					case Preparing:
						if (audioService != null)
						{
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopBlink();

						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTime("0:00");
						break;
					// The title is blanked unless it already shows "no track", which then stays.
					case Stopped:
						if (seekBar == null)
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTime("0:00");
						updatePlayPauseButtons(false);
						stopBlink();

						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
							setTrackTitle("");
						break;
					case Playing:
						updateTrackDisplay();
						updatePlayPauseButtons(true);
						stopBlink();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						if (blinkTimer != null)
							blinkTimer.start();
						break;
					default:
						break;
				}

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// An empty text becomes the "no track" label. A non-empty text is blanked while
				// the service is stopped, unless the status already reads "no track".
				String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
				if (text != null && text.length() != 0)
				{
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped)
					{
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
							text = "";
					}
				}
				else
				{
					text = getString(R.string.no_track);
				}
				setTrackTitle(text);
			}
			else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action))
			{
				// A service error message replaces the track title.
				String message = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
				if (message != null)
					setTrackTitle(message);
			}
		}
	}
	/**
	 * Handles the manager's results. samePlaylist is computed before the local playlist is
	 * replaced, and is true when the service has no list or holds the old local one. The new list
	 * takes the persisted modes, is merged with the service's state and shown, and is handed to
	 * the service when samePlaylist holds.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d97f4ddf17.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				boolean samePlaylist = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Audioplayer_1592590857_d97f4ddf17_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					mergePlaylist(playlist);
					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// A loaded playlist is saved again straight away. The expanded branch below
					// does not save, because EXPAND already requested a save afterwards.
					savePlaylist();

					if (samePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}

					updateTrackDisplay();
					if (audioService != null)
					{
						if (isCurrentPlaylistPlaying())
						{
							if (audioService.getState() == AudioService.PlaybackState.Paused)
							{
								if (blinkTimer != null)
									blinkTimer.start();
							}
						}
					}
				}
			}
			else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d97f4ddf17.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// Nothing saved could be loaded, so the playlist is expanded from the resource
				// arrays.
				expandPlaylist();
			}
			else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d97f4ddf17.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean samePlaylist = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Audioplayer_1592590857_d97f4ddf17_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					mergePlaylist(playlist);
					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					if (samePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
				}
				stopRefreshSpin();
			}
			else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d97f4ddf17.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d97f4ddf17.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusString = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
				if (statusString != null)
				{
					// Only ERROR_EXPANDING changes anything, by stopping the spinner started by
					// expandPlaylist.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status)
					{
						case ERROR_SAVING:
							break;
						case ERROR_EXPANDING:
							stopRefreshSpin();
							break;
						default:
							break;
					}
				}
			}
		}
	}
	/**
	 * Matches the two ringtone service actions it is registered for; neither changes any state in
	 * this activity.
	 */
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
}
