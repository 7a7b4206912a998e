/*
 * Shows a playlist of audio tracks in a RecyclerView with play, pause, previous, next, shuffle,
 * repeat and seek controls. The controls drive a bound AudioService through start intents, while
 * an AudioCacheService handles downloads and cached files. The playlist is either built directly
 * from resource arrays in onCreate or obtained from the playlist manager service, which loads a
 * saved JSON file or expands the list and answers with local broadcasts that
 * PlaylistManagerReceiver turns into a new playlist, adapter contents and service playlist. Both
 * services and all three local receivers are attached in onStart and detached in onStop, so
 * service state reaches the controls only while the activity is started. Shuffle and repeat
 * choices persist in SharedPreferences, and the context menu adds a track info dialog filled by
 * background tasks, sharing, sound setting behind permission prompts and cache actions.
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

import java.io.File;
import java.io.IOException;

/**
 * Receives its own transport button clicks, plus row clicks and context menu requests from the
 * PlaylistAdapter; setupAdapter passes this activity as the adapter's first three arguments.
 */
public class Audioplayer_1592590857_c5aab44c6c extends AndromoActivity
    implements View.OnClickListener,
               PlaylistAdapter.ItemClickListener,
               PlaylistAdapter.ContextMenuListener
{
    // Preferences
    //=====================================
    private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.AudioActivity";
    /**
     * Holds the RepeatMode constant name written by setRepeatMode; savedRepeatMode turns it back
     * into the enum with valueOf, so the stored text must stay an exact constant name.
     */
    private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Holds the ShuffleMode constant name written by setShuffleMode and read back by
     * savedShuffleMode from the same PREFS_NAME file.
     */
    private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * Written by saveListState to the activity's own getPreferences file, not to the PREFS_NAME
     * file; restoreListIndex reads it back as the row to scroll to.
     */
    private static final String PREFS_LIST_INDEX_KEY = "listIndex";
    /**
     * Stored as the playlist's playerState constant name, alongside the current index, whenever
     * saveListState runs with a playlist present.
     */
    private static final String PREFS_PLAYER_STATE_KEY = "playerState";
    /**
     * Receives playlist.getCurrentIndex() at each pause, which is -1 when no current track is set.
     */
    private static final String PREFS_CURRENT_TRACK_KEY = "currentTrack";

    // Data
    //=====================================
    int defaultArtId = -1;
    
    // Audio players
    //=====================================
    private Playlist playlist;
    /**
     * Set from the binder in audioServiceConnection and cleared only in onDestroy, so after onStop
     * it still points at the last bound service. Every use is null-checked because it stays null
     * until the first connection arrives.
     */
    private AudioService audioService;
    /**
     * serviceBound turns true on connection, while serviceStarting turns true as soon as
     * bindService is issued, so a second onStart before the connection does not bind again. onStop
     * resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceStarting = false;

    /**
     * Refreshed from PodcastPreferences at every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Each receiver field is non-null exactly while it is registered with broadcastManager:
     * onStart creates and registers those that are null, and onStop unregisters them and sets them
     * back to null.
     */
    private AudioServiceReceiver playerReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Filled in cacheServiceConnection and cleared in onStop; while it is null, cache actions fall
     * back to start intents for AudioCacheService.
     */
    private AudioCacheService audioCacheService;
    /**
     * Holds the result of bindService, so onStop unbinds only after a bind that succeeded.
     */
    private boolean cacheBound;
	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	private CacheSyncTask syncTask;

    // Recycler view showing playlist
    //=====================================
    protected RecyclerView recyclerView;
    /**
     * Used by saveListState to read the first fully visible row and by restoreListIndex to scroll
     * back to it.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * True when the resource arrays mark the playlist as one the playlist manager must expand.
     * Such lists are loaded from and saved to the JSON file and get the refresh action, and the
     * flag survives recreation through the saved state.
     */
    private boolean playlistExpandable;
    
    // Refresh action on toolbar
    //=====================================
    @SuppressWarnings("FieldCanBeLocal")
    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshAction runs before the refresh menu item exists; onCreateOptionsMenu
     * then expands the item once it is found. The flag is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item or removes it from the menu.
     */
    private boolean needRefreshAction;
    
    // Track info (shoutcast metadata)
    //=====================================
	boolean showingTrackInfo;
    /**
     * Vertical scroll of the track info dialog. It is read from the dialog's ScrollView on save
     * and reapplied after layout when dialog 2 is prepared; loading new info resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are the text dialog 2 shows. setTrackInfo fills them, onPrepareDialog
     * hides each empty section, and onSaveInstanceState keeps them across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Content view of dialog 2, inflated in onCreateDialog and read by onPrepareDialog and
     * onSaveInstanceState; null until the dialog is first created.
     */
    private View trackInfoView;
    private MetadataTask trackInfoLoader;
    /**
     * Together with pendingItemIndex, remembers the context menu group (1 ringtone, 2
     * notification, 3 alarm) and the row while a permission prompt or the system settings screen
     * is open. -1 means nothing is pending; denies, cancels and finished permission results reset
     * both.
     */
    private int pendingRingtoneType = -1;
	/**
	 * Row index paired with pendingRingtoneType; setSound reads it when the storage permission
	 * result arrives.
	 */
	private int pendingItemIndex = -1;
    /**
     * Track index from the AutoPlayTrack extra, taken only on a fresh start. It is consumed once
     * both a playlist and the service exist, whether or not playback actually starts.
     */
    private int autoPlayIndex = -1;
    /**
     * Requests playback of row 0 on a fresh launch that did not come from the notification; it is
     * cleared after the first auto-play attempt.
     */
    private boolean autoPlayFirst;
    /**
     * Item whose information dialog 3 is fetching. It is parcelled into the saved state so a
     * recreated activity knows a fetch was pending, and it is cleared when the result arrives or
     * the fetch is cancelled.
     */
    AudioItem pendingTrack;
	/**
	 * Running metadata task, if any; the progress dialog's cancel listener and onDestroy cancel
	 * it.
	 */
	MetadataTask metadataTask;
	/**
	 * Compared with a stream URI by isNewHtml: a live item whose URI equals this value gets an
	 * empty result without a fetch. It is saved across recreation under the LastBad7Html key.
	 */
	volatile String lastBadHtml;

    /**
     * The time and title views are looked up lazily, on first use, by their setters and then
     * cached.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private TextView timeTotalView;
    /**
     * Also toggled by blinkTimer; stopTimeBlink leaves it visible.
     */
    private TextView timeCurrentView;
    /**
     * Set to null by playTrack and onStop, so the next updatePlayerUi treats the title as stale
     * and reloads it from the service.
     */
    private TextView trackTitleView;
    /**
     * playButton and pauseButton are shown alternately by setPlayButtonState: pause only while
     * this activity's playlist is playing, play otherwise.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    // State info
    //=====================================
    private String statusText;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;

    // Context menu
    //=====================================
    private boolean ringtoneEnabled           = false;
    private boolean notificationEnabled       = false;
    private boolean alarmEnabled              = false;
    private boolean shareEnabled              = false;
    /**
     * When true, the toolbar share item is shown as an always-visible action with a share icon;
     * when false, the item is removed from the menu.
     */
    private boolean shareMenuEnabled          = false;

    // Handlers
    private Toast toast = null;

    // UI
    private LocalBroadcastManager broadcastManager;
    /**
     * Looked up again by updatePlayerUi on each call and cleared in onStop, which also ends the
     * progressUpdater loop.
     */
    private SeekBar seekBar;

    /**
     * Tint for the play, pause and skip buttons and for the title and time texts.
     * applyToolbarColor replaces this initial value when it finds a toolbar theme or is given an
     * explicit color.
     */
    private int primaryColor = -536870913;
    /**
     * Tint for the shuffle and repeat indicators in their off state; it equals primaryColor unless
     * the toolbar theme supplies a secondary color.
     */
    private int secondaryColor = -536870913;
    /**
     * Background for the music controls, taken from onToolbarSwatchReady when it supplies a muted
     * color.
     */
    private int swatchColor;

    /**
     * Current phase of the blink: each tick shows the view when this is true and hides it when
     * false, then flips the value.
     */
    private boolean blinkState = false;
    /**
     * Created with the activity, so runnables posted to it run on the UI thread; track info
     * results are delivered through it.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Started when playback pauses and stopped when playback prepares, plays or stops, so the
     * current time flashes only while paused.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        @Override
        public void run()
        {
            // setCurrentTime finds the view lazily; ticks that come before that do nothing and
            // leave blinkState unchanged.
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
    /**
     * Display rotation captured in onCreate; it stays -1 if no display is returned.
     */
    private int lastRotation = -1;

    // Parent checker
    //=====================================
    private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();

	/**
     * AndromoActivity
     */
    @Override
    protected boolean isParentReachable() {
        // Delegates to a ParentChecker held in a static field, so every instance of this activity
        // shares it.
        return parentReachability.isReachable(this, "material");
    }
    /**
     * AndromoActivity
     */
    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    /**
     * AndromoActivity
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }
    /**
     * AndromoActivity
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_c5aab44c6c_activity_title);
    }
    /**
     * AndromoActivity
     */
    @Override
    protected void onUserLeaveHint() {}
    /**
     * AndromoActivity
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
    /**
     * AndromoActivity
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    /**
     * AndromoActivity
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    /**
     * AndromoActivity
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    /**
     * AppCompatActivity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the controls, attaches click listeners, restores track info and menu state from
        // a previous instance, and then chooses where the playlist comes from. Services and
        // receivers are left to onStart.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_c5aab44c6c_activity_title);

        // The stub receives the music_controls layout. With NO_ID the inflated root keeps the id
        // its own layout gives it instead of taking a new one.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Each control is optional: a listener is attached only to buttons the layout actually
        // contains.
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

        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        // RecyclerView for list of audiolinks
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Changes to the rows then do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Becomes true when dialog 2 was open, or a fetch was running, before recreation; it keeps
        // maxAge at 0 in the file load below.
        boolean pendingTrackInfo = false;
        if (savedInstanceState != null) {
            // recover from kill
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfo = showingTrackInfo;
            // The keys read here must match those written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                pendingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The title is pushed to the view right away, so it survives a rotation before the
            // service reconnects and updatePlayerUi runs.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // The restored flags take effect when onCreateOptionsMenu runs.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean ignoreAutoPlay = false;
        Intent startIntent = getIntent();
        if (startIntent != null) {
            // The auto-play index counts only on a fresh start. Example: launching with
            // AutoPlayTrack 3 gives autoPlayIndex 3, while the same intent after a rotation gives
            // -1, so the track is not restarted.
            autoPlayIndex = savedInstanceState == null ? startIntent.getIntExtra("AutoPlayTrack", -1) : -1;
            ignoreAutoPlay = startIntent.getBooleanExtra("fromNotification", false);
        }
        // Example: a fresh launch from the notification carries fromNotification true, so
        // autoPlayFirst is false and nothing starts by itself.
        autoPlayFirst = (savedInstanceState == null && !ignoreAutoPlay);

        // When the playlist manager is idle, the playlist is obtained now. When it is busy,
        // playlist stays null until the manager's broadcast reaches PlaylistManagerReceiver.
        if (! Audioplayer_1592590857_c5aab44c6c_PlaylistManager.isLoading(this)) {
            // PlaylistManager is not running
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_c5aab44c6c_track_types,
                    R.array.Audioplayer_1592590857_c5aab44c6c_track_files);
            // An expandable list is requested from the saved file. The manager answers
            // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver turns the latter into
            // startPlaylistExpand.
            if (playlistExpandable) {
                needRefreshAction = true;
                // start PlaylistManager to load playlist file if it exists
                long maxAge = 0;
                // While track info is shown or being fetched, a max age of 0 is passed; otherwise
                // a saved file up to 24 hours old is accepted.
                if (!showingTrackInfo && !pendingTrackInfo) {
                    maxAge = DateUtils.DAY_IN_MILLIS;
                }
                // The answer arrives as a broadcast handled by PlaylistManagerReceiver, not as a
                // return value.
                loadPlaylistFromFile(maxAge);
            }
            else {
                // create playlist from resources
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_c5aab44c6c/playlist_89";
                Playlist.PlaylistExpander resourceExpander = expander.addTracks(this,
                        R.array.Audioplayer_1592590857_c5aab44c6c_track_files,
                        R.array.Audioplayer_1592590857_c5aab44c6c_track_titles,
                        R.array.Audioplayer_1592590857_c5aab44c6c_track_descriptions,
                        R.array.Audioplayer_1592590857_c5aab44c6c_track_types);
                resourceExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                // playlist is still null at this point, so the modes come from preferences, then
                // the service, then the defaults.
                resourceExpander.shuffleMode = resolveShuffleMode();
                resourceExpander.repeatMode = resolveRepeatMode();
                resourceExpander.creatorId = getClass().getName();
                playlist = resourceExpander.build();
                // With the playlist ready, setupAdapter fills the list and may start auto-play if
                // the service is already bound.
                setupAdapter();
            }
        }
        else { // PlaylistManager is loading or refreshing
            // Only a fresh start recomputes the flags; after recreation the values restored above
            // are kept.
            if (savedInstanceState == null) {
                boolean listIsExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_c5aab44c6c_track_types,
                        R.array.Audioplayer_1592590857_c5aab44c6c_track_files);
                playlistExpandable = listIsExpandable;
                needRefreshAction = listIsExpandable;
            }
            // While the manager is expanding, the refresh action shows progress now, or as soon as
            // the menu exists.
            if (Audioplayer_1592590857_c5aab44c6c_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Set the hardware buttons to control music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // onDelayedAdLoad repeats this call into the same layout.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Kept in lastRotation.
            lastRotation = display.getRotation();
        }

	    // -1 asks applyToolbarColor to take the primary color from the toolbar theme.
	    applyToolbarColor(-1);
    }

	/**
	 * Tints the play, pause, previous and next buttons and the title and time texts with
	 * primaryColor, and the shuffle and repeat indicators with secondaryColor. A color of -1 means
	 * take the primary color from the toolbar theme attribute; any other value is used as given,
	 * so an explicit color equal to -1 is read as that request.
	 */
	private void applyToolbarColor(int color)
    {
		if (color == -1) {
			// A theme id of 0 means no toolbar theme, and primaryColor then keeps its previous
			// value.
			int themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeId));
			}
		}
		else {
			primaryColor = color;
		}
		// secondaryColor starts as primaryColor. It is replaced by the theme's secondary color,
		// computed from primaryColor, when a toolbar theme exists.
		secondaryColor = primaryColor;
		int resourceId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (resourceId != 0) {
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, resourceId), primaryColor);
		}

		// SRC_IN keeps each icon's shape and replaces its color with the tint.
		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}
		imageView = (ImageView) findViewById(R.id.prev);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.next);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}
	}

	/**
     * AndromoActivity
     */
    @Override
    protected void onToolbarSwatchReady(int mutedColor, int toolbarTextIconColor)
    {
	    // -1 means no swatch: the controls background is left as it is, but the tint below is
	    // still applied, and a toolbarTextIconColor of -1 falls back to the theme color.
	    if (mutedColor != -1) {
		    swatchColor = mutedColor;
		    LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
		    if (controls != null) {
			    controls.setBackgroundColor(swatchColor);
		    }
	    }

	    applyToolbarColor(toolbarTextIconColor);
    }

    private static String eventName()
    {
        // Lowercases the activity type and appends _event.
        return "Audio".toLowerCase() + "_event";
    }
    /**
     * AppCompatActivity
     */
    @Override
    public void onStart()
    {
        // Binding and registration happen here rather than in onCreate so that onStop can undo
        // them for each visible period.
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding with the START action and BIND_AUTO_CREATE creates the service if needed. The
        // connection arrives later in audioServiceConnection, and serviceStarting blocks a second
        // bind meanwhile.
        if (! serviceBound && ! serviceStarting) {
            serviceStarting = true;
            // Bind to AudioService
            Intent intent =
                    new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null,
                            this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (! cacheBound) {
            // The bind result is stored so that onStop does not unbind after a failed bind.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Receive updates from AudioService
        if (playerReceiver == null) {
            // The receivers go through LocalBroadcastManager, so only broadcasts sent inside this
            // app process reach them.
            IntentFilter playerFilter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            playerFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playerFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            playerFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            playerFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            playerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playerReceiver = new AudioServiceReceiver();
            if (playerReceiver != null) {
                broadcastManager.registerReceiver(playerReceiver, playerFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // On the very first start audioService is still null, and this shows the idle state. After
        // a restart the reference from the earlier binding is still set, so the controls can show
        // the service state before the new connection arrives.
        updatePlayerUi();
    }
    /**
     * AppCompatActivity
     */
    @Override
    protected void onRestart() {
        // For expandable lists, the manager's saved status picks the action: EXPANDED expands
        // again, SAVED reloads the file if it is at most a day old, and any other status leaves
        // the list as it is.
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_c5aab44c6c_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // start PlaylistManager to expand list
                startPlaylistExpand();
            }
            else if (status == PlaylistStatus.SAVED) {
                // start PlaylistManager to load playlist file if it exists
                loadPlaylistFromFile(DateUtils.DAY_IN_MILLIS);
            }
        }
    }
    /**
     * AppCompatActivity
     */
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * AppCompatActivity
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * AppCompatActivity
     */
    @Override
    public void onPause() {

        super.onPause();
        // Saving at each pause keeps the scroll row, player state and current track in preferences
        // even if the process is killed afterwards.
        saveListState();
        // Cleared here after onRetainCustomNonConfigurationInstance has set it.
        retainingInstance = false;
    }
    /**
     * AndromoActivity
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
	    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    /**
     * AppCompatActivity
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // An expandable list is saved on every stop unless the manager already reports a save in
        // progress, so two saves do not run at once.
        if (playlistExpandable && ! Audioplayer_1592590857_c5aab44c6c_PlaylistManager.isSaving(this)) {
            savePlaylistToFile();
        }

	    if (syncTask != null) {
		    syncTask.cancel(true);
		    syncTask = null;
	    }

        // Unbinding without clearing audioService keeps the last reference for updatePlayerUi in
        // the next onStart. Both flags are reset so that onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        // The cache reference is cleared, so cache actions while stopped go through start intents.
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            audioCacheService = null;
        }

        if (playerReceiver != null) {
            broadcastManager.unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Both views are found again later; with seekBar null, progressUpdater stops rescheduling
        // itself.
        trackTitleView = null;
        seekBar = null;

        // Collapses the refresh action and clears any deferred request, since the menu may be
        // rebuilt before the next expansion.
        hideRefreshAction();
    }
    
    /**
     * AppCompatActivity
     */
    @Override
    public void onDestroy()
    {
        // The running track info fetch is cancelled and the pending item dropped before the
        // activity goes away.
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
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    /**
     * AppCompatActivity
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // Only an unfinished fetch stores the item, and onCreate reads it back to tell that track
        // info was pending.
        if (pendingTrack != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read from the live dialog only while it is showing; otherwise no
        // value is stored and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        // The menu flags are stored so that onCreate can restore the refresh action state without
        // asking the manager again.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }
    /**
     * AppCompatActivity
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Starts the PlaylistManager to expand the playlist from resources.
     */
    private void startPlaylistExpand()
    {
        // Sends the EXPAND action to the playlist manager with the ids of the four resource arrays
        // and the JSON file name. Before that, it installs as the manager's current playlist a
        // playlist that carries this activity's id, modes and creator, built without any addTracks
        // call.
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.action.EXPAND", null,
                getApplicationContext(),
                Audioplayer_1592590857_c5aab44c6c_PlaylistManager.class);
        // Set currently active playlist:
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_c5aab44c6c/playlist_89";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = resolveShuffleMode();
        expander.repeatMode = resolveRepeatMode();
        expander.creatorId = getClass().getName();
        Audioplayer_1592590857_c5aab44c6c_PlaylistManager.setCurrentPlaylist(expander.build());
        // Fill intent with info needed to expand:
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1592590857_c5aab44c6c_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1592590857_c5aab44c6c_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1592590857_c5aab44c6c_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1592590857_c5aab44c6c_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_c5aab44c6c_playlist.json");
        // With this extra the expanded list is written back to the file, which later LOAD requests
        // from onCreate and onRestart read.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // The refresh action stays in progress until PLAYLIST_EXPANDED arrives or an
        // ERROR_EXPANDING status hides it.
        showRefreshAction();
    }
    /**
     * Sets the playlist on the list adapter and handles pending auto play.
     */
    private void setupAdapter()
    {
        // Runs again each time a new playlist arrives, from onCreate and from
        // PlaylistManagerReceiver.
        if (recyclerView == null) {
            return;
        }

        // The first call creates the adapter. Later calls swap the playlist into the existing
        // adapter, which keeps its views and listeners.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                    this, this, this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1592590857_c5aab44c6c));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scrolls to the row saved by saveListState after every playlist change.
        restoreListIndex();

        // Auto-play needs both a playlist and a bound service, and whichever of setupAdapter and
        // onServiceConnected first sees both performs it. Example: when the manager's playlist
        // broadcast arrives after binding, it is this call that starts track autoPlayIndex.
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-play starts only when the service is stopped, or when it is paused on a
                // different playlist. A paused session of this same list is left alone.
                if ( audioService.isStopped() ||
                        (audioService.isPaused() && ! isSame) ) {
                    playTrack(autoPlayIndex);
                }
                // The index is consumed even when the service was busy, so a later playlist reload
                // does not start it.
                autoPlayIndex = -1;
            }
            else if (autoPlayFirst) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if ( audioService.isStopped() ||
                        (audioService.isPaused() && ! isSame) ) {
                    playTrack(0);
                }
            }
            else {
                return;
            }
            // Clearing the request here makes first-track auto-play happen at most once per
            // launch.
            autoPlayFirst = false;
        }
    }
    /**
     * PlaylistAdapter.ItemClickListener
     */
    @Override
    public final void onItemClick(int index)
    {
        // Negative indexes are ignored, and no analytics event is logged for them.
        if (index < 0) return;

        playTrack(index);

        eventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c5aab44c6c");
    }
    /**
     * @param index
     */
    private void playTrack(int index)
    {
        // Selects the row in this playlist, hands the whole playlist to the service and asks it to
        // play that index from the start. The item is looked up through the adapter; when the
        // adapter returns none or there is no service reference, nothing is sent.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem playItem = null;
        if (adapter != null) {
            playItem = adapter.getItem(index);
        }

        if (playItem != null && audioService != null) {
            // The playlist and start position are set on the service before the play intent, which
            // itself carries only the track index.
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);

            // The action string comes from the service itself. startService delivers the intent
            // even while the service is bound.
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
            startService(intent);

            // Forces updatePlayerUi to reload the title for the new track.
            trackTitleView = null;

            // audioService can be set while unbound, as after onServiceDisconnected or onStop. The
            // same play intent then rebinds, and the connection callback refreshes the controls.
            if (! serviceBound) {
                serviceStarting = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updatePlayerUi();
            }
        }
    }

    /**
     * Opens the PREFS_NAME file shared by every instance, where the repeat and shuffle modes live;
     * the list position and current track go to getPreferences instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service and this playlist, updates the indicator, stores the
     * constant name with a synchronous commit, and shows the message when one is given. Menu
     * choices pass null, so they change the mode silently.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
    {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the mode on this playlist, reshuffling it when SHUFFLE is chosen, and then on the
     * service playlist. The service list is reshuffled only when there is no local playlist or its
     * order differs. Example: when the service already holds a list in the same order as the
     * freshly shuffled local one, it is not shuffled a second time.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
    {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE &&
                    (playlist == null || ! servicePlaylist.hasSameOrder(playlist)) ) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The sources are tried in order: stored preference, this playlist, the service, then OFF.
     * savedRepeatMode returns null only when there is no preferences object; when there is one,
     * its value or OFF decides.
     */
    private Playlist.RepeatMode resolveRepeatMode()
    {
        Playlist.RepeatMode repeatMode = savedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order as resolveRepeatMode: stored preference, playlist, service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode resolveShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = savedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Returns OFF when nothing is stored. A stored name that is not a RepeatMode constant makes
     * valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode savedRepeatMode()
    {
        SharedPreferences prefs = getPrefs();
        return prefs != null?
                Playlist.RepeatMode.valueOf(prefs.getString(PREFS_REPEAT_MODE, Playlist.RepeatMode.OFF.name()))
                : null;
    }

    /**
     * Returns SEQUENTIAL when nothing is stored, with the same valueOf rule as savedRepeatMode.
     */
    private Playlist.ShuffleMode savedShuffleMode()
    {
        SharedPreferences prefs = getPrefs();
        return prefs != null?
                Playlist.ShuffleMode.valueOf(prefs.getString(PREFS_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }
    /**
     * Scrolls the list to the saved position.
     */
    private void restoreListIndex()
    {
		// getPreferences gives a file private to this activity class, unlike the PREFS_NAME file;
		// a missing value scrolls to row 0.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt(PREFS_LIST_INDEX_KEY, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
    }
    /**
     * Saves list position, player state and current track.
     */
	private void saveListState()
    {
		// Nothing is saved while layoutManager is null.
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			// NO_POSITION means no row is fully visible, for example a single row taller than the
			// screen; row 0 is saved instead.
			if (listIndex == RecyclerView.NO_POSITION) {
				listIndex = 0;
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt(PREFS_LIST_INDEX_KEY, listIndex);
					if (playlist != null) {
						// The player state and current index are written only while a playlist
						// exists; the list index is written either way.
						editor.putString(PREFS_PLAYER_STATE_KEY, playlist.playerState.name());
						editor.putInt(PREFS_CURRENT_TRACK_KEY, playlist.getCurrentIndex());
					}
					// commit writes synchronously, so the values are on disk before onPause
					// returns.
					editor.commit();
				}
			}
		}
    }
    /**
     * AppCompatActivity
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Builds the toolbar menu from audio_list_options_menu, then removes the items this screen
        // does not use.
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
        }
        else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept, and its reference stored for showRefreshAction and
        // hideRefreshAction, only when needRefreshAction is set. A deferred start request is
        // carried out now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Hands the inflater and menu to the AndromoActivity overload with a final true flag.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }
    /**
     * AppCompatActivity
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs every time the menu opens, so the checked submenu entries follow the current
        // resolved modes.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                // SEQUENTIAL checks the off entry; any other shuffle mode checks the on entry.
                int idToCheck = resolveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleMenu = submenu.findItem(idToCheck);
                if (shuffleMenu != null) {
                    shuffleMenu.setChecked(true);
                }
            }
        }
        MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (repeat != null) {
            SubMenu submenu = repeat.getSubMenu();
            if (submenu != null) {
                int idToCheck;
                // Values other than ONE_TRACK and ALL_TRACKS check the OFF entry through the
                // shared default.
                switch(resolveRepeatMode()) {
                    case ONE_TRACK:
                        idToCheck = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        idToCheck = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        idToCheck = R.id.repeat_mode_off;
                        break;
                }
                MenuItem repeatModeMenu = submenu.findItem(idToCheck);
                if (repeatModeMenu != null) {
                    repeatModeMenu.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * AndromoActivity
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns true for items handled here and otherwise lets AndromoActivity handle the item.
        boolean handled = false;
        switch (item.getItemId()) {

            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }

            // Saves the scroll state first, then asks the manager to expand the list again, and
            // logs a Refresh event.
            case R.id.refresh: {
                saveListState();
                startPlaylistExpand();
                eventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_c5aab44c6c");
                handled = true;
                break;
            }
            // Repeat choices are handled only when a playlist exists; otherwise the item reaches
            // the superclass.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }

            // Share text is picked in order: the service's now-playing text plus the stream URI
            // when a track is loaded; otherwise the description of this playlist's current item;
            // otherwise a listening-to text built from the app label.
            case R.id.share: {
                String shareText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    // The no_track placeholder is never shared as a title.
                    if (title != null && title.length() > 0 && ! title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }
                    AudioItem current = audioService.getCurrentItem();
                    // Example: now-playing text Morning Show on a stream gives the listening_to
                    // text for it, a space, and then the stream URI.
                    if (current != null && current.isStream()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += current.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Used when the service has no track but this playlist has a current index
                    // other than -1.
                    shareText = describeItem(playlist.getCurrentItem());
                }

                // defaultArtId is passed to AppLabels.getLabel to name the source when nothing
                // else produced text.
                if (shareText.length() == 0) {
                    String sourceName = AppLabels.getLabel(this, defaultArtId);
                    shareText = getString(
                            R.string.listening_to, sourceName);
                }

                // ACTION_SEND with text/plain lets the user pick any app that accepts shared text.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            }

            // Stop is sent even if the service plays another playlist.
            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True only when there is a service reference and it holds the same playlist as this activity.
     * Transport actions, player broadcasts and the play button state all depend on it.
     */
    private boolean hasActivePlaylist()
    {
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }
    /**
     * PlaylistAdapter.ContextMenuListener
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position)
    {
        // Builds the long-press menu for one row. Each entry uses the row position as its item id
        // and the action as its group id, which onContextItemSelected reads back. Invalid
        // positions get no entries.
        if (playlist == null) return;
        if (! playlist.isValidIndex(position)) return;

        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // Group 6, track info, is added whenever the row has an item, with no flag guarding
            // it.
            menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
        }
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // A ringtone needs a phone radio; notification and alarm sounds do not.
        if (ringtoneEnabled && hasPhoneRadio()) {
            menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }
    /**
     * AppCompatActivity
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        // The item id carries the row position; -1 goes to the superclass.
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }

        // The group ids match those assigned in onCreateContextMenu, and cases 11 to 19 handle
        // cache and playback entries. Every case that breaks out of the switch reports the
        // selection as handled.
        switch (menuItem.getGroupId()) {

            case 1: // Ringtone
            case 2: // Notification sound
            case 3: // Alarm sound

                // Picks the enable flag that belongs to the chosen group, so a disabled sound type
                // does nothing.
                boolean saveEnabled = ringtoneEnabled;
                if (menuItem.getGroupId() == 2) {
                    saveEnabled = notificationEnabled;
                }
                else if (menuItem.getGroupId() == 3) {
                    saveEnabled = alarmEnabled;
                }
                if (! saveEnabled) {
                    break;
                }

                // The system write-settings permission is checked before storage permission. When
                // it is missing, the settings screen is offered and onActivityResult resumes this
                // path.
                if (! canWriteSettings()) {
                    requestWriteSettings(menuItem.getGroupId(), position);
                    break;
                }

                // requestSetSound then checks storage permission and finally calls setSound.
                requestSetSound(menuItem.getGroupId(), position);
                break;

            case 4: // Share audio link

                // Sharing from the menu uses describeItem for the row, falling back to the app
                // label when it yields an empty string.
                if (! shareEnabled) {
                    break;
                }

                Intent shareIntent = null;
                if (playlist != null) {

                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        String shareText = describeItem(item);

                        if (shareText.length() == 0) {
                            String sourceName =
                                    AppLabels.getLabel(this, defaultArtId);
                            shareText = getString(
                                    R.string.listening_to, sourceName);
                        }

                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    }
                    else {
                        Toast.makeText(this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;

            // Storing pendingTrack before showDialog(3) lets onPrepareDialog start the fetch for
            // that item.
            case 6: // Track info
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        pendingTrack = item;
                        showDialog(3);
                    }
                }
                break;

            // Builds a PendingIntent that will start AudioService with the play action, track
            // index, playlist id, manager prefix and title, plus a nested PendingIntent that
            // reloads the playlist file. The cache service receives it together with the download
            // request. Only downloadable, non-live items qualify.
            case 11: // Play (from cache)
            {
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null && item.isDownloadable() && ! item.type.isLive()) {
                        // Each PendingIntent takes its own code from RequestCodes.next, so the
                        // play and load intents stay distinct PendingIntents.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = item.title;
                        Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1592590857_c5aab44c6c_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1592590857_c5aab44c6c_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1592590857_c5aab44c6c_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(
                                this, requestCode, playIntent, 0);
                        if (pendingIntent != null) {
                            // A bound cache service gets the request directly; otherwise a
                            // DOWNLOAD start intent carries the URI, AUTOPLAY true and the play
                            // PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(item.uri, false, true, pendingIntent);
                            }
                            else {
                                Intent serviceIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
                                serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT",
                                        pendingIntent);
                                startService(serviceIntent);
                            }

                            eventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c5aab44c6c");

                        }
                        else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }

                break;
            }

            // A plain download without auto-play, sent directly when bound or by start intent
            // otherwise.
            case 12: // Download
            {
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null && item.isDownloadable() && ! item.type.isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item.uri);
                        }
                        else {
                            Intent serviceIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
                            serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            }

            // Cancelling needs the bound cache service; without it the selection does nothing.
            case 13: // Cancel download
            {
                if (playlist != null && audioCacheService != null) {
                    AudioItem cancelItem = playlist.getItem(position);
                    if (cancelItem != null)
                        audioCacheService.cancelDownload(cancelItem.uri);
                }
                break;
            }

            // Entries 14 and 15 both play the row and log a Play event.
            case 14:
            {
                playTrack(position);
                eventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c5aab44c6c");
                break;
            }

            case 15:
            {
                playTrack(position);
                eventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c5aab44c6c");
                break;
            }

            case 16: // Pause
            {
                if (audioService != null && playlist != null) {
                    // Pause, stop and seek act only when the service plays this playlist and the
                    // index is its current one.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }

            case 17: // Stop
            {
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        Intent intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }

            // Resets a row to its start. For the track the service is playing, the service seeks
            // to 0 and the cached progress is zeroed. For any other row only the cached progress
            // is zeroed, which needs the cache service. The list is redrawn whenever something
            // changed.
            case 18: // Seek to 0
            {
                if (audioService != null && playlist != null) {
                    boolean redraw = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        redraw = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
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
            }

            // Deletes the cached copy, directly when bound or through a DELETE start intent.
            case 19: // Delete from cache
            {
                if (playlist != null) {
                    AudioItem delItem = playlist.getItem(position);
                    if (delItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(delItem.uri);
                        }
                        else {
                            Intent serviceIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", delItem.uri);
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            }

            default:
                return super.onContextItemSelected(menuItem);
        }
        // Every handled group reports the selection as consumed, including those that took no
        // action.
        return true;
    }
    /**
     *
     * @param ringtoneType  menu group id
     * @param itemIndex     list view menu id
     */
    private void requestSetSound(final int ringtoneType, int itemIndex)
    {
        // The menu group number doubles as the permission request code (1 ringtone, 2
        // notification, 3 alarm), so onRequestPermissionsResult knows which sound type was asked
        // for. The row waits in pendingItemIndex for that callback.
        pendingRingtoneType = ringtoneType;
        pendingItemIndex = itemIndex;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // When the user has declined before, an explanation dialog comes first, and the
            // permission request follows only after OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which) {
                                    // OK requests the permission, with the pending type as request
                                    // code.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // After the user sees the explanation, request the permission.
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_c5aab44c6c.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        break;
                                    // Cancel, or any other button, abandons the request and clears
                                    // the pending values.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Cancelling the dialog clears the pending values just like the
                                // Cancel button.
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                            }
                        });
            }
            else {
                // No explanation needed, request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }
        }
        else { // permission is already granted

            // With the permission already granted, the group number maps directly to a
            // RingtoneManager type; values other than 1 to 3 do nothing.
            switch (ringtoneType) {
                case 1:
                    setSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setSound(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }

            // Cleared here because no permission callback will follow.
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Both buttons share one click listener, which must switch on the button id; the cancel
     * listener covers dismissal without a button.
     */
    private void showConfirmDialog(
            String message,
            DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * For {@link #setSound(int, int)} permission from user...
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request codes 1 to 3 come from requestSetSound. An empty grantResults array means the
        // prompt was dismissed, and nothing is set; other codes go to the superclass.
        switch (requestCode) {

            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending values are cleared after every result, granted or not.
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }
    
    /**
     * Stores the pending type and row, then asks for confirmation before opening the system screen
     * where the user can allow this app to change settings. Request code 50 brings the user back
     * through onActivityResult.
     */
    private void requestWriteSettings(final int ringtoneType, int itemIndex)
    {
        pendingRingtoneType = ringtoneType;
        pendingItemIndex = itemIndex;

        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI opens the settings page for this app directly.
                                intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                                Audioplayer_1592590857_c5aab44c6c.this.startActivityForResult(intent, 50);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                    }
                });
    }

    /**
     * Below Android 6.0 this permission is granted at install time, so the check always passes
     * there.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //noinspection NewApi
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Receives the fetched result and clears the task and pending item at once. Then, on the UI
     * thread, it closes the progress dialog, stores the info, resets the scroll to the top and
     * shows dialog 2.
     */
    private void onTrackInfoLoaded(final AudioItem item, final LoadResult result) {

        metadataTask = null;
        pendingTrack = null;

        if (uiHandler != null) {
            // Posting keeps the dialog work on the main thread whatever thread delivered the
            // result.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    setTrackInfo(item, result);

                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    private void setTrackInfo(AudioItem item, LoadResult result) {
        // A null result, or the shared empty result, gives just the item title and hides the
        // stream section.
        if (result != null && result != LoadResult.empty()) {
            String newline = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                // Example: title "Radio" and song title "Live" give "Radio", two line breaks,
                // then "Live".
                trackInfoTitle = item.title + newline + newline + result.getSongTitle();
            }
            else {
                trackInfoTitle = item.title;
            }

            // Builds five lines from string resources: online or offline by whether status is
            // nonzero, current and unique listeners, peak listeners, maximum listeners, and
            // bitrate.
            trackInfoShoutcast =
                    getString(result.status != 0 ?
                            R.string.metadata_status_online :
                            R.string.metadata_status_offline)
                    + newline +
                    getString(
                            R.string.metadata_current_listeners,
                            result.currentListeners,
                            result.uniqueListeners)
                    + newline +
                    getString(
                            R.string.metadata_peak_listeners,
                            result.peakListeners)
                    + newline +
                    getString(
                            R.string.metadata_max_listeners,
                            result.maxListeners)
                    + newline +
                    getString(
                            R.string.metadata_bitrate,
                            result.bitrate)
            ;
        }
        else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }

        // Artist, album and year are always blanked, so onPrepareDialog hides those sections; the
        // description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * True for a non-null source that differs from lastBadHtml; a null lastBadHtml counts as
     * different from any source.
     */
    private boolean isNewHtml(String source) {
        return source != null && !source.equals(lastBadHtml);
    }

    /**
     * AndromoActivity
     */
	@Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id)
    {
        // Creates managed dialogs: 2 shows track info and 3 is the indeterminate progress shown
        // while it loads. The activity creates each once and calls onPrepareDialog before every
        // showing; removeDialog forces a fresh creation.
        Dialog newDialog;
        switch (id) {
            case 2:
                // Inflated without a parent because the AlertDialog hosts it.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                newDialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing with OK clears the flag, so onPrepareDialog and
                                // onSaveInstanceState treat the dialog as closed.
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
            case 3:
                // The progress dialog can be cancelled with back, which stops the fetch.
                ProgressDialog progressDialog = new ProgressDialog(this);
                newDialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // With no task running, cancelling only dismisses the dialog and leaves
                        // pendingTrack as it is.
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
                newDialog = super.onCreateDialog(id);
                break;
        }
        return newDialog;
    }

    /**
     * AndromoActivity
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onPrepareDialog(int id, Dialog dialog)
    {
		// For dialog 2, copies the stored fields into the view, hiding the heading, divider line
		// and text of every empty section. For dialog 3, starts the fetch for pendingTrack.
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Once the dialog has been closed, the stored text is not reapplied.
			if (! showingTrackInfo || trackInfoView == null) {
				return;
			}

            TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
                // An empty title shows the track_has_no_title text instead.
                if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                    textView.setText(getString(R.string.track_has_no_title));
                }
                else {
                    textView.setText(trackInfoTitle);
                }
            }

            // The artist, album, year, stream and description sections all follow this pattern:
            // shown with their text when it is non-empty, otherwise all three views GONE.
            View heading = trackInfoView.findViewById(R.id.artist_heading);
            View line = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {

                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);

                    // The scroll is posted so it runs after layout, when the content height is
                    // known.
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
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {

            // Picks a loader by item type. A live stream uses StreamInfoTask2 unless isNewHtml
            // rejects its URI; an asset uses AssetInfoTask with a descriptor from the APK assets;
            // anything else uses StreamInfoTask. Each path ends in onTrackInfoLoaded.
            final AudioItem item = pendingTrack;
            if (item != null) {

                if (item.type.isLive()) {

                    if (isNewHtml(item.uri)) {

                        pendingTrack = item;

                        StreamInfoTask2.ResultListener taskCallbacks = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult result) {
                                onTrackInfoLoaded(item, result);
                            }
                        };
                        StreamInfoTask2 liveTask = new StreamInfoTask2(taskCallbacks);
                        metadataTask = liveTask;
                        liveTask.execute(new String[]{item.uri});
                        return;
                    }
                    // A live item whose URI is null or equals lastBadHtml is shown at once with an
                    // empty result.
                    onTrackInfoLoaded(item, LoadResult.empty());
                    return;
                }

                pendingTrack = item;

                StreamInfoTask2.ResultListener taskCallbacks = new StreamInfoTask2.ResultListener() {
                    @Override
                    public void onResult(LoadResult result) {
                        onTrackInfoLoaded(item, result);
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetLoadTask = new AssetInfoTask(taskCallbacks);
                    metadataTask = assetLoadTask;
                    try {
                        String path = item.uri;
                        // Example: folder music and URI a.mp3 give the asset path music/a.mp3; a
                        // null or empty folder leaves the URI unchanged.
                        String folder = playlist != null ? playlist.folder : null;
                        if (folder != null && ! "".equals(folder)) {
                            path = folder + "/" + path;
                        }
                        // openFd throws an IOException when the asset is missing or stored
                        // compressed, which lands in the catch below.
                        assetLoadTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    }
                    catch (IOException e) {
                        // On failure the dialog still opens, through an empty result posted to the
                        // UI thread, and shows the title and description alone.
                        e.printStackTrace();
                        metadataTask = null;
                        pendingTrack = null;

                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onTrackInfoLoaded(item, LoadResult.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                // Other items are fetched from their URI by StreamInfoTask.
                StreamInfoTask downloadTask = new StreamInfoTask(taskCallbacks);
                metadataTask = downloadTask;
                downloadTask.execute(new String[]{item.uri});
                return;
            }
            // Without a pending item there is nothing to fetch, so the progress dialog is removed
            // through a post to the UI handler.
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }
    /**
     * AndromoActivity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 50 returns from the write-settings screen. If the permission is now granted, the
        // saved request restarts at requestSetSound, which still checks storage permission;
        // otherwise the request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                    requestSetSound(pendingRingtoneType, pendingItemIndex);
                }
            }
            else {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when there is no TelephonyManager, and false only for PHONE_TYPE_NONE.
     */
    private boolean hasPhoneRadio()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    /**
     *
     * @param itemIndex
     * @param ringtoneType      RingtoneManager constants: RingtoneManager.TYPE_RINGTONE, etc
     *
     * @see RingtoneManager#TYPE_ALARM
     * @see RingtoneManager#TYPE_RINGTONE
     * @see RingtoneManager#TYPE_NOTIFICATION
     */
    private void setSound(int itemIndex, int ringtoneType)
    {
        // Checks in order: external storage mounted, a playlist, a valid row, a non-live item and,
        // for ringtones, a phone radio; each failure shows a toast. When all pass,
        // SetRingtoneService receives the item, the playlist folder and the RingtoneManager type.
        if (! isStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();

        }
        else {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(itemIndex)) {
                    item = playlist.getItem(itemIndex);
                }
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (! hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Service copies the file and sets the sound
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their label strings. Any other value throws
     * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getTypeLabel(int ringtoneType)
    {
        String typeText;
        switch (ringtoneType) {

            case RingtoneManager.TYPE_RINGTONE: {
                typeText = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeText = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeText = getString(R.string.alarm_sound);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeText;
    }

    private static boolean isStorageMounted() {
        // Only MEDIA_MOUNTED counts; read-only or removed storage fails.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds share text from the title plus whichever of album, artist and year exist, appends the
     * URI for streams, uses the bare URI when there is no title, and wraps the result in the
     * listening_to string. Example: title Song, album A, no artist and year 1999 give Song (A,
     * 1999).
     */
    private String describeItem(AudioItem item)
    {
        String shareText = "";
        if (item != null) {
            String name = item.title;
            if (name != null && name.length() > 0) {

                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Parentheses appear only when at least one extra field exists, and the fields
                // keep the order album, artist, year with comma separators.
                if (hasAlbum || hasArtist || hasYear) {
                    name += " (";
                    if (hasAlbum) {
                        name += album;
                        if (hasArtist) {
                            name += ", " + artist;
                        }
                        if (hasYear) {
                            name += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        name += artist;
                        if (hasYear) {
                            name += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        name += year;
                    }
                    name += ")";
                }
                shareText = name;

                // Example: a stream titled Live with URI u gives Live u before wrapping.
                if (item.isStream()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += item.uri;
                }
            }
            else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    shareText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, shareText);
    }
    /**
     * View.OnClickListener
     */
    @Override
    public void onClick(View view) {
        
        // Dispatches by view id either to service intents or to changes of the local playlist.
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands this playlist to the service and plays its current index, or
                    // index 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int trackIndex = playlist != null?
                            playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    eventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c5aab44c6c");

                }
            }
            else if (id == R.id.pause) {
                // Pause goes to the service regardless of which playlist it holds.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev) {
                // Previous and next go to the service only while it plays this playlist. Otherwise
                // they just move this playlist's selection and redraw the rows, without starting
                // playback.
                if (hasActivePlaylist()) {
                    Intent prevIntent = new Intent(
                            audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(prevIntent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (hasActivePlaylist()) {
                    Intent nextIntent = new Intent(
                            audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null) {
                    // MANUAL tells the playlist that the step comes from the user.
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE and shows a toast with the new state.
                Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else { // SHUFFLE
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                switch(repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Expands the refresh item's action view when the menu already exists. Otherwise the request
     * is remembered, and onCreateOptionsMenu carries it out.
     */
    private void showRefreshAction()
    {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also cancels a remembered request, so a menu built later does not start the progress.
     */
    private void hideRefreshAction()
    {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Refreshes the seek bar, times, title and buttons from the service. While the service plays
     * this playlist the controls follow it; otherwise they are disabled and reset to zero with the
     * no_track title. Returns early when the layout has no seek bar.
     */
    private void updatePlayerUi()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if (audioService != null && hasActivePlaylist()) {

            seekBar.setEnabled(true);

            if (audioService.hasTrack()) {

                // The bar's maximum is the duration, so its progress uses the same units as
                // getPosition.
                int duration = audioService.getDuration();
                seekBar.setMax(duration);

                // The title is reloaded from the service only when the view was reset, nothing has
                // been shown yet, or the placeholder is shown, so an error text set by a broadcast
                // stays.
                if (trackTitleView == null || statusText == null
                        || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                // A position of -1 shows 0:00.
                int pos = audioService.getPosition();
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                duration = audioService.getDuration();
                if (duration != -1) {
                    setTotalTime(TimeFormatter.format(duration));
                }
                else {
                    setTotalTime("0:00");
                }
                // The first progress tick is scheduled one second later, and progressUpdater keeps
                // rescheduling itself while playing.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }

            }
            else {
                seekBar.setProgress(0);
            }
            // The listener is set again on every refresh. Only user drags seek, and only while the
            // service still plays this playlist; the time label follows user drags even when they
            // do not seek.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // set the media player play position
                    // when the user drags the slider
                    if (fromUser && audioService != null) {
                        if (hasActivePlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                    }
                }
            });

            setPlayButtonState(audioService.isPlaying());
        }
        else {
		    // No service or the service plays another playlist
            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            setPlayButtonState(false);

		    setCurrentTime("0:00");
		    setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            // Blinking is stopped so an idle player does not flash the time.
            stopTimeBlink();

            // The rows are redrawn so they no longer show this playlist as playing.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Receives state broadcasts from the AudioService.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Every player broadcast is ignored unless the service holds this activity's playlist, so
         * playback of another list does not change these controls.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (! hasActivePlaylist()) {
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // The STATE extra must be a PlaybackState constant name; valueOf throws for a
                // missing or unknown one.
                AudioService.PlaybackState playerState = AudioService.PlaybackState.valueOf(stateStr);

                switch (playerState) {

                    // Preparing shows the pause button, the new title and 0:00 before any position
                    // arrives.
                    case Preparing:

                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayButtonState(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    // Stopped shows the play button and a zeroed bar, and clears the title unless
                    // it already shows the no_track placeholder.
                    case Stopped:

                        resetSeekBar();
                        setPlayButtonState(false);
                        stopTimeBlink();
                        if (statusText != null && ! statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    // Playing runs a full refresh, which also schedules progressUpdater.
                    case Playing:

                        updatePlayerUi();
                        setPlayButtonState(true);
                        stopTimeBlink();
                        break;

                    // Paused shows the play button and starts the blinking time.
                    case Paused:

                        setPlayButtonState(false);
                        startTimeBlink();
                        break;

                    default:
                        break;
                }
                // The rows are redrawn after every state change so they follow the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {

				// Position updates are applied only while a seek bar is attached.
				if (seekBar != null) {
					int pos = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.format(pos));
				}
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                // An empty text shows no_track; while the service is stopped, a real title is
                // blanked instead. Example: the text Song arrives while stopped and statusText is
                // Song, so the title becomes empty.
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null
                            && ! statusText.equals(getString(R.string.no_track)) ) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {

                // A missing message leaves the title unchanged.
                String errorText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (! "com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Handles the manager's answers. A loaded or expanded playlist replaces this one and is
         * pushed to the service and the list, a failed load starts expansion, and an expansion
         * error hides the refresh progress.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Computed before playlist is replaced: true when the service has no playlist or
                // holds one matching the old playlist; it decides whether the service is handed
                // the new list again below.
                boolean isActive = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));

                // The modes are resolved before the swap, so the new list gets the stored or
                // current choices rather than those it arrived with.
                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                Playlist.ShuffleMode shuffleMode = resolveShuffleMode();

                Playlist loaded = Audioplayer_1592590857_c5aab44c6c_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {

                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // syncServicePlaylist carries the service's current track over to the new
                    // list; setupAdapter then shows the list and may auto-play.
                    syncServicePlaylist(playlist);
                    setupAdapter();

                    updateShuffleIndicator(resolveShuffleMode());
                    updateRepeatIndicator(resolveRepeatMode());

                    // The loaded list, now carrying the current modes, is written back to the
                    // file.
                    savePlaylistToFile();

                    if (isActive) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updatePlayerUi();
                    // A session paused on this playlist resumes blinking after the refresh.
                    if (audioService != null && hasActivePlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }

            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // No usable file, so the list is rebuilt from resources; the result comes back as
                // PLAYLIST_EXPANDED.
                startPlaylistExpand();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Handled like PLAYLIST_LOADED except that the file is not written here, and the
                // refresh progress is hidden afterwards.
                boolean isActive = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                Playlist.ShuffleMode shuffleMode = resolveShuffleMode();

                Playlist expanded = Audioplayer_1592590857_c5aab44c6c_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {

                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    setupAdapter();
                    updateShuffleIndicator(resolveShuffleMode());
                    updateRepeatIndicator(resolveRepeatMode());

                    if (isActive) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                hideRefreshAction();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

                // Saved
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.broadcast.ERROR".equals(action)) {

                // The status extra must be a PlaylistStatus constant name for valueOf; only
                // ERROR_EXPANDING changes the screen, by hiding the progress.
                String statusStr = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {

                        case ERROR_SAVING:
                            return;
                        case ERROR_LOADING:
                            return;
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }

            }
        }
    }

    /**
     * Takes the AudioService instance from its binder, refreshes the controls, reconciles this
     * playlist with the service's, and performs any pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            ServiceBinder serviceBinder = (ServiceBinder) binder;
            // The binder must be a ServiceBinder whose serviceRef holds the service; the cast
            // fails for any other binder.
            audioService = (AudioService) serviceBinder.serviceRef.get();
            serviceBound = true;

            updatePlayerUi();

            // A session already paused on this playlist restarts the blinking time.
            if (audioService != null && hasActivePlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty service receives this playlist. If the service already holds the same
                // playlist, this activity adopts the service's instance, so both share the current
                // index and state.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                }
                else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // Auto-play is allowed only when the service is stopped, or paused on another
                // playlist, so an ongoing session of this list is not interrupted.
                boolean canAutoPlay = audioService.isStopped() ||
                        (audioService.isPaused() && ! playlist.isSamePlaylist(audioService.getPlaylist()));
                // Either auto-play request is consumed here, even when canAutoPlay is false.
                if (autoPlayIndex >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                }
                else if (autoPlayFirst) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayFirst = false;
                }

            }

            // The indicators are updated after the reconciliation so they show the resolved modes.
            updateShuffleIndicator(resolveShuffleMode());
            updateRepeatIndicator(resolveRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Only the flag is cleared; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    /**
     * Stores the AudioCacheService instance and hands it the two data file names it works with.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            // Same ServiceBinder contract as the audio service connection.
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) serviceBinder.serviceRef.get();
            cacheBound = true;

            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_c5aab44c6c_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // cacheBound is cleared so onStop does not unbind again.
            cacheBound = false;
            trackInfoLoader = null;
        }
    };

    /**
     * Asks the manager to load the JSON playlist file, passing the allowed age in milliseconds.
     * onCreate passes one day, or 0 while track info is shown or loading; onRestart passes one
     * day.
     */
    private void loadPlaylistFromFile(long maxAgeInMilliseconds)
    {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.action.LOAD", null,
                this,
                Audioplayer_1592590857_c5aab44c6c_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_c5aab44c6c_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
        startService(intent);
    }

    /**
     * Installs this playlist as the manager's current playlist and asks the manager to save it to
     * the JSON file.
     */
    private void savePlaylistToFile()
    {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.action.SAVE", null,
                this,
                Audioplayer_1592590857_c5aab44c6c_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_c5aab44c6c_playlist.json");
        Audioplayer_1592590857_c5aab44c6c_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Copies the service position to the seek bar and current time each second. It stops when
     * there is no service reference, when the bar has been cleared, or when the service is no
     * longer playing.
     */
    private Runnable progressUpdater = new Runnable() {
        
        @Override
        public void run()
        {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int pos = audioService.getPosition();
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                }
                else {
                    seekBar.setProgress(pos);
                    setCurrentTime("0:00");
                }
                // Runs again in one second if playing
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * The pause button shows only while this activity's playlist is playing; in every other case,
     * including playback of another list, the play button shows.
     */
    private void setPlayButtonState(boolean isPlaying)
    {
        boolean isActive = isPlaying && hasActivePlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isActive) {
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
            if (isActive) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shuffle on uses primaryColor. Off and any other mode reset the icon and use secondaryColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
    {
        final ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon. OFF and ALL_TRACKS share the repeat icon and
     * differ by tint: secondary for off, primary for all.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
    {
        final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Null or empty messages are ignored. One toast is created on first use and then only has its
     * text replaced, so a quick series of mode changes replaces the visible text instead of
     * queueing separate toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this,
                        "",
                        Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Looks up the total-time view on first use and ignores the call if the layout lacks it.
     */
    private void setTotalTime(String timeText) {

        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeText);
        }
    }

    /**
     * Sets the current play time text.
     *
     * @param timeText The current play time text
     */
    private void setCurrentTime(String timeText) {

        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Sets the track title text.
     *
     * @param statusText The audio status text
     */
    private void setTrackTitle(String statusText) {
        
        // The text is stored before the view check, so it is saved and reused even when no title
        // view exists.
        this.statusText = statusText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }
    
    private void stopTimeBlink()
    {
        // Blinking stops once the current-time view exists, and the view is left visible.
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Started by the Paused broadcast, by a connection to a paused session and by a playlist load
     * while paused.
     */
    private void startTimeBlink()
    {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Finds the seek bar if needed, sets it to zero and shows 0:00.
     */
    private void resetSeekBar()
    {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Asks the cache service for the full path of a cache file name and checks that the file
     * exists on disk. Returns false without the cache service or with an empty name.
     */
    private boolean isCachedFileExisting(String path)
    {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * Hands the service's current track position over to the given playlist
     * and sets it as the service playlist.
     */
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Makes newPlaylist the service playlist, first carrying over the service's current track
        // and playback state. Nothing happens unless there is a service reference and newPlaylist
        // is non-null.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // When the service still holds the same object as this activity's playlist field,
                // which callers have already set to newPlaylist, no index is transferred.
                // Otherwise the service list must be the same playlist, or the method returns
                // without handing newPlaylist over.
                if (! servicePlaylist.isSameInstance(playlist)) {
                    if (! servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Example: the service list's index is -1, or names an item other than X, the
                    // one being played; if X sits at 2 in the new list, 2 becomes current,
                    // searched first as an item and then by URI. When the index does name X, that
                    // same index is applied to the new list.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || ! AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index not found in the new list leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's playback state.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

	/**
	 * Background task that reconciles cache entries with this playlist and with what the service
	 * is playing, reading the activity's fields through its activity reference, which must be set
	 * before execute. It returns true when any entry changed, so that the list is redrawn.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

		Audioplayer_1592590857_c5aab44c6c activity;

		@Override
		protected Boolean doInBackground(Void... voids) {

			Playlist currentPlaylist = activity.playlist;
			boolean result = false;
			// Nothing is done without both a playlist and a cache service.
			if (currentPlaylist != null && activity.audioCacheService != null) {
				boolean removeUnused = CacheSettings.isEnabled();
				boolean queueDownloads = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					// current is the service's item only when the service plays this playlist;
					// otherwise it is an empty item.
					boolean active = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					AudioItem current;
					if (active) {
						current = activity.audioService.getCurrentItem();
					}
					else {
						current = AudioItem.empty();
					}
					int size = activity.playlist.size();
					for (int i = 0; i < size && ! isCancelled(); i++) {
						AudioItem playerItem = activity.playlist.getItem(i);
						if (playerItem != null) {
							String uri = playerItem.uri;
							boolean match = playerItem.isSameTrack(current);
							if (activity.audioCacheService.isCached(uri)) {
								CacheItem item = activity.audioCacheService.getItem(uri);
								// A partial entry keeps its flag only when unused-file removal is
								// enabled and its file exists; otherwise the flag is cleared.
								if (item.partial) {
									if (! (removeUnused && activity.isCachedFileExisting(item.fileName))) {
										activity.audioCacheService.setFlag(uri, false);
										result = true;
									}
								}
								else if (item.state == CacheItem.CacheState.DOWNLOADED) {
									// A finished download is flagged when removal is enabled and
									// its file exists; otherwise its state is reset to NONE.
									if (removeUnused && activity.isCachedFileExisting(item.fileName)) {
										activity.audioCacheService.setFlag(uri, true);
									}
									else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}
									result = true;
								}

								CacheItem.CacheState state = item.state;
								// A queued entry is downloaded only when auto-download is on and
								// the item is downloadable and not live.
								if (queueDownloads && state == CacheItem.CacheState.QUEUED) {
									if (playerItem.isDownloadable() && ! playerItem.type.isLive()) {
										activity.audioCacheService.download(playerItem.uri);
									}
								}
								else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
										&& (! active || ! match)) {
									// An entry marked playing or streaming that is not the
									// service's current track is marked STOPPED.
									activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									result = true;
								}
							}

							// Match service & cache: PLAYING, STREAMING, PAUSED
							if (active && match) {
								// The current track's entry mirrors the service: STREAMING or
								// PLAYING while playing, PAUSED while paused, and unchanged
								// otherwise.
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
									}
									else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
									}
								}
								else {
									if (! activity.audioService.isPaused()) {
										continue;
									}
									activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
								}
								result = true;
							}
						}
					}
				}
				else {
					// Without the audio service only the partial and downloaded rules apply;
					// entries in other states are skipped.
					int size = activity.playlist.size();
					for (int i = 0; i < size && ! isCancelled(); i++) {
						AudioItem playerItem = activity.playlist.getItem(i);
						if (playerItem != null) {
							String uri = playerItem.uri;
							if (activity.audioCacheService.isCached(uri)) {
								CacheItem item = activity.audioCacheService.getItem(uri);
								if (item.partial) {
									if (removeUnused && activity.isCachedFileExisting(item.fileName)) {
										continue;
									}
									activity.audioCacheService.setFlag(uri, false);
								}
								else {
									if (item.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (removeUnused && activity.isCachedFileExisting(item.fileName)) {
										activity.audioCacheService.setFlag(uri, true);
									}
									else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}
								}
								result = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean changed) {
			// The rows are redrawn only if something changed and the task was not cancelled.
			if (! isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
