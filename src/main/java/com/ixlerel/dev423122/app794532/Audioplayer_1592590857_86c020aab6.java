/*
 * Runs an audio player screen. It shows a playlist in a RecyclerView, binds to AudioService for
 * playback and to AudioCacheService for download state, and listens for local broadcasts from both
 * services and from the playlist manager. Playback commands go to the bound service as intents
 * started with startService. State comes back through the receivers, which call refreshPlayerUi,
 * setTrackTitle and the button helpers. The playlist is built straight from resource arrays or,
 * when expandable, through the manager's load, expand and save actions, whose results arrive as
 * broadcasts. Binding and receiver registration happen in onStart and are undone in onStop.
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
 * An activity to play audio streams and/or files.
 *
 * @see {@link AudioService}
 */
public class Audioplayer_1592590857_86c020aab6 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean initialFlag = true;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    /**
     * One checker is shared by every instance of this activity, because the field is static.
     * isParentReachable queries it with the "material" key, and getParentClassNamesArray supplies
     * the candidate class names from a string-array resource.
     */
    private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Label id passed to AppLabels.getLabel when the share text falls back to the app label, both
     * from the options menu and from the row context menu; -1 is its initial value.
     */
    int sourceId = -1;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_86c020aab6_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The sound kind (1 ringtone, 2 notification, 3 alarm) and the playlist index of a set-sound
     * request that waits on a dialog, a permission request or the system write-settings screen. -1
     * in either field means nothing is parked. The dialog listeners, onRequestPermissionsResult
     * and onActivityResult reset both fields to -1 once the request is carried out or refused.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;

    /**
     * Default type of player used if nothing is specified.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A handle to a {@link AudioService} service instance.
     */
    private AudioService audioService;
    /**
     * A handle to a {@link AudioCacheService} service instance.
     */
    private AudioCacheService audioCacheService;
    /**
     * When <code>true</code>, {@link #audioService} is bound.
     */
    private boolean serviceBound = false;
    /**
     * When <code>true</code> and {@link #serviceBound} is <code>false</code>, {@link #audioService} is currently
     * in the process of being started.
     */
    private boolean serviceStarting = false;
    /**
     * When <code>true</code>, {@link #audioCacheService} is bound.
     */
    private boolean cacheBound;
    /**
     * The {@link LocalBroadcastManager} to use when sending local broadcasts.
     */
    private LocalBroadcastManager broadcastManager;

    private TrackInfoTask trackInfoLoader;

    /**
     * These initial values last only until applyTheme runs at the end of onCreate, and again from
     * onToolbarSwatchReady. primaryColor tints play, pause, prev, next, the title and the times,
     * and marks shuffle or repeat as on. secondaryColor tints shuffle and repeat while they are
     * off.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * Feature switches for the row context menu and the options menu. With the values set here,
     * onCreateContextMenu adds only the track-info entry, and onCreateOptionsMenu removes the
     * share item. The context-menu handlers check each switch again before acting, so an entry
     * coming from another menu is ignored while its switch is off.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    private boolean shareMenuEnabled = false;

    /**
     * Task that syncs the cache state of the playlist items.
     */

    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1592590857_86c020aab6 activity;
        @Override
        protected void onCancelled() {
        }
        /**
         * Runs on the UI thread with the Boolean returned by doInBackground. A false result leaves
         * the list as it is; true rebinds every row so the rows show the cache states that
         * doInBackground changed. AsyncTask calls onCancelled instead of this method once the task
         * has been cancelled, and the isCancelled check guards the same case.
         */
        @Override
        protected void onPostExecute(Object data) {
            final Boolean needsRefresh = (Boolean) data;
            if (!isCancelled() && needsRefresh) {
                if (activity.recyclerView != null) {
                    final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        /**
         * Works through the playlist on a background thread. Each item's cache entry is checked
         * against the file system and against the audio service, and the method returns true when
         * any entry changed so the list gets redrawn. Nothing happens unless both a playlist and a
         * bound cache service exist. With an audio service present, the current track is also
         * marked as streaming, playing or paused. Without one, only the file checks run.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            boolean needsRefresh = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                final boolean keepCached = CacheSettings.isEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // The service's current item only counts when the service plays this same
                    // list. Otherwise AudioItem.empty() is compared instead, and sameList being
                    // false already keeps the current-track branch further down from running.
                    final boolean sameList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem item;
                    if (sameList) {
                        item = activity.audioService.getCurrentItem();
                    }
                    else {
                        item = AudioItem.empty();
                    }
                    final int count = activity.playlist.size();
                    for (int index = 0; index < count; index++) {
                        // The loop checks for cancellation on each item, so cancel(true) from
                        // onStop ends it early. The partial result is still returned, but
                        // onPostExecute does not run for a cancelled task.
                        if (isCancelled()) {
                            break;
                        }
                        final AudioItem audioItem = activity.playlist.getItem(index);
                        if (audioItem == null) {
                            continue;
                        }
                        final String uri = audioItem.uri;
                        final boolean sameItem = audioItem.isSameTrack(item);
                        if (activity.audioCacheService.isInMap(uri)) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            // A partial entry keeps its flag only while caching is enabled and its
                            // named file still exists; otherwise the flag is cleared and the row
                            // redrawn. Example: with CacheSettings disabled, valid is false at
                            // once, and setFlag(uri, false) runs even if the file is on disk.
                            if (cacheItem.partial) {
                                final boolean valid = keepCached && activity.audioCacheService != null
                                        && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                        && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                if (!valid) {
                                    activity.audioCacheService.setFlag(uri, false);
                                    needsRefresh = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                final boolean valid = keepCached && activity.audioCacheService != null
                                        && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                        && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                if (valid) {
                                    activity.audioCacheService.setFlag(uri, true);
                                }
                                else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                needsRefresh = true;
                            }
                            final CacheItem.CacheState state = cacheItem.state;
                            // Queued entries start downloading here only when auto download is
                            // enabled. Items that are not downloadable, or whose type is live, are
                            // never started.
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
                                    activity.audioCacheService.download(audioItem.uri);
                                }
                            }
                            else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                if (!sameList || !sameItem) {
                                    // This item is no longer playing here, so force its state back to stopped.
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    needsRefresh = true;
                                }
                            }
                        }
                        // The row for the service's current track takes the live state: STREAMING
                        // or PLAYING while the service plays, PAUSED while it is paused. A stopped
                        // service leaves this row's state as the earlier checks set it.
                        if (sameList && sameItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                }
                                else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                }
                                needsRefresh = true;
                            }
                            else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                needsRefresh = true;
                            }
                        }
                    }
                }
                else {
                    // Without a bound audio service only the partial and downloaded file checks
                    // run. Playback states and queued downloads are left untouched.
                    final int count = activity.playlist.size();
                    for (int index = 0; index < count; index++) {
                        if (isCancelled()) {
                            break;
                        }
                        final AudioItem audioItem = activity.playlist.getItem(index);
                        if (audioItem == null) {
                            continue;
                        }
                        final String uri = audioItem.uri;
                        if (activity.audioCacheService.isInMap(uri)) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            if (cacheItem.partial) {
                                final boolean valid = keepCached && activity.audioCacheService != null
                                        && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                        && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                if (!valid) {
                                    activity.audioCacheService.setFlag(uri, false);
                                    needsRefresh = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                final boolean valid = keepCached && activity.audioCacheService != null
                                        && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                        && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                if (valid) {
                                    activity.audioCacheService.setFlag(uri, true);
                                }
                                else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                needsRefresh = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                final AudioCacheService service = activity.audioCacheService;
            }
            return needsRefresh;
        }
    }

    /**
     * Cancelled with interruption and cleared in onStop before the cache service is unbound.
     */
    private CacheSyncTask syncTask = null;

    //
    // Track info data
    //

    View trackInfoView;

    /**
     * Scroll offset of the track-info dialog. onSaveInstanceState reads it from the live dialog,
     * onCreate restores it with 0 as the default, and onPrepareDialog applies it after the
     * description is set.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the track-info dialog. showTrackInfo fills them, onSaveInstanceState and
     * onCreate carry them across a restart, and onPrepareDialog hides any section whose text is
     * null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is saved as a parcelable so that onCreate, seeing
     * it, treats a lookup as pending. showTrackInfo, the progress dialog's cancel listener, a
     * failed asset open and onDestroy clear it.
     */
    AudioItem pendingTrack;
    /**
     * The running info lookup, kept so that the progress dialog's cancel listener and onDestroy
     * can cancel it. showTrackInfo clears it when a result arrives.
     */
    TrackInfoTask metadataTask;

    /**
     * isNewStream compares item uris with this value; a live stream whose uri equals it skips the
     * network lookup. It is written to the bundle and read back in onCreate.
     */
    volatile String lastBadHtml;
    /**
     * True from the moment the info dialog is shown until it is closed with OK or cancelled.
     * onPrepareDialog fills nothing while it is false, and onCreate passes a maximum age of 0 to
     * the playlist load when it was true before the restart.
     */
    boolean showingTrackInfo;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;

    /**
     * True when the track resources must be expanded by the playlist manager. Only then does
     * onStop save the list to its file and onRestart reload or re-expand it. It is saved across
     * restarts.
     */
    private boolean playlistExpandable;

    /**
     * Start-up auto play. autoPlayIndex holds the AutoPlayTrack extra on a fresh launch and is -1
     * otherwise. autoPlayFirst is true only on a fresh launch that did not come from the
     * notification. Whichever of setupPlaylistAdapter and onServiceConnected runs with both a
     * playlist and a service present consumes the request, so playback starts at most once.
     */
    private boolean autoPlayFirst;
    private int autoPlayIndex = -1;

    private boolean retainingInstance;
    /**
     * The refresh item from the last onCreateOptionsMenu. It is null before the menu is built or
     * when the item was removed, and startRefreshAnimation then falls back on
     * startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh animation that was requested before the menu existed, so
     * onCreateOptionsMenu can start it. It is saved across restarts.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it for expandable
     * lists, and it is saved across restarts.
     */
    private boolean needRefreshAction;

    /**
     * Cached view lookups. Each setter calls findViewById again while its field is null, and
     * onStop nulls trackTitleView and seekBar so the next refresh finds them again.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView timeTotalView;
    private TextView timeCurrentView;
    private TextView trackTitleView;

    /**
     * The last text given to setTrackTitle. It is saved and restored so the title survives a
     * restart, and it is compared with the no_track string to decide whether a refresh or a stop
     * should replace the title.
     */
    private String statusText;
    /**
     * Background color for the controls panel, set only when the toolbar reports a swatch other
     * than -1.
     */
    private int swatchColor;

    /**
     * Flips on every blink tick. Because it starts false, the first tick hides the elapsed time
     * and the second shows it again.
     */
    private boolean blinkState = false;

    /**
     * Blinks the elapsed-time text while playback is paused. It starts on a Paused broadcast, or
     * when this screen connects to or loads a list that is paused. stopTimeBlink stops it and
     * leaves the text visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer( new Runnable()
    {
        @Override
        public void run()
        {
            if( timeCurrentView != null )
            {
                if( blinkState )
                    timeCurrentView.setVisibility( View.VISIBLE );
                else
                    timeCurrentView.setVisibility( View.INVISIBLE );
                blinkState = !blinkState;
            }
        }
    } );

    /**
     * The Handler is created on the main thread together with the activity, so runnables posted to
     * it run on the UI thread. showTrackInfo and onPrepareDialog post dialog changes through it.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Polls the service once a second while it plays. Each run copies the position to the seek bar
     * and the elapsed time, then posts itself again only if the service still plays, so pausing or
     * stopping ends the loop after one more tick. Example: position 65000 goes to the bar and
     * through TimeFormatter.format, while a position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if( audioService == null )
                return;
            if( seekBar != null )
            {
                final int position = audioService.getPosition();
                if( position != -1 )
                {
                    seekBar.setProgress( position );
                    setTimeCurrent( TimeFormatter.format( position ) );
                }
                else
                {
                    seekBar.setProgress( position );
                    setTimeCurrent( "0:00" );
                }
                if( audioService.isPlaying() )
                    seekBar.postDelayed( this, 1000 );
            }
        }
    };

    private int lastRotation = -1;

    @Override
    protected void setContentView()
    {
        setContentView( R.layout.audio_main );
    }

    @Override
    protected void onToolbarSwatchReady( int swatchColor, int textColor )
    {
        // -1 means the toolbar produced no swatch, so the controls keep their layout background.
        // applyTheme still runs with the given text color.
        if( swatchColor != -1 )
        {
            this.swatchColor = swatchColor;
            final LinearLayout controls = (LinearLayout) findViewById( R.id.music_controls );
            if( controls != null )
                controls.setBackgroundColor( this.swatchColor );
        }
        applyTheme( textColor );
    }

    /**
     * Sets up the player controls, the playlist and the ads.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // The steps run in a set order. The controls panel is inflated before the buttons are
        // looked up. Saved state is read before the playlist decision, because trackInfoPending
        // and playlistExpandable come from it. The theme is applied last, once every control
        // exists.
        super.onCreate( savedInstanceState );
        broadcastManager = LocalBroadcastManager.getInstance( this );
        setToolbarTitle( R.string.Audioplayer_1592590857_86c020aab6_activity_title );
        // The controls panel starts as a ViewStub and is replaced by the music_controls layout.
        // setInflatedId(NO_ID) lets the inflated panel keep its own id. The stub is hidden only if
        // inflation returns nothing.
        final ViewStub musicControlsPanel = (ViewStub) findViewById( R.id.music_controls );
        if( musicControlsPanel != null )
        {
            musicControlsPanel.setLayoutResource( R.layout.music_controls );
            musicControlsPanel.setInflatedId( View.NO_ID );
            final View inflatedPanel = musicControlsPanel.inflate();
            if( inflatedPanel == null )
                musicControlsPanel.setVisibility( View.GONE );
        }
        // Each button is looked up only if not already cached. This activity then receives every
        // control click in onClick.
        if( playButton == null )
            playButton = (ImageButton) findViewById( R.id.play );
        if( playButton != null )
            playButton.setOnClickListener( this );

        if( pauseButton == null )
            pauseButton = (ImageButton) findViewById( R.id.pause );
        if( pauseButton != null )
            pauseButton.setOnClickListener( this );

        final ImageButton prevButton = (ImageButton) findViewById( R.id.prev );
        if( prevButton != null )
            prevButton.setOnClickListener( this );

        final ImageButton nextButton = (ImageButton) findViewById( R.id.next );
        if( nextButton != null )
            nextButton.setOnClickListener( this );

        final ImageButton shuffleButton = (ImageButton) findViewById( R.id.indicator_shuffle );
        if( shuffleButton != null )
            shuffleButton.setOnClickListener( this );

        final ImageButton repeatButton = (ImageButton) findViewById( R.id.indicator_repeat );
        if( repeatButton != null )
            repeatButton.setOnClickListener( this );

        // recyclerView is used without a null check here and in several handlers, so the layout
        // must provide R.id.recycler.
        recyclerView = (RecyclerView) findViewById( R.id.recycler );
        recyclerView.setHasFixedSize( true );
        layoutManager = new LinearLayoutManager( this );
        recyclerView.setLayoutManager( layoutManager );

        // True when track info was shown or being fetched before the restart
        boolean trackInfoPending = false;
        // Reads back what onSaveInstanceState wrote, so the keys must match that method exactly.
        // Missing keys give null, false or the 0 default.
        if( savedInstanceState != null )
        {
            showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
            // trackInfoPending becomes true when the info dialog was open or a lookup was running.
            // The playlist load below then uses a maximum age of 0.
            trackInfoPending = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString( "LastBad7Html" );
            pendingTrack = savedInstanceState.getParcelable( "GettingTrackInfo" );
            if( pendingTrack != null )
                trackInfoPending = true;
            trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
            trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
            trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
            trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
            trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
            trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
            trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
            statusText = savedInstanceState.getString( "StatusText" );
            // Puts the saved title back at once, before the service connects and refreshPlayerUi
            // runs.
            if( statusText != null )
                setTrackTitle( statusText );
            startProgressWhenReady = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
            needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
            playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
        }

        boolean fromNotification = false;
        final Intent intent = getIntent();
        if( intent != null )
        {
            // The auto-play extra counts only on a fresh launch. After a restart autoPlayIndex
            // stays -1, so a rotation does not start the track again.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra( "AutoPlayTrack", -1 ) : -1;
            fromNotification = intent.getBooleanExtra( "fromNotification", false );
        }
        // Example: launched from the notification with no saved state, autoPlayFirst is false, so
        // connecting to a stopped service does not start track 0.
        autoPlayFirst = savedInstanceState == null && !fromNotification;

        // When the playlist manager is idle, this screen decides how to get its list. When the
        // manager is already loading or expanding, the list will arrive as a broadcast, so only
        // the expandable flags and the animation are set here.
        if( !Audioplayer_1592590857_86c020aab6_PlaylistManager.isLoadingOrExpanding( this ) )
        {
            playlistExpandable = Playlist.isExpandable( this,
                    R.array.Audioplayer_1592590857_86c020aab6_track_types,
                    R.array.Audioplayer_1592590857_86c020aab6_track_files );
            if( playlistExpandable )
            {
                needRefreshAction = true;
                // 86400000 ms is 24 hours. That age limit is passed with the load unless track
                // info was showing or pending before the restart, in which case 0 is passed.
                startLoadPlaylist( !showingTrackInfo && !trackInfoPending ? 86400000L : 0L );
            }
            else
            {
                // A non-expandable list is built directly from the four resource arrays, with
                // shuffle and repeat taken from preferences, and shown at once. No manager
                // broadcast is involved.
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander( this );
                expander.id = "Audioplayer_1592590857_86c020aab6/playlist_80";
                final Playlist.PlaylistExpander tracks = expander.addTracks( this,
                        R.array.Audioplayer_1592590857_86c020aab6_track_files,
                        R.array.Audioplayer_1592590857_86c020aab6_track_titles,
                        R.array.Audioplayer_1592590857_86c020aab6_track_descriptions,
                        R.array.Audioplayer_1592590857_86c020aab6_track_types );
                tracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                tracks.shuffleMode = resolveShuffleMode();
                tracks.repeatMode = resolveRepeatMode();
                tracks.creatorId = getClass().getName();
                playlist = tracks.build();
                setupPlaylistAdapter();
            }
        }
        else
        {
            // On a fresh start the flags are computed here. After a restart they were already
            // restored from the bundle.
            if( savedInstanceState == null )
                playlistExpandable = needRefreshAction = Playlist.isExpandable( this,
                        R.array.Audioplayer_1592590857_86c020aab6_track_types,
                        R.array.Audioplayer_1592590857_86c020aab6_track_files );
            if( Audioplayer_1592590857_86c020aab6_PlaylistManager.isExpanding( this ) )
                startRefreshAnimation();
        }
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );
        AdManager.loadContentAd( this, (LinearLayout) findViewById( R.id.contentAdLayout ) );
        final Display display = ( (WindowManager) getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        if( display != null )
            lastRotation = display.getRotation();
        // -1 tells applyTheme to take its colors from the toolbar theme. onToolbarSwatchReady may
        // later call it again with a real text color.
        applyTheme( -1 );
    }

    /**
     * Takes the primary color from textColor, or from the toolbar theme when textColor is -1, and
     * derives the secondary color from the theme. It then tints the controls: primary for play,
     * pause, prev, next, the title and both times, secondary for shuffle and repeat. Without a
     * toolbar theme (resource id 0), the secondary color equals the primary one, and with
     * textColor -1 the primary color keeps its previous value.
     */
    private void applyTheme( int textColor )
    {
        if( textColor == -1 )
        {
            final int theme = ThemeUtils.getThemeResId( this, R.attr.toolbar_theme );
            if( theme != 0 )
                primaryColor = ThemeUtils.getPrimaryColor( ThemeUtils.getThemedContext( this, theme ) );
        }
        else
        {
            primaryColor = textColor;
        }
        secondaryColor = primaryColor;
        final int theme = ThemeUtils.getThemeResId( this, R.attr.toolbar_theme );
        if( theme != 0 )
            secondaryColor = ThemeUtils.getSecondaryColor( ThemeUtils.getThemedContext( this, theme ), primaryColor );
        final ImageView play = (ImageView) findViewById( R.id.play );
        if( play != null )
            play.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
        final ImageView pause = (ImageView) findViewById( R.id.pause );
        if( pause != null )
            pause.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
        final TextView trackTitle = (TextView) findViewById( R.id.track_title );
        if( trackTitle != null )
            trackTitle.setTextColor( primaryColor );
        final TextView currentTime = (TextView) findViewById( R.id.time_current );
        if( currentTime != null )
            currentTime.setTextColor( primaryColor );
        final ImageView prev = (ImageView) findViewById( R.id.prev );
        if( prev != null )
            prev.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
        final ImageView next = (ImageView) findViewById( R.id.next );
        if( next != null )
            next.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
        final ImageView shuffle = (ImageView) findViewById( R.id.indicator_shuffle );
        if( shuffle != null )
            shuffle.setColorFilter( secondaryColor, PorterDuff.Mode.SRC_IN );
        final ImageView repeat = (ImageView) findViewById( R.id.indicator_repeat );
        if( repeat != null )
            repeat.setColorFilter( secondaryColor, PorterDuff.Mode.SRC_IN );
        final TextView totalTime = (TextView) findViewById( R.id.time_total );
        if( totalTime != null )
            totalTime.setTextColor( primaryColor );
    }

    /**
     * Lower-cases "Audio" and appends "_event", which gives "audio_event".
     */
    private static String getEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * When the activity is started, connect to (possibly create) the playback service.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // Read again on every start, so a preference change takes effect when the user returns.
        playerType = PodcastPreferences.getPlayerType( this );
        // Connect to audio service
        if( !serviceBound && !serviceStarting )
        {
            // serviceStarting stops a second bind while the first is still connecting. onStop
            // clears it together with serviceBound, and playTrackAt sets it when it has to rebind.
            serviceStarting = true;
            final Intent serviceIntent = new Intent( "com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class );
            serviceIntent.putExtra( "com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0 );
            bindService( serviceIntent, audioServiceConnection, BIND_AUTO_CREATE );
        }
        if( !cacheBound )
        {
            // cacheBound holds the return value of bindService, so onStop unbinds only a binding
            // that was actually made.
            cacheBound = bindService( new Intent( this, AudioCacheService.class ), cacheServiceConnection, BIND_AUTO_CREATE );
        }

        // Listen to audio service broadcasts.
        if( audioServiceReceiver == null )
        {
            // The receivers use local broadcasts only. They are registered once per start and
            // removed in onStop, and the null checks keep a repeated onStart from registering
            // twice.
            final IntentFilter filter = new IntentFilter( "com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED" );
            filter.addAction( "com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED" );
            filter.addAction( "com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED" );
            filter.addAction( "com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED" );
            filter.addAction( "com.ixlerel.dev423122.app794532.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            audioServiceReceiver = new AudioServiceReceiver();
            if( audioServiceReceiver != null )
                broadcastManager.registerReceiver( audioServiceReceiver, filter );
        }

        if( ringtoneReceiver == null )
        {
            final IntentFilter filter = new IntentFilter( "com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET" );
            filter.addAction( "com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            ringtoneReceiver = new SetRingtoneReceiver();
            if( ringtoneReceiver != null )
                broadcastManager.registerReceiver( ringtoneReceiver, filter );
        }

        if( playlistReceiver == null )
        {
            final IntentFilter filter = new IntentFilter( "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86c020aab6.PlaylistManager.broadcast.PLAYLIST_LOADED" );
            filter.addAction( "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86c020aab6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
            filter.addAction( "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86c020aab6.PlaylistManager.broadcast.PLAYLIST_SAVED" );
            filter.addAction( "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86c020aab6.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
            filter.addAction( "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86c020aab6.PlaylistManager.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            playlistReceiver = new PlaylistManagerReceiver();
            if( playlistReceiver != null )
                broadcastManager.registerReceiver( playlistReceiver, filter );
        }
        // Draws the controls from the service state known so far. While audioService is null, or
        // plays another list, this shows the idle state.
        refreshPlayerUi();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable lists are refreshed on return. An EXPANDED status triggers a new expand,
        // a SAVED status reloads the file with the 24-hour limit, and any other status leaves the
        // list alone.
        if( playlistExpandable )
        {
            AdManager.refresh();
            final PlaylistStatus status = Audioplayer_1592590857_86c020aab6_PlaylistManager.readStatus( this );
            if( status == PlaylistStatus.EXPANDED )
                expandPlaylist();
            else if( status == PlaylistStatus.SAVED )
                startLoadPlaylist( 86400000L );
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

    /**
     * Saves the list position.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // The list position and the playback state are written on every pause, so restoreListIndex
        // can scroll back later.
        saveListState();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadContentAd( this, (LinearLayout) findViewById( R.id.contentAdLayout ) );
    }

    /**
     * Stops listening to broadcasts, unbinds from the playback service and stops the refresh animation.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        // Saves the expandable list unless the manager is already saving or expanding it.
        if( playlistExpandable && !Audioplayer_1592590857_86c020aab6_PlaylistManager.isSavingOrExpanding( this ) )
            savePlaylistToFile();
        // The sync task is cancelled here, before the cache service is unbound and
        // audioCacheService is cleared.
        if( syncTask != null )
        {
            syncTask.cancel( true );
            syncTask = null;
        }
        // Unbinding leaves running a service that startService started, so playback can continue.
        // audioService keeps its reference until onDestroy.
        if( serviceBound )
        {
            unbindService( audioServiceConnection );
            serviceBound = false;
            serviceStarting = false;
        }
        if( cacheBound )
        {
            unbindService( cacheServiceConnection );
            cacheBound = false;
            // audioCacheService is cleared here, but audioService is cleared only in onDestroy.
            audioCacheService = null;
        }
        if( audioServiceReceiver != null )
        {
            broadcastManager.unregisterReceiver( audioServiceReceiver );
            audioServiceReceiver = null;
        }
        if( ringtoneReceiver != null )
        {
            broadcastManager.unregisterReceiver( ringtoneReceiver );
            ringtoneReceiver = null;
        }
        if( playlistReceiver != null )
        {
            broadcastManager.unregisterReceiver( playlistReceiver );
            playlistReceiver = null;
        }
        // refreshPlayerUi and setTrackTitle look these views up again after the next start.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy()
    {
        // A running track-info lookup is cancelled before the activity is torn down, and the
        // pending item is dropped.
        if( metadataTask != null )
        {
            metadataTask.cancel( true );
            metadataTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    public void onSaveInstanceState( Bundle bundle )
    {
        super.onSaveInstanceState( bundle );
        // pendingTrack is stored only when it is set, and onCreate treats its presence as a lookup
        // to resume.
        if( pendingTrack != null )
            bundle.putParcelable( "GettingTrackInfo", pendingTrack );
        bundle.putString( "LastBad7Html", lastBadHtml );
        bundle.putBoolean( "ShowingTrackInfo", showingTrackInfo );
        // The scroll offset is read from the live dialog only while it is showing. Otherwise the
        // key is left out and onCreate restores 0.
        if( showingTrackInfo && trackInfoView != null )
        {
            final View scroll = trackInfoView.findViewById( R.id.scrollview );
            if( scroll != null )
            {
                trackInfoScrollY = scroll.getScrollY();
                bundle.putInt( "TrackInfoScrollY", trackInfoScrollY );
            }
        }
        bundle.putString( "TrackInfoTitle", trackInfoTitle );
        bundle.putString( "TrackInfoAlbum", trackInfoAlbum );
        bundle.putString( "TrackInfoArtist", trackInfoArtist );
        bundle.putString( "TrackInfoYear", trackInfoYear );
        bundle.putString( "TrackInfoShoutcast", trackInfoShoutcast );
        bundle.putString( "TrackInfoDescription", trackInfoDescription );
        bundle.putBoolean( "StartProgressWhenActionReady", startProgressWhenReady );
        bundle.putBoolean( "NeedRefreshAction", needRefreshAction );
        bundle.putBoolean( "PlaylistIsExpandable", playlistExpandable );
        bundle.putString( "StatusText", statusText );
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState( savedInstanceState );
    }

    /**
     * Asks the playlist manager service to rebuild the list from the track resource arrays. First
     * an empty playlist carrying this screen's id, modes and creator is handed over through
     * setCurrentPlaylist. Then the EXPAND intent names the four arrays and the save file, and asks
     * for the result to be saved. The manager answers with a PLAYLIST_EXPANDED or ERROR broadcast,
     * and the refresh animation runs until then.
     */
    private void expandPlaylist()
    {
        // Expand.
        final Intent expand = new Intent( "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86c020aab6.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1592590857_86c020aab6_PlaylistManager.class );
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander( this );
        expander.id = "Audioplayer_1592590857_86c020aab6/playlist_80";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = resolveShuffleMode();
        expander.repeatMode = resolveRepeatMode();
        expander.creatorId = getClass().getName();
        Audioplayer_1592590857_86c020aab6_PlaylistManager.setCurrentPlaylist( expander.build() );
        expand.putExtra( "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_86c020aab6_track_files );
        expand.putExtra( "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_86c020aab6_track_titles );
        expand.putExtra( "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_86c020aab6_track_descriptions );
        expand.putExtra( "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_86c020aab6_track_types );
        expand.putExtra( "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_86c020aab6_playlist.json" );
        expand.putExtra( "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
        startService( expand );
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on the first call, or swaps the playlist into the existing adapter, then
     * restores the saved scroll position and consumes any pending auto play. Auto play needs both
     * a playlist and a bound service, and plays autoPlayIndex or track 0 only when the service is
     * stopped or paused on another list. Example: launched with AutoPlayTrack 3 while the service
     * is paused on this same list, nothing plays, yet autoPlayIndex is reset to -1.
     */
    private void setupPlaylistAdapter()
    {
        if( recyclerView == null )
            return;
        if( recyclerView.getAdapter() == null )
        {
            recyclerView.setAdapter( new PlaylistAdapter( this,
                            this, this,
                            playlist,
                            R.layout.audio_list_row_audioplayer_1592590857_86c020aab6 ) );
        }
        else
        {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if( adapter != null )
                adapter.setPlaylist( playlist );
        }
        restoreListIndex();

        if( playlist == null )
            return;
        if( audioService == null )
            return;

        if( autoPlayIndex >= 0 )
        {
            final boolean sameList = playlist.isSamePlaylist( audioService.getPlaylist() );
            // Because && binds tighter than ||, this plays when the service is stopped, or when it
            // is paused on a different playlist.
            if( audioService.isStopped() || audioService.isPaused() && !sameList )
                playTrackAt( autoPlayIndex );
            autoPlayIndex = -1;
        }
        else if( autoPlayFirst )
        {
            final boolean sameList = playlist.isSamePlaylist( audioService.getPlaylist() );
            if( audioService.isStopped() || audioService.isPaused() && !sameList )
                playTrackAt( 0 );
        }
        else
        {
            return;
        }
        autoPlayFirst = false;
    }

    /**
     * Negative indexes are ignored. Otherwise the tapped row plays from the start and a Play event
     * is logged.
     */
    @Override
    public final void onItemClick( int index )
    {
        if( index < 0 )
            return;
        playTrackAt( index );
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent( "Audio", "Play", "Audioplayer_1592590857_86c020aab6" );
    }

    /**
     * Moves the playlist cursor, then asks the service to play that index from the start. The
     * service gets this playlist, start position 0 and no kept position, and its play action
     * arrives through startService, which keeps the service running after an unbind. Nothing is
     * sent when the adapter has no item at the index or the service is not connected.
     * trackTitleView is cleared so refreshPlayerUi writes the new title.
     */
    private void playTrackAt( int index )
    {
        if( playlist != null )
            playlist.setCurrentIndex( index );
        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem item = adapter != null ? adapter.getItem( index ) : null;
        if( item != null )
        {
            if( audioService != null )
            {
                audioService.setPlaylist( playlist );
                audioService.startPosition = 0;
                audioService.setKeepPosition( false );
                final Intent serviceIntent = new Intent( audioService.getPlayAction(),
                        null, this, audioService.getClass() );
                serviceIntent.putExtra( "com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index );
                startService( serviceIntent );
                trackTitleView = null;
                // If the binding is gone, the same intent is used to bind again. Otherwise the
                // controls are refreshed at once.
                if( !serviceBound )
                {
                    serviceStarting = true;
                    bindService( serviceIntent, audioServiceConnection, BIND_AUTO_CREATE );
                }
                else
                {
                    refreshPlayerUi();
                }
            }
        }
    }

    //
    // Preferences
    //

    private SharedPreferences getPrefs()
    {
        // Private preferences holding the repeat and shuffle choices. They are a separate file
        // from the per-activity getPreferences file used for the list position.
        return getSharedPreferences( "com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE );
    }

    /**
     * Sets the specified repeat mode and shows a message if available.
     */
    private void setRepeatMode( Playlist.RepeatMode repeatMode, String message )
    {
        // Applies the repeat mode to the service and to this playlist, updates the indicator,
        // stores the mode name under REPEAT_MODE with a synchronous commit, and shows the message
        // if there is one. resolveRepeatMode returns the stored name from then on, so it must stay
        // a valid RepeatMode constant.
        if( audioService != null )
            audioService.setRepeatMode( repeatMode );
        if( playlist != null )
            playlist.repeatMode = repeatMode;
        updateRepeatIndicator( repeatMode );
        final SharedPreferences prefs = getPrefs();
        if( prefs != null )
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if( editor != null )
            {
                editor.putString( "REPEAT_MODE", repeatMode.name() );
                editor.commit();
            }
        }
        if( message != null && message.length() > 0 )
            showToast( message );
    }

    /**
     * Sets the specified shuffle mode and shows a message if available.
     */
    private void setShuffleMode( Playlist.ShuffleMode shuffleMode, String message )
    {
        // Applies the shuffle mode to this playlist, shuffling it when the mode is SHUFFLE, and
        // then to the service's active playlist. That list is shuffled too unless it already has
        // the same order as this one, and always when this playlist is null. The mode name is
        // stored under PLAYLIST_MODE, and the indicator and toast follow.
        if( playlist != null )
        {
            playlist.shuffleMode = shuffleMode;
            if( shuffleMode == Playlist.ShuffleMode.SHUFFLE )
                playlist.shuffle();
        }
        Playlist activePlaylist;
        if( audioService != null )
        {
            activePlaylist = audioService.getPlaylist();
        }
        else
        {
            activePlaylist = null;
        }
        if( activePlaylist != null )
        {
            activePlaylist.shuffleMode = shuffleMode;
            if( shuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && ( playlist != null
                    ? !activePlaylist.hasSameOrder( playlist )
                    : true ) )
                activePlaylist.shuffle();
        }
        updateShuffleIndicator( shuffleMode );
        final SharedPreferences prefs = getPrefs();
        if( prefs != null )
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if( editor != null )
            {
                editor.putString( "PLAYLIST_MODE", shuffleMode.name() );
                editor.commit();
            }
        }
        if( message != null && message.length() > 0 )
            showToast( message );
    }

    /**
     * @return The repeat mode currently stored into preferences, or, if there is none, the one stored into the currently
     * active {@link Playlist} or in the {@link AudioService}.
     */
    private Playlist.RepeatMode resolveRepeatMode()
    {
        // savedRepeatMode falls back to OFF when nothing is stored. The playlist, service and OFF
        // branches below therefore run only when getPrefs returns null.
        Playlist.RepeatMode repeatMode = savedRepeatMode();
        if( repeatMode != null )
            return repeatMode;
        if( playlist != null )
        {
            repeatMode = playlist.repeatMode;
        }
        else if( audioService != null )
        {
            repeatMode = audioService.getRepeatMode();
        }
        else
        {
            repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * @return The shuffle mode currently stored into preferences, or, if there is none, the one stored into the
     * currently active {@link Playlist} or in the {@link AudioService}.
     */
    private Playlist.ShuffleMode resolveShuffleMode()
    {
        // savedShuffleMode falls back to SEQUENTIAL when nothing is stored. The playlist, service
        // and SEQUENTIAL branches below therefore run only when getPrefs returns null.
        Playlist.ShuffleMode shuffleMode = savedShuffleMode();
        if( shuffleMode != null )
            return shuffleMode;
        if( playlist != null )
        {
            shuffleMode = playlist.shuffleMode;
        }
        else if( audioService != null )
        {
            shuffleMode = audioService.getShuffleMode();
        }
        else
        {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * @return The repeat mode currently stored into preferences.
     */
    private Playlist.RepeatMode savedRepeatMode()
    {
        // valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name, so
        // only names written by setRepeatMode belong under this key.
        final SharedPreferences prefs = getPrefs();
        return prefs != null
                ? Playlist.RepeatMode.valueOf( prefs.getString( "REPEAT_MODE", Playlist.RepeatMode.OFF.name() ) )
                : null;
    }

    /**
     * @return The shuffle mode currently stored into preferences.
     */
    private Playlist.ShuffleMode savedShuffleMode()
    {
        // valueOf throws IllegalArgumentException if the stored text is not a ShuffleMode name, so
        // only names written by setShuffleMode belong under this key.
        final SharedPreferences prefs = getPrefs();
        return prefs != null
                ? Playlist.ShuffleMode.valueOf( prefs.getString( "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name() ) )
                : null;
    }

    /**
     * Scrolls to the index that saveListState stored in this activity's own preferences, or to 0
     * when nothing was stored.
     */
    private void restoreListIndex()
    {
        final SharedPreferences prefs = getPreferences( Context.MODE_PRIVATE );
        if( prefs != null )
        {
            final int listIndex = prefs.getInt( "listIndex", 0 );
            if( layoutManager != null )
                layoutManager.scrollToPosition( listIndex );
        }
    }

    /**
     * Stores the first fully visible row, plus the playlist's player state and current index when
     * a playlist exists. When no row is fully visible, NO_POSITION (-1) is stored as 0, so
     * restoreListIndex never scrolls to -1.
     */
    private void saveListState()
    {
        if( layoutManager != null )
        {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if( listIndex == RecyclerView.NO_POSITION )
                listIndex = 0;
            final SharedPreferences prefs = getPreferences( Context.MODE_PRIVATE );
            if( prefs != null )
            {
                final SharedPreferences.Editor editor = prefs.edit();
                if( editor != null )
                {
                    editor.putInt( "listIndex", listIndex );
                    if( playlist != null )
                    {
                        editor.putString( "playerState", playlist.playerState.name() );
                        editor.putInt( "currentTrack", playlist.getCurrentIndex() );
                    }
                    editor.commit();
                }
            }
        }
    }

    //
    // UI
    //

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.audio_list_options_menu, menu );
        // With shareMenuEnabled set, the share item is pinned to the toolbar with its icon.
        // Otherwise it is removed from the menu.
        if( shareMenuEnabled )
        {
            final MenuItem share = menu.findItem( R.id.share );
            if( share != null )
            {
                share.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                if( share != null )
                {
                    share.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                    share.setIcon( R.drawable.ic_share_black_24dp );
                }
            }
        }
        else
        {
            menu.removeItem( R.id.share );
        }
        // refreshMenuItem is captured here so that startRefreshAnimation can expand it. A request
        // made before the menu existed is carried out now through startProgressWhenReady.
        if( needRefreshAction )
        {
            refreshMenuItem = menu.findItem( R.id.refresh );
            if( startProgressWhenReady )
                startRefreshAnimation();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem( R.id.refresh );
        }
        return super.onCreateOptionsMenu( inflater, menu, true );
    }

    /**
     * Each time the menu opens, the submenu entries matching the resolved modes are checked. A
     * repeat mode outside the three cases leaves the off entry checked.
     */
    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        MenuItem shuffleMenuItem = menu.findItem( R.id.shuffle_mode );
        if( shuffleMenuItem != null )
        {
            final SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if( shuffleSubMenu != null )
            {
                final Playlist.ShuffleMode mode = resolveShuffleMode();
                MenuItem menuItem = shuffleSubMenu.findItem( mode == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on );
                if( menuItem != null )
                    menuItem.setChecked( true );
            }
        }
        MenuItem repeatMenuItem = menu.findItem( R.id.repeat_mode );
        if( repeatMenuItem != null )
        {
            final SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
            if( repeatSubMenu != null )
            {
                final Playlist.RepeatMode mode = resolveRepeatMode();
                int resId = R.id.repeat_mode_off;
                switch( mode )
                {
                case OFF:
                    resId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    resId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    resId = R.id.repeat_mode_all;
                    break;
                default:
                    break;
                }
                MenuItem menuItem = repeatSubMenu.findItem( resId );
                if( menuItem != null )
                    menuItem.setChecked( true );
            }
        }
        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean handled = true;
        switch( item.getItemId() )
        {
        // Shuffle choices set handled to false after the mode is applied, so the item still goes
        // on to the base class.
        case R.id.shuffle_mode_off:
            setShuffleMode( Playlist.ShuffleMode.SEQUENTIAL, null );
            handled = false;
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode( Playlist.ShuffleMode.SHUFFLE, null );
            handled = false;
            break;
        case R.id.repeat_mode_off:
            // Repeat choices take effect only when a playlist exists. Without one, the item is
            // passed on to the base class.
            if( playlist != null )
                setRepeatMode( Playlist.RepeatMode.OFF, null );
            else
                handled = false;
            break;
        case R.id.repeat_mode_single:
            if( playlist != null )
                setRepeatMode( Playlist.RepeatMode.ONE_TRACK, null );
            else
                handled = false;
            break;
        case R.id.repeat_mode_all:
            if( playlist != null )
                setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, null );
            else
                handled = false;
            break;
        case R.id.goto_current_track:
            Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
            break;
        case R.id.stop:
            // Tell audio service to stop.
            if( audioService != null )
                startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
            break;
        // The scroll position is saved before expanding, so setupPlaylistAdapter can scroll back
        // to it when the expanded list arrives.
        case R.id.refresh:
        {
            saveListState();
            expandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent( "Audio", "Refresh", "Audioplayer_1592590857_86c020aab6" );
        }
        break;
        // The share text is chosen in this order. First comes the service's now-playing text
        // wrapped in listening_to, plus the uri for stream items. Next comes the playlist's
        // current item through buildListeningText. Last is listening_to with the app label. A
        // now-playing text equal to the no_track string counts as empty.
        case R.id.share:
        {
            String listeningTo = "";
            if( audioService != null && audioService.hasTrack() )
            {
                String title = audioService.getNowPlayingText();
                if( title == null || title.length() <= 0 || title.equals( getString( R.string.no_track ) ) )
                    title = "";
                else
                    title = getString( R.string.listening_to, title );
                listeningTo += title;
                AudioItem currentItem = audioService.getCurrentItem();
                if( currentItem != null && currentItem.isStream() )
                {
                    if( listeningTo.length() > 0 )
                        listeningTo += " ";
                    listeningTo += currentItem.uri;
                }
            }
            else if( playlist != null && playlist.getCurrentIndex() != -1 )
            {
                listeningTo += buildListeningText( playlist.getCurrentItem() );
            }
            if( listeningTo.length() == 0 )
                listeningTo = getString( R.string.listening_to, AppLabels.getLabel( this, sourceId ) );
            final Intent shareIntent = new Intent( Intent.ACTION_SEND );
            shareIntent.setType( "text/plain" );
            shareIntent.putExtra( Intent.EXTRA_TEXT, listeningTo );
            startActivity( shareIntent );
        }
        break;
        default:
            handled = false;
            break;
        }
        if( handled )
            return true;
        return super.onOptionsItemSelected( item );
    }

    /**
     * @return Whether the audio service is playing this activity's playlist.
     */
    private boolean isPlaylistActive()
    {
        // The service receiver, prev and next, refreshPlayerUi and setPlayButtonsVisible use this
        // check to ignore playback of a different playlist.
        return audioService != null && playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() );
    }

    /**
     * Builds the long-press menu for one row. Each entry's item id is the track index, and its
     * group id picks the action in onContextItemSelected: 6 track info, 1 ringtone, 2
     * notification, 3 alarm, 4 share. An invalid index gives no entries. The ringtone entry also
     * needs a device with telephony.
     */
    @Override
    public final void onCreateContextMenu( ContextMenu menu, int index )
    {
        if( playlist == null || !playlist.isValidIndex( index ) )
            return;
        final AudioItem item = playlist.getItem( index );
        if( item != null )
        {
            menu.setHeaderTitle( item.title );
            menu.add( 6, index, Menu.NONE, R.string.audio_context_menu_track_info );
        }
        else
        {
            menu.setHeaderTitle( R.string.audio_context_menu_title );
        }
        if( ringtoneEnabled && isPhoneDevice() )
            menu.add( 1, index, Menu.NONE, R.string.audio_context_menu_ringtone );
        if( notificationEnabled )
            menu.add( 2, index, Menu.NONE, R.string.audio_context_menu_notification_sound );
        if( alarmEnabled )
            menu.add( 3, index, Menu.NONE, R.string.audio_context_menu_alarm_sound );
        if( shareEnabled )
            menu.add( 4, index, Menu.NONE, R.string.audio_context_menu_share );
    }

    /**
     * The item id carries the track index and the group id picks the action; ids of -1 and unknown
     * groups go to the base class. Groups 1 to 3 set a system sound. They go to the
     * storage-permission step when write-settings access exists, and otherwise to a dialog that
     * leads to the system settings screen.
     */
    @Override
    public boolean onContextItemSelected( MenuItem item )
    {
        final int trackIndex = item.getItemId();
        if( trackIndex == -1 )
            return super.onContextItemSelected( item );
        switch( item.getGroupId() )
        {
        case 1:
            if( ringtoneEnabled )
            {
                if( canWriteSettings() )
                    setSoundWithPermission( 1, trackIndex );
                else
                    showWriteSettingsDialog( 1, trackIndex );
            }
            break;
        case 2:
            if( notificationEnabled )
            {
                if( canWriteSettings() )
                    setSoundWithPermission( 2, trackIndex );
                else
                    showWriteSettingsDialog( 2, trackIndex );
            }
            break;
        case 3:
            if( alarmEnabled )
            {
                if( canWriteSettings() )
                    setSoundWithPermission( 3, trackIndex );
                else
                    showWriteSettingsDialog( 3, trackIndex );
            }
            break;
        case 4:
            if( shareEnabled )
            {
                Intent shareIntent = null;
                if( playlist != null )
                {
                    final AudioItem audioItem = playlist.getItem( trackIndex );
                    if( audioItem != null )
                    {
                        String listeningTo = buildListeningText( audioItem );
                        if( listeningTo.length() == 0 )
                            listeningTo = getString( R.string.listening_to, AppLabels.getLabel( this, sourceId ) );
                        shareIntent = new Intent( Intent.ACTION_SEND );
                        shareIntent.setType( "text/plain" );
                        shareIntent.putExtra( Intent.EXTRA_TEXT, listeningTo );
                    }
                    else
                    {
                        Toast.makeText( this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG ).show();
                    }
                }
                else
                {
                    Toast.makeText( this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG ).show();
                }
                if( shareIntent != null )
                    startActivity( shareIntent );
            }
            break;
        // Track info: remembers the item and opens the progress dialog, whose onPrepareDialog
        // starts the lookup.
        case 6:
            AudioItem audioItem = null;
            if( playlist != null )
            {
                audioItem = playlist.getItem( trackIndex );
                if( audioItem != null )
                {
                    pendingTrack = audioItem;
                    showDialog( DIALOG_GETTING_TRACK_INFO );
                }
            }
            break;
        // Download, then play. A play intent for the service carries the index, the playlist id,
        // the manager prefix and the title, along with a pending intent that reloads the saved
        // playlist. The play intent is wrapped in a PendingIntent and handed to the cache download
        // with autoplay set. Without a bound cache service, the same request goes out as a
        // DOWNLOAD intent. Live and non-downloadable items are ignored.
        case 11:
            if( playlist != null )
            {
                audioItem = playlist.getItem( trackIndex );
                if( audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive() )
                {
                    final int requestCode = RequestCodes.next();
                    final Playlist currentPlaylist = playlist;
                    final String trackTitle = audioItem.title;
                    final Intent playIntent = new Intent( "com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class );
                    playIntent.putExtra( "com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", trackIndex );
                    playIntent.putExtra( "com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0 );
                    if( currentPlaylist != null )
                        playIntent.putExtra( "com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", currentPlaylist.id );
                    playIntent.putExtra( "com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_86c020aab6_PlaylistManager.getActionPrefix() );
                    if( trackTitle != null && !trackTitle.isEmpty() )
                        playIntent.putExtra( "com.ixlerel.dev423122.app794532.extra.TITLE", trackTitle );
                    final Intent loadIntent = Audioplayer_1592590857_86c020aab6_PlaylistManager.createLoadIntent( this, "Audioplayer_1592590857_86c020aab6_playlist.json" );
                    playIntent.putExtra( "com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService( this, RequestCodes.next(),
                                    loadIntent, 0 ) );
                    final PendingIntent pendingPlayIntent = PendingIntent.getService( this, requestCode, playIntent, 0 );
                    if( pendingPlayIntent != null )
                    {
                        if( audioCacheService != null )
                        {
                            audioCacheService.enqueueDownload( audioItem.uri, false, true, pendingPlayIntent );
                        }
                        else
                        {
                            final Intent cacheIntent = new Intent( "com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
                            cacheIntent.putExtra( "com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri );
                            cacheIntent.putExtra( "com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true );
                            cacheIntent.putExtra( "com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingPlayIntent );
                            startService( cacheIntent );
                        }
                        getEventName();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent( "Audio", "Play", "Audioplayer_1592590857_86c020aab6" );
                    }
                    else
                    {
                        Toast.makeText( this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG ).show();
                    }
                }
            }
            break;
        // Download only, either directly through the bound cache service or through a DOWNLOAD
        // intent with autoplay set to false.
        case 12:
            if( playlist != null )
            {
                audioItem = playlist.getItem( trackIndex );
                if( audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive() )
                {
                    if( audioCacheService != null )
                    {
                        audioCacheService.download( audioItem.uri );
                    }
                    else
                    {
                        final Intent cacheIntent = new Intent( "com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
                        cacheIntent.putExtra( "com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri );
                        cacheIntent.putExtra( "com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false );
                        startService( cacheIntent );
                    }
                }
            }
            break;
        // Cancelling needs the bound cache service, because there is no intent fallback for it.
        case 13:
            if( playlist != null && audioCacheService != null )
            {
                audioItem = playlist.getItem( trackIndex );
                if( audioItem != null )
                {
                    audioCacheService.cancelDownload( audioItem.uri );
                }
            }
            break;
        // Groups 14 and 15 both play the row from the start and log a Play event.
        case 14:
            playTrackAt( trackIndex );
            getEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent( "Audio", "Play", "Audioplayer_1592590857_86c020aab6" );
            break;
        case 15:
            playTrackAt( trackIndex );
            getEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent( "Audio", "Play", "Audioplayer_1592590857_86c020aab6" );
            break;
        // Pause, and stop in group 17, act only when the row is the service's current track on
        // this same list. Both reset the start position first.
        case 16:
            if( audioService != null && playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( trackIndex ) )
            {
                audioService.startPosition = 0;
                audioService.setKeepPosition( false );
                startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
            }
            break;
        case 17:
            if( audioService != null && playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( trackIndex ) )
            {
                audioService.startPosition = 0;
                audioService.setKeepPosition( false );
                startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
            }
            break;
        // Restarts a track from the beginning. For the current track, the service seeks to 0 and
        // the cached progress is zeroed. For any other row only the cached progress is zeroed,
        // which needs the cache service. The list is redrawn whenever either happened.
        case 18:
            if( audioService != null && playlist != null )
            {
                boolean refresh = false;
                if( playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( trackIndex ) )
                {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition( false );
                    audioService.seekTo( 0 );
                    if( audioCacheService != null )
                        audioCacheService.setProgress( playlist.getUri( trackIndex ), 0 );
                    refresh = true;
                }
                else if( audioCacheService != null )
                {
                    audioCacheService.setProgress( playlist.getUri( trackIndex ), 0 );
                    refresh = true;
                }
                if( refresh )
                {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if( adapter != null )
                        adapter.notifyDataSetChanged();
                }
            }
            break;
        // Deletes the cached copy, through the bound service or through a DELETE intent.
        case 19:
            if( playlist != null )
            {
                audioItem = playlist.getItem( trackIndex );
                if( audioItem != null )
                {
                    if( audioCacheService != null )
                    {
                        audioCacheService.deleteCached( audioItem.uri );
                    }
                    else
                    {
                        final Intent cacheIntent = new Intent( "com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
                        cacheIntent.putExtra( "com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri );
                        startService( cacheIntent );
                    }
                }
            }
            break;
        default:
            return super.onContextItemSelected( item );
        }
        return true;
    }

    /**
     * Sets a track as ringtone (1), notification (2) or alarm (3) once permission to write
     * external storage is granted. Without the permission, the request is parked in the pending
     * fields and the permission is requested with the sound type as request code, after a
     * rationale dialog when the platform asks for one. onRequestPermissionsResult then finishes
     * the request. With the permission, setSystemSound runs at once and the pending fields are
     * cleared.
     */
    private void setSoundWithPermission( int ringtoneType, int trackIndex )
    {
        pendingRingtoneType = ringtoneType;
        pendingItemIndex = trackIndex;
        if( ContextCompat.checkSelfPermission( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED )
        {
            if( ActivityCompat.shouldShowRequestPermissionRationale( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
                showPermissionDialog( getString( R.string.file_save_permission_request ),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick( DialogInterface dialog, int which )
                            {
                                switch( which )
                                {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions( Audioplayer_1592590857_86c020aab6.this,
                                            new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                            pendingRingtoneType );
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingRingtoneType = -1;
                                    pendingItemIndex = -1;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel( DialogInterface dialog )
                            {
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                            }
                        } );
            else
                ActivityCompat.requestPermissions( this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, ringtoneType );
            // ActivityCompat.requestPermissions will end operation with the corresponding result.
        }
        else
        {
            switch( ringtoneType )
            {
            case 1:
                // pendingItemIndex equals trackIndex here, because it was assigned at the top of
                // the method.
                setSystemSound( pendingItemIndex, RingtoneManager.TYPE_RINGTONE );
                break;
            case 2:
                setSystemSound( pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION );
                break;
            case 3:
                setSystemSound( pendingItemIndex, RingtoneManager.TYPE_ALARM );
                break;
            }
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * OK and Cancel share one click listener, which tells them apart by the which argument.
     * Backing out of the dialog goes to the separate cancel listener instead.
     */
    private void showPermissionDialog( String message,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener )
    {
        new android.support.v7.app.AlertDialog.Builder( this )
                .setMessage( message )
                .setPositiveButton( android.R.string.ok, onClickListener )
                .setNegativeButton( android.R.string.cancel, onClickListener )
                .setOnCancelListener( onCancelListener )
                .create()
                .show();
    }

    /**
     * Request codes 1 to 3 are the sound types passed to requestPermissions. The sound is set only
     * when the first result is a grant; an empty result array means the request was cancelled. The
     * parked request is cleared in every case, including other request codes.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults )
    {
        switch( requestCode )
        {
        case 1:
            // If request is cancelled, the result arrays are empty.
            if( grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                setSystemSound( pendingItemIndex, RingtoneManager.TYPE_RINGTONE );
            break;
        case 2:
            // If request is cancelled, the result arrays are empty.
            if( grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                setSystemSound( pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION );
            break;
        case 3:
            // If request is cancelled, the result arrays are empty.
            if( grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                setSystemSound( pendingItemIndex, RingtoneManager.TYPE_ALARM );
            break;
        default:
            super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        }
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Parks the request and asks the user to open the system write-settings screen for this app,
     * which is started for result with request code 50. onActivityResult then resumes or drops the
     * request.
     */
    private void showWriteSettingsDialog( int ringtoneType, int trackIndex )
    {
        pendingRingtoneType = ringtoneType;
        pendingItemIndex = trackIndex;
        showPermissionDialog( getString( R.string.write_settings_permission_request ),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        switch( which )
                        {
                        case DialogInterface.BUTTON_POSITIVE:
                            final Intent setSettingsIntent = new Intent( Settings.ACTION_MANAGE_WRITE_SETTINGS );
                            setSettingsIntent.setData( Uri.parse( "package:com.ixlerel.dev423122.app794532" ) );
                            startActivityForResult( setSettingsIntent, 50 );
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingRingtoneType = -1;
                            pendingItemIndex = -1;
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel( DialogInterface dialog )
                    {
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                    }
                } );
    }

    /**
     * Write-settings access is a runtime grant only from API 23 (M) on. Earlier versions always
     * report true here.
     */
    private boolean canWriteSettings()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite( this )
                : true;
    }

    //
    // Track info
    //

    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Ids for the managed dialogs: 2 shows the gathered track info, and 3 shows progress while the
     * info is fetched.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Can be called from a lookup task's callback, so the dialog work is posted to uiHandler.
     * There, the progress dialog is removed, the info fields are rebuilt and the info dialog is
     * shown. A null or empty result gives just the item title. Otherwise the song title is
     * appended, and the online or offline status, listener counts and bitrate fill the stream
     * section. Artist, album and year are blanked, and the description comes from the item.
     */
    void showTrackInfo( final AudioItem item, final LoadResult result )
    {
        metadataTask = null;
        pendingTrack = null;
        if( uiHandler != null )
        {
            uiHandler.post( new Runnable()
            {
                public void run()
                {
                    removeDialog( DIALOG_GETTING_TRACK_INFO );
                    if( result == null || result == LoadResult.empty() )
                    {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    else
                    {
                        String title = null;
                        final String eol = System.getProperty( "line.separator" );
                        // Example: item title Radio and song title Tune give Radio, two line
                        // separators, then Tune. An empty song title leaves just Radio.
                        if( result.getSongTitle().length() > 0 )
                            title = item.title + eol + eol + result.getSongTitle();
                        else
                            title = item.title;
                        trackInfoTitle = title;
                        final StringBuilder fieldBuilder = new StringBuilder();
                        // A non-zero status reads as online and zero as offline. Each figure sits
                        // on its own line, separated by the platform's line separator.
                        fieldBuilder.append( getString( result.status != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline ) ).append( eol )
                                .append( getString( R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners ) ).append( eol )
                                .append( getString( R.string.metadata_peak_listeners, result.peakListeners ) ).append( eol )
                                .append( getString( R.string.metadata_max_listeners, result.maxListeners ) ).append( eol )
                                .append( getString( R.string.metadata_bitrate, result.bitrate ) );
                        trackInfoShoutcast = fieldBuilder.toString();
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A new result always opens the dialog scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog( DIALOG_TRACK_INFO );
                    isNewStream( item.uri );
                }
            } );
        }
    }

    /**
     * True when the uri is non-null and differs from lastBadHtml. In onPrepareDialog, false makes
     * a live stream skip its lookup.
     */
    private boolean isNewStream( final String html )
    {
        return html != null && !html.equals( lastBadHtml );
    }

    /**
     * Builds each managed dialog once; onPrepareDialog fills the contents every time one is shown.
     * The info dialog clears showingTrackInfo on OK or cancel. Cancelling the progress dialog
     * stops a running lookup and removes the dialog, so it is built again next time.
     */
    @Override
    protected Dialog onCreateDialog( int id )
    {
        Dialog dialog = null;
        switch( id )
        {
        case DIALOG_TRACK_INFO:
        {
            // trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach its
            // text and scroll views.
            trackInfoView = LayoutInflater.from( this ).inflate( R.layout.audio_track_info, null );
            dialog = new android.support.v7.app.AlertDialog.Builder( this ).setTitle( R.string.audio_context_menu_track_info )
                    .setView( trackInfoView )
                    .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {
                            showingTrackInfo = false;
                        }
                    } )
                    .setOnCancelListener( new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel( DialogInterface dialog )
                        {
                            showingTrackInfo = false;
                        }
                    } )
                    .create();
        }
        break;
        case DIALOG_GETTING_TRACK_INFO:
            final ProgressDialog progressDialog = new ProgressDialog( this );
            dialog = progressDialog;
            progressDialog.setMessage( getString( R.string.getting_track_info ) );
            progressDialog.setIndeterminate( true );
            progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel( DialogInterface dialog )
                {
                    if( metadataTask != null )
                    {
                        metadataTask.cancel( true );
                        metadataTask = null;
                        pendingTrack = null;
                        removeDialog( DIALOG_GETTING_TRACK_INFO );
                    }
                }
            } );
            break;
        default:
            dialog = super.onCreateDialog( id );
            break;
        }
        return dialog;
    }

    /**
     * For the info dialog, copies each track-info field into its section and hides the heading,
     * divider and text of every empty section. For the progress dialog, starts the lookup that
     * fits pendingTrack: StreamInfoTask2 for live streams, AssetInfoTask for bundled assets, and
     * StreamInfoTask for other items, each reporting to showTrackInfo. With no pending track, the
     * progress dialog is removed on the next UI turn.
     */
    @Override
    protected void onPrepareDialog( final int id, final Dialog dialog )
    {
        super.onPrepareDialog( id, dialog );
        switch( id )
        {
        case DIALOG_TRACK_INFO:
        {
            if( !showingTrackInfo )
                return;
            if( trackInfoView == null )
                return;
            TextView textView = (TextView) trackInfoView.findViewById( R.id.title_text );
            if( textView != null )
            {
                // An empty or null title shows the track_has_no_title string instead.
                if( trackInfoTitle != null && trackInfoTitle.length() > 0 )
                    textView.setText( trackInfoTitle );
                else
                    textView.setText( getString( R.string.track_has_no_title ) );
            }
            View heading = trackInfoView.findViewById( R.id.artist_heading );
            View line = trackInfoView.findViewById( R.id.artist_line );
            textView = (TextView) trackInfoView.findViewById( R.id.artist_text );
            if( trackInfoArtist == null || trackInfoArtist.length() <= 0 )
            {
                if( heading != null )
                    heading.setVisibility( View.GONE );
                if( line != null )
                    line.setVisibility( View.GONE );
                if( textView != null )
                    textView.setVisibility( View.GONE );
            }
            else
            {
                if( heading != null )
                    heading.setVisibility( View.VISIBLE );
                if( line != null )
                    line.setVisibility( View.VISIBLE );
                if( textView != null )
                {
                    textView.setText( trackInfoArtist );
                    textView.setVisibility( View.VISIBLE );
                }
            }
            heading = trackInfoView.findViewById( R.id.album_heading );
            line = trackInfoView.findViewById( R.id.album_line );
            textView = (TextView) trackInfoView.findViewById( R.id.album_text );
            if( trackInfoAlbum == null || trackInfoAlbum.length() <= 0 )
            {
                if( heading != null )
                    heading.setVisibility( View.GONE );
                if( line != null )
                    line.setVisibility( View.GONE );
                if( textView != null )
                    textView.setVisibility( View.GONE );
            }
            else
            {
                if( heading != null )
                    heading.setVisibility( View.VISIBLE );
                if( line != null )
                    line.setVisibility( View.VISIBLE );
                if( textView != null )
                {
                    textView.setText( trackInfoAlbum );
                    textView.setVisibility( View.VISIBLE );
                }
            }
            heading = trackInfoView.findViewById( R.id.year_heading );
            line = trackInfoView.findViewById( R.id.year_line );
            textView = (TextView) trackInfoView.findViewById( R.id.year_text );
            if( trackInfoYear == null || trackInfoYear.length() <= 0 )
            {
                if( heading != null )
                    heading.setVisibility( View.GONE );
                if( line != null )
                    line.setVisibility( View.GONE );
                if( textView != null )
                    textView.setVisibility( View.GONE );
            }
            else
            {
                if( heading != null )
                    heading.setVisibility( View.VISIBLE );
                if( line != null )
                    line.setVisibility( View.VISIBLE );
                if( textView != null )
                {
                    textView.setText( trackInfoYear );
                    textView.setVisibility( View.VISIBLE );
                }
            }
            heading = trackInfoView.findViewById( R.id.shoutcast_heading );
            line = trackInfoView.findViewById( R.id.shoutcast_line );
            textView = (TextView) trackInfoView.findViewById( R.id.shoutcast_text );
            if( trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0 )
            {
                if( heading != null )
                    heading.setVisibility( View.GONE );
                if( line != null )
                    line.setVisibility( View.GONE );
                if( textView != null )
                    textView.setVisibility( View.GONE );
            }
            else
            {
                if( heading != null )
                    heading.setVisibility( View.VISIBLE );
                if( line != null )
                    line.setVisibility( View.VISIBLE );
                if( textView != null )
                {
                    textView.setText( trackInfoShoutcast );
                    textView.setVisibility( View.VISIBLE );
                }
            }
            heading = trackInfoView.findViewById( R.id.description_heading );
            line = trackInfoView.findViewById( R.id.description_line );
            textView = (TextView) trackInfoView.findViewById( R.id.description_text );
            if( trackInfoDescription == null || trackInfoDescription.length() <= 0 )
            {
                if( heading != null )
                    heading.setVisibility( View.GONE );
                if( line != null )
                    line.setVisibility( View.GONE );
                if( textView != null )
                    textView.setVisibility( View.GONE );
            }
            else
            {
                if( heading != null )
                    heading.setVisibility( View.VISIBLE );
                if( line != null )
                    line.setVisibility( View.VISIBLE );
                if( textView != null )
                {
                    textView.setText( trackInfoDescription );
                    textView.setVisibility( View.VISIBLE );
                    // The scroll is posted so that it runs after the new description has been laid
                    // out, restoring the offset saved before a restart.
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById( R.id.scrollview );
                    if( scrollView != null )
                    {
                        scrollView.post( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scrollView.scrollTo( 0, trackInfoScrollY );
                            }
                        } );
                    }
                }
            }
            break;
        }
        case DIALOG_GETTING_TRACK_INFO:
            final AudioItem item = pendingTrack;
            if( item == null )
            {
                if( uiHandler != null )
                {
                    uiHandler.post( new Runnable()
                    {
                        public void run()
                        {
                            removeDialog( DIALOG_GETTING_TRACK_INFO );
                        }
                    } );
                }
                break;
            }
            if( item.type.isLive() )
            {
                // LIVE TRACK
                if( !isNewStream( item.uri ) )
                {
                    // Reached when isNewStream is false, that is when the uri is null or equals
                    // lastBadHtml. The dialog then shows the bare title without a network lookup.
                    showTrackInfo( item, LoadResult.empty() );
                    break;
                }
                // For getting info for live streams.
                pendingTrack = item;
                final StreamInfoTask2.ResultListener trackListener = new StreamInfoTask2.ResultListener()
                {
                    @Override
                    public void onResult( final LoadResult result )
                    {
                        showTrackInfo( item, result );
                    }
                };
                final StreamInfoTask2 metadataTaskForLive = new StreamInfoTask2( trackListener );
                metadataTask = metadataTaskForLive;
                metadataTaskForLive.execute( item.uri );
            }
            else
            {
                // OFFLINE TRACK
                pendingTrack = item;
                final StreamInfoTask2.ResultListener trackListener = new StreamInfoTask2.ResultListener()
                {
                    @Override
                    public void onResult( final LoadResult result )
                    {
                        showTrackInfo( item, result );
                    }
                };
                if( item.isAsset() )
                {
                    final AssetInfoTask metadataTaskForAsset = new AssetInfoTask( trackListener );
                    metadataTask = metadataTaskForAsset;
                    AssetFileDescriptor afd;
                    try
                    {
                        // Example: with playlist folder music and uri a.mp3, the asset opened is
                        // music/a.mp3. A null or empty folder opens a.mp3 as is.
                        String assetFile = item.uri;
                        String assetFolder = playlist != null ? playlist.folder : null;
                        if( assetFolder != null && !"".equals( assetFolder ) )
                            assetFile = assetFolder + "/" + assetFile;
                        afd = getAssets().openFd( assetFile );
                        metadataTaskForAsset.execute( afd );
                    }
                    catch( final IOException e )
                    {
                        // When the asset cannot be opened, the lookup is dropped and the progress
                        // dialog is removed, so no info dialog appears.
                        e.printStackTrace();
                        metadataTask = null;
                        pendingTrack = null;
                        if( uiHandler != null )
                        {
                            uiHandler.post( new Runnable()
                            {
                                public void run()
                                {
                                    removeDialog( DIALOG_GETTING_TRACK_INFO );
                                }
                            } );
                        }
                    }
                }
                else
                {
                    final StreamInfoTask metadataTaskForStream = new StreamInfoTask( trackListener );
                    metadataTask = metadataTaskForStream;
                    metadataTaskForStream.execute( item.uri );
                }
            }
            break;
        }
    }

    //
    // Ringtones
    //

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Request 50 returns from the write-settings screen. If access is now granted and a
        // request is parked, it moves on to the storage-permission step. If access is still
        // missing, the request is dropped. Every result still reaches the base class.
        switch( requestCode )
        {
        case 50:
            if( canWriteSettings() )
            {
                if( pendingRingtoneType != -1 && pendingItemIndex != -1 )
                    setSoundWithPermission( pendingRingtoneType, pendingItemIndex );
            }
            else
            {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
            break;
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    /**
     * A missing telephony service counts as a phone; otherwise any phone type except NONE does. A
     * device reporting PHONE_TYPE_NONE gets no ringtone entry and cannot set a ringtone.
     */
    private boolean isPhoneDevice()
    {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks in turn that external storage is mounted, a playlist exists, the index is valid and
     * the item is not live, and for a ringtone that the device is a phone. When all of these pass,
     * SetRingtoneService is started with the item, the playlist folder and the RingtoneManager
     * type. Each failed check shows its own toast instead.
     */
    private void setSystemSound( int trackIndex, int soundType )
    {
        if( isExternalStorageMounted() )
        {
            if( playlist != null )
            {
                final AudioItem audioItem = playlist.isValidIndex( trackIndex ) ? playlist.getItem( trackIndex ) : null;
                if( audioItem != null )
                {
                    if( audioItem.type.isLive() )
                    {
                        final String soundTypeName = getSoundTypeName( soundType );
                        Toast.makeText( this, getString( R.string.unable_to_set_live_stream, soundTypeName ),
                                Toast.LENGTH_LONG ).show();
                    }
                    else if( isPhoneDevice() || soundType != RingtoneManager.TYPE_RINGTONE )
                    {
                        final Intent ringtoneIntent = new Intent( this, SetRingtoneService.class );
                        ringtoneIntent.putExtra( "com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", audioItem );
                        ringtoneIntent.putExtra( "com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder );
                        ringtoneIntent.putExtra( "com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", soundType );
                        startService( ringtoneIntent );
                    }
                    else
                    {
                        Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG ).show();
                    }
                }
                else
                {
                    Toast.makeText( this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG ).show();
                }
            }
            else
            {
                Toast.makeText( this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG ).show();
            }
        }
        else
        {
            final String soundTypeName = getSoundTypeName( soundType );
            Toast.makeText( this, getString( R.string.unable_to_set_no_external_storage, soundTypeName ),
                    Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other type throws
     * IllegalArgumentException, so callers may pass only the ringtone, notification and alarm
     * types.
     */
    private String getSoundTypeName( int type )
    {
        String typeName = null;
        switch( type )
        {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString( R.string.ringtone );
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString( R.string.notification_sound );
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString( R.string.alarm_sound );
            break;
        default:
            throw new IllegalArgumentException( "Invalid type: " + type );
        }
        return typeName;
    }

    /**
     * @return Whether external storage is mounted or not.
     */
    private static boolean isExternalStorageMounted()
    {
        // Only the MEDIA_MOUNTED state counts, so a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
    }

    //
    // Misc
    //


    private String buildListeningText( AudioItem audioItem )
    {
        // Builds the share text for an item. The title is followed by album, artist and year in
        // parentheses, in that order and separated by commas, for whichever are present, and then
        // by the uri for streams. With no title, only the uri is used. The result is always
        // wrapped in listening_to. Example: title Song, artist Band, year 1999 and no album give
        // Song (Band, 1999).
        String listeningTo = "";
        if( audioItem != null )
        {
            String title = audioItem.title;
            if( title != null && title.length() > 0 )
            {
                final String album = audioItem.album;
                final String artist = audioItem.artist;
                final String year = audioItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if( hasAlbum || hasArtist || hasYear )
                {
                    title += " (";
                    if( hasAlbum )
                    {
                        title += album;
                        if( hasArtist )
                        {
                            title += ", " + artist;
                        }
                        if( hasYear )
                        {
                            title += ", " + year;
                        }
                    }
                    else if( hasArtist )
                    {
                        title += artist;
                        if( hasYear )
                        {
                            title += ", " + year;
                        }
                    }
                    else if( hasYear )
                    {
                        title += year;
                    }
                    title += ")";
                }
                if( audioItem.isStream() )
                {
                    if( title.length() > 0 )
                        title += " ";
                    title += audioItem.uri;
                }
                listeningTo += title;
            }
            else
            {
                final String uri = audioItem.uri;
                if( uri != null && uri.length() > 0 )
                    listeningTo += audioItem.uri;
            }
        }
        return getString( R.string.listening_to, listeningTo );
    }

    //
    // Playback controls
    //

    /** {@inheritDoc} */
    @Override
    public void onClick( View v )
    {
        // Handle clicks from the player buttons
        if( v == null )
            return;
        // Each control is matched by view id, and play, pause and stop do nothing until the
        // service is connected.
        final int id = v.getId();
        if( id == R.id.play )
        {
            // start playing
            if( audioService != null )
            {
                // Play hands the service this playlist and asks it to play this playlist's current
                // index, or index 0 when there is no playlist.
                audioService.setPlaylist( playlist );
                audioService.startPosition = 0;

                // Tell audio service to start playing track from the playlist
                // indexed by the currently selected index
                final Intent intent = new Intent( audioService.getPlayAction(),
                        null, this, audioService.getClass() );
                intent.putExtra( "com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist == null ? 0 : playlist.getCurrentIndex() );
                intent.putExtra( "com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0 );
                startService( intent );
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent( "Audio", "Play", "Audioplayer_1592590857_86c020aab6" );
            }
        }
        else if( id == R.id.pause )
        {
            if( audioService != null )
            {
                // Tell audio service to pause playing
                startService( new Intent( audioService.getPauseAction(),
                        null, this, audioService.getClass() ) );
            }
        }
        else if( id == R.id.stop )
        {
            if( audioService != null )
            {
                // Tell audio service to stop
                startService( new Intent( audioService.getStopAction(),
                        null, this, audioService.getClass() ) );
            }
        }
        else if( id == R.id.prev )
        {
            // Prev and next go to the service only when it plays this playlist. Otherwise they
            // move this playlist's cursor and redraw the rows without starting playback, and with
            // no playlist a toast is shown.
            if( isPlaylistActive() )
            {
                // Tell audio service to skip to the previous track
                startService( new Intent( audioService.getPreviousAction(),
                        null, this, audioService.getClass() ) );
            }
            else if( playlist != null )
            {
                playlist.previous();
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if( adapter != null )
                    adapter.notifyDataSetChanged();
            }
            else
            {
                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
            }
        }
        else if( id == R.id.next )
        {
            if( isPlaylistActive() )
            {
                // Tell audio service to skip to the next track
                startService( new Intent( audioService.getNextAction(),
                        null, this, audioService.getClass() ) );
            }
            else if( playlist != null )
            {
                playlist.next( Playlist.AdvanceReason.MANUAL );
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if( adapter != null )
                    adapter.notifyDataSetChanged();
            }
            else
            {
                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
            }
        }
        else if( id == R.id.indicator_shuffle )
        {
            // Change shuffle mode
            if( resolveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL )
                setShuffleMode( Playlist.ShuffleMode.SHUFFLE, getString( R.string.audio_shuffle_is_on ) );
            else
                setShuffleMode( Playlist.ShuffleMode.SEQUENTIAL, getString( R.string.audio_shuffle_is_off ) );
        }
        else if( id == R.id.indicator_repeat )
        {
            // Change repeat mode
            Playlist.RepeatMode mode = resolveRepeatMode();
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the resolved
            // mode, with a toast at each step.
            switch( mode )
            {
            case OFF:
                setRepeatMode( Playlist.RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
                break;
            case ALL_TRACKS:
                setRepeatMode( Playlist.RepeatMode.OFF, getString( R.string.repeat_is_off ) );
                break;
            case ONE_TRACK:
                setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
                break;
            }
        }
    }

    /**
     * Expands the refresh action view when the menu item exists. Otherwise it sets
     * startProgressWhenReady, and onCreateOptionsMenu starts the animation once the menu is built.
     */
    private void startRefreshAnimation()
    {
        if( refreshMenuItem != null )
        {
            android.support.v4.view.MenuItemCompat.expandActionView( refreshMenuItem );
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the action view if there is one and clears the deferred request, so a menu built
     * later does not start the animation.
     */
    private void stopRefreshAnimation()
    {
        if( refreshMenuItem != null )
            android.support.v4.view.MenuItemCompat.collapseActionView( refreshMenuItem );
        startProgressWhenReady = false;
    }

    /**
     * Updates the play, pause, stop, and playing timers.
     */
    private void refreshPlayerUi()
    {
        // The seek bar is looked up again on every call, and without it nothing is updated. With
        // this playlist active, the bar is enabled, and its range, position and both times come
        // from the service. The title is refreshed when stale, the one-second poll starts while
        // the service plays, and user drags seek the service. Otherwise the controls reset to 0:00
        // and no_track, blinking stops and the rows are redrawn.
        seekBar = (SeekBar) findViewById( R.id.seekbar );
        if( seekBar == null )
            return;
        if( audioService != null && isPlaylistActive() )
        {
            seekBar.setEnabled( true );
            if( audioService.hasTrack() )
            {
                seekBar.setMax( audioService.getDuration() );
                // The title is rewritten only when no title view is cached yet or the shown text
                // is null or no_track. An error message set by a broadcast therefore stays until
                // the view is dropped in onStop.
                if( trackTitleView == null || statusText == null
                        || statusText.equals( getString( R.string.no_track ) ) )
                    setTrackTitle( audioService.getNowPlayingText() );
                int position = audioService.getPosition();
                if( position != -1 )
                {
                    seekBar.setProgress( position );
                    setTimeCurrent( TimeFormatter.format( position ) );
                }
                else
                {
                    seekBar.setProgress( 0 );
                    setTimeCurrent( "0:00" );
                }
                int duration = audioService.getDuration();
                if( duration != -1 )
                    setTimeTotal( TimeFormatter.format( duration ) );
                else
                    setTimeTotal( "0:00" );
                // Starts the once-a-second poll; progressUpdater posts itself again while playback
                // continues.
                if( audioService.isPlaying() )
                    seekBar.postDelayed( progressUpdater, 1000 );
            }
            else
            {
                seekBar.setProgress( 0 );
            }
            seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onStopTrackingTouch( SeekBar bar )
                {
                }

                @Override
                public void onStartTrackingTouch( SeekBar bar )
                {
                }

                @Override
                public void onProgressChanged( SeekBar bar, int progress, boolean fromUser )
                {
                    // Only drags by the user seek, because progress set by code passes fromUser
                    // false. Example: dragging to 30000 seeks the service there when this list is
                    // active, and updates the elapsed time either way.
                    if( fromUser && audioService != null )
                    {
                        if( isPlaylistActive() )
                            audioService.seekTo( progress );
                        setTimeCurrent( TimeFormatter.format( progress ) );
                    }
                }
            } );
            setPlayButtonsVisible( audioService.isPlaying() );
        }
        else
        {
            seekBar.setEnabled( false );
            seekBar.setProgress( 0 );
            setPlayButtonsVisible( false );
            setTimeCurrent( "0:00" );
            setTimeTotal( "0:00" );
            setTrackTitle( getString( R.string.no_track ) );
            // Stop time blinking effect
            stopTimeBlink();
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if( adapter != null )
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the playlist manager to load the list saved in the playlist JSON file, passing maxAge
     * in milliseconds. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
     * second one triggers expandPlaylist.
     */
    private void startLoadPlaylist( long maxAge )
    {
        final Intent playlistLoader = new Intent( "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86c020aab6.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1592590857_86c020aab6_PlaylistManager.class );
        playlistLoader.putExtra( "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_86c020aab6_playlist.json" );
        playlistLoader.putExtra( "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge );
        startService( playlistLoader );
    }

    /**
     * The playlist is handed over through setCurrentPlaylist before the SAVE intent starts, using
     * the same file name that the load uses.
     */
    private void savePlaylistToFile()
    {
        final Intent playlistSaver = new Intent( "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86c020aab6.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1592590857_86c020aab6_PlaylistManager.class );
        playlistSaver.putExtra( "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_86c020aab6_playlist.json" );
        Audioplayer_1592590857_86c020aab6_PlaylistManager.setCurrentPlaylist( playlist );
        startService( playlistSaver );
    }

    /**
     * Toggles the play and pause buttons visibility.
     *
     * @param play If true, the play button becomes hidden and the pause button visible. If false, the pause button
     *             becomes hidden and the play button visible.
     */
    private void setPlayButtonsVisible( boolean play )
    {
        // play is forced to false unless this playlist is active, so playback of another list
        // shows the play button here.
        play = play && isPlaylistActive();
        if( playButton == null )
            playButton = (ImageButton) findViewById( R.id.play );
        if( playButton != null )
        {
            if( play )
                playButton.setVisibility( View.GONE );
            else
                playButton.setVisibility( View.VISIBLE );
        }
        if( pauseButton == null )
            pauseButton = (ImageButton) findViewById( R.id.pause );
        if( pauseButton != null )
        {
            if( play )
                pauseButton.setVisibility( View.VISIBLE );
            else
                pauseButton.setVisibility( View.GONE );
        }
    }

    /**
     * SHUFFLE tints the icon with the primary color. SEQUENTIAL and any other mode reset the
     * shuffle drawable and use the secondary color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        final ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable. OFF and ALL_TRACKS share the plain repeat
     * drawable and differ only in color: secondary for OFF, primary for ALL_TRACKS.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        final ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            switch (mode) {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One Toast is created on first use and reused after that; each later call only changes its
     * text and shows it again.
     */
    private Toast toast = null;

    /**
     * Displays a short popup message if non-null and non-empty.
     */
    private void showToast( String msg )
    {
        if( msg != null && msg.length() > 0 )
        {

            if( toast == null )
            {
                toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
            }
            if( toast != null )
            {
                toast.setText( msg );
                toast.show();
            }
        }
    }

    private void setTimeTotal( String time )
    {
        if( timeTotalView == null )
            timeTotalView = (TextView) findViewById( R.id.time_total );
        if( timeTotalView != null )
            timeTotalView.setText( time );
    }

    private void setTimeCurrent( String time )
    {
        if( timeCurrentView == null )
            timeCurrentView = (TextView) findViewById( R.id.time_current );
        if( timeCurrentView != null )
            timeCurrentView.setText( time );
    }

    /**
     * statusText is updated even when no title view exists, so the text is still saved and
     * restored.
     */
    private void setTrackTitle( String title )
    {
        statusText = title;
        if( trackTitleView == null )
            trackTitleView = (TextView) findViewById( R.id.track_title );
        if( trackTitleView != null )
            trackTitleView.setText( title );
    }

    /**
     * Stops the timer effect around the playing elapsed time widget.
     */
    private void stopTimeBlink()
    {
        // Does nothing until the elapsed-time view has been looked up by setTimeCurrent.
        if( blinkTimer != null && timeCurrentView != null )
        {
            blinkTimer.stop();
            timeCurrentView.setVisibility( View.VISIBLE );
        }
    }

    //
    // Audio Service interaction
    //

    /**
     * Connection to the audio service.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        /** {@inheritDoc} */
        @Override
        public void onServiceConnected( ComponentName name, IBinder binder )
        {
            // Bind audio service instance to activity
            audioService = (AudioService) ( (ServiceBinder) binder ).serviceRef.get();
            // On connect, the controls are redrawn and blinking starts if this list is paused.
            // Then the two playlists are matched. An equal, non-empty service list replaces this
            // screen's list. A missing or empty service list is replaced by this one, and a
            // different non-empty list is left alone. Pending auto play is then consumed, and both
            // mode indicators are redrawn.
            serviceBound = true;

            // Update user interface
            refreshPlayerUi();
            if( audioService != null && isPlaylistActive() )
                if( audioService.getState() == AudioService.PlaybackState.Paused )
                {
                    if( blinkTimer != null )
                        blinkTimer.start();
                }
            if( playlist != null && audioService != null )
            {
                Playlist activePlaylist = audioService.getPlaylist();
                if( activePlaylist != null && activePlaylist.size() != 0 )
                {
                    if( playlist.isSamePlaylist( activePlaylist ) )
                    {
                        // This screen adopts the service's own instance, so the adapter shows the
                        // index and state that the service already holds.
                        playlist = activePlaylist;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition( false );
                        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if( adapter != null )
                            adapter.setPlaylist( activePlaylist );
                    }
                }
                else
                {
                    audioService.setPlaylist( playlist );
                    audioService.startPosition = 0;
                    audioService.setKeepPosition( false );
                }
                final boolean sameList = playlist.isSamePlaylist( audioService.getPlaylist() );
                // Follows the same play rule as setupPlaylistAdapter. Here autoPlayFirst is
                // cleared in both branches, so the request cannot fire again later.
                if( autoPlayIndex >= 0 )
                {
                    if( audioService.isStopped() || audioService.isPaused() && !sameList )
                        playTrackAt( autoPlayIndex );
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                }
                else if( autoPlayFirst )
                {
                    if( audioService.isStopped() || audioService.isPaused() && !sameList )
                        playTrackAt( 0 );
                    autoPlayFirst = false;
                }
            }
            updateShuffleIndicator( resolveShuffleMode() );
            updateRepeatIndicator( resolveRepeatMode() );
        }

        /** {@inheritDoc} */
        @Override
        public void onServiceDisconnected( ComponentName name )
        {
            // Only the flag changes; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection to the audio cache service.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        /** {@inheritDoc} */
        @Override
        public void onServiceConnected( ComponentName name, IBinder binder )
        {
            // Bind audio cache service instance to activity
            audioCacheService = (AudioCacheService) ( (ServiceBinder) binder ).serviceRef.get();
            // Once bound, the cache service gets its current file set, and startLoadIfNotNotFound
            // is called with this screen's cache file name. onStart has already set cacheBound
            // from the bindService result.
            cacheBound = true;
            audioCacheService.setCurrentFile( "audio_cache.dat" );
            audioCacheService.startLoadIfNotNotFound( "Audioplayer_1592590857_86c020aab6_cache.dat" );
        }

        /** {@inheritDoc} */
        @Override
        public void onServiceDisconnected( ComponentName name )
        {
            cacheBound = false;
            trackInfoLoader = null;
        }
    };

    //
    // Receivers
    //

    /**
     * Receive broadcast messages from the audio service.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * {@link BroadcastReceiver} that reacts to {@link AudioService} broadcasts.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            // Determine the action of the broadcast
            String action = intent.getAction();
            // Every broadcast is ignored while no service is connected, or while the service plays
            // a different playlist or none.
            if( !isPlaylistActive() )
                return;
            if( "com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals( action ) )
            {
                final String state = intent.getStringExtra( "com.ixlerel.dev423122.app794532.extra.STATE" );
                intent.getIntExtra( "com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0 );
                // The STATE extra must hold the name of a PlaybackState constant, because valueOf
                // throws for anything else, including null.
                switch( AudioService.PlaybackState.valueOf( state ) )
                {
                // Preparing shows the pause button at once, before playback begins, and resets the
                // elapsed time to 0:00.
                case Preparing:
                    if( audioService != null )
                        setTrackTitle( audioService.getNowPlayingText() );
                    setPlayButtonsVisible( true );
                    stopTimeBlink();
                    if( seekBar != null )
                        seekBar.setProgress( 0 );
                    setTimeCurrent( "0:00" );
                    break;
                case Stopped:
                    if( seekBar == null )
                        seekBar = (SeekBar) findViewById( R.id.seekbar );
                    if( seekBar != null )
                        seekBar.setProgress( 0 );
                    setTimeCurrent( "0:00" );
                    setPlayButtonsVisible( false );
                    stopTimeBlink();
                    // A stop blanks a real title but keeps no_track on screen.
                    if( statusText != null && !statusText.equals( getString( R.string.no_track ) ) )
                        setTrackTitle( "" );
                    break;
                case Playing:
                    // Refresh player UI
                    refreshPlayerUi();
                    setPlayButtonsVisible( true );
                    stopTimeBlink();
                    break;
                case Paused:
                    setPlayButtonsVisible( false );
                    if( blinkTimer != null )
                        blinkTimer.start();
                    break;
                default:
                    break;
                }
                // Every state change redraws the rows so that the row states follow the service.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if( adapter != null )
                    adapter.notifyDataSetChanged();
            }
            else if( "com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals( action ) )
            {
                // Position updates are dropped while the seek bar has not been looked up yet.
                if( seekBar != null )
                {
                    int seekPosition = intent.getIntExtra( "com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0 );
                    seekBar.setProgress( seekPosition );
                    setTimeCurrent( TimeFormatter.format( seekPosition ) );
                }
            }
            else if( "com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) )
            {
                String newStatusText = intent
                        .getStringExtra( "com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT" );
                // Example: an empty text becomes no_track. A real text arriving while the service
                // is stopped becomes blank, unless no_track is already shown.
                if( newStatusText == null || newStatusText.length() == 0 )
                    newStatusText = getString( R.string.no_track );
                else if( audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped )
                {
                    if( statusText != null && !statusText.equals( getString( R.string.no_track ) ) )
                        newStatusText = "";
                }
                setTrackTitle( newStatusText );
            }
            else if( "com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals( action ) )
            {
            }
            else if( "com.ixlerel.dev423122.app794532.broadcast.ERROR".equals( action ) )
            {
                // An error message replaces the title, while a missing message leaves the title as
                // it is.
                String errorMessage = intent.getStringExtra( "com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE" );
                if( errorMessage != null )
                    setTrackTitle( errorMessage );
            }
        }
    }

    /**
     * {@link BroadcastReceiver} for {@link AudioCacheService} broadcasts.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
        }
    }

    /**
     * Receive broadcast messages from {@link SetRingtoneService}.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * {@link BroadcastReceiver} that reacts to {@link SetRingtoneService} broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            // Determine the action of the broadcast
            final String action = intent.getAction();
            if( "com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals( action ) )
            {
            }
            else if( "com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals( action ) )
            {
            }
        }
    }

    //
    // Playlist handling
    //

    /**
     * Receives broadcast messages from the {@link Audioplayer_1592590857_86c020aab6_PlaylistManager}.
     */
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * {@link BroadcastReceiver} that reacts to {@link Audioplayer_1592590857_86c020aab6_PlaylistManager} broadcasts.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            // Determine the action of the broadcast
            final String action = intent.getAction();
            // A freshly loaded list takes the resolved modes, reaches the service through
            // setPlaylistFromManager, fills the adapter and is saved back to its file. The
            // controls are then refreshed, and blinking starts if the list is paused.
            if( "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86c020aab6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) )
            {
                // This is true when the service has no playlist or already plays one equal to the
                // old list. It must be worked out before playlist is replaced
                // below, because it compares against the previous value.
                final boolean syncAudioService = audioService != null
                        && ( audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist( playlist ) );
                // The modes are resolved before playlist is replaced, so any fallback to the
                // playlist still reads the old list.
                final Playlist.RepeatMode repeatMode = resolveRepeatMode();
                final Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
                final Playlist newPlaylist = Audioplayer_1592590857_86c020aab6_PlaylistManager.getCurrentPlaylist();
                if( newPlaylist != null )
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistFromManager( playlist );
                    setupPlaylistAdapter();
                    updateShuffleIndicator( resolveShuffleMode() );
                    updateRepeatIndicator( resolveRepeatMode() );
                    savePlaylistToFile();
                    // audioService is known to be non-null here, because syncAudioService can only
                    // be true when it is.
                    if( syncAudioService )
                    {
                        audioService.setPlaylist( playlist );
                        audioService.startPosition = 0;
                    }
                    refreshPlayerUi();
                    if( audioService != null && isPlaylistActive() )
                        if( audioService.getState() == AudioService.PlaybackState.Paused )
                        {
                            if( blinkTimer != null )
                                blinkTimer.start();
                        }
                }
            }
            else if( "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86c020aab6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) )
            {
                // No saved list could be used, so the list is built again from the resources.
                expandPlaylist();
            }
            else if( "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86c020aab6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) )
            {
                // Follows the same steps as PLAYLIST_LOADED, except that nothing is saved here,
                // since the expand request asked the manager to save. The refresh animation stops
                // whether or not a list arrived.
                final boolean syncAudioService = audioService != null
                        && ( audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist( playlist ) );
                final Playlist.RepeatMode repeatMode = resolveRepeatMode();
                final Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
                final Playlist newPlaylist = Audioplayer_1592590857_86c020aab6_PlaylistManager.getCurrentPlaylist();
                if( newPlaylist != null )
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistFromManager( playlist );
                    setupPlaylistAdapter();
                    updateShuffleIndicator( resolveShuffleMode() );
                    updateRepeatIndicator( resolveRepeatMode() );
                    if( syncAudioService )
                    {
                        audioService.setPlaylist( playlist );
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshAnimation();
            }
            else if( "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86c020aab6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) )
            {
            }
            else if( "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86c020aab6.PlaylistManager.broadcast.ERROR".equals( action ) )
            {
                // The STATUS extra must be a PlaylistStatus name for valueOf. Only ERROR_EXPANDING
                // changes anything: it stops the refresh animation.
                String statusStr = intent.getStringExtra( "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS" );
                if( statusStr != null )
                {
                    PlaylistStatus status = PlaylistStatus.valueOf( statusStr );
                    switch( status )
                    {
                    case ERROR_EXPANDING:
                        stopRefreshAnimation();
                        break;
                    case ERROR_LOADING:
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

    /**
     * Hands the given playlist to the audio service, keeping the current track when the service already plays
     * an equal playlist.
     */
    private void setPlaylistFromManager( Playlist newPlaylist )
    {
        // Needs both a connected service and a new list. If the service holds a different instance
        // from this screen's list, and a list not equal to the new one, the method returns and the
        // service keeps its list. If the two lists are equal, the new list takes over the
        // service's current position. In the cases that do not return, the new list copies the
        // service's playback state when the service has a list, and then goes to the service with
        // start position 0.
        if( audioService != null && newPlaylist != null )
        {
            final Playlist activePlaylist = audioService.getPlaylist();
            if( activePlaylist != null )
            {
                Playlist.isLoggingEnabled();
                if( !activePlaylist.isSameInstance( playlist ) )
                {
                    if( !activePlaylist.isSamePlaylist( newPlaylist ) )
                        return;
                    int index = activePlaylist.getCurrentIndex();
                    // Example: a service list at index 2, whose item matches the service's current
                    // item, gives 2. If the items do not match, the current item is searched for
                    // in the new list, first as an item and then by uri. A result of -1 leaves the
                    // new list's index unchanged.
                    if( index == -1 || !AudioItem.areSame( activePlaylist.getItem( index ), audioService.getCurrentItem() ) )
                    {
                        final AudioItem current = audioService.getCurrentItem();
                        if( current != null )
                        {
                            index = newPlaylist.indexOf( current );
                            if( index == -1 )
                                index = newPlaylist.indexOfUri( current.uri );
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if( newPlaylist.isValidIndex( index ) )
                        newPlaylist.setCurrentIndex( index );
                }
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist( newPlaylist );
            audioService.startPosition = 0;
        }
    }

}
