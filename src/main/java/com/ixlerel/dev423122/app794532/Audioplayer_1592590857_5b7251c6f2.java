/*
 * Runs an audio player screen. It lists a playlist in a RecyclerView, drives playback through a
 * bound AudioService and tracks downloads through a bound AudioCacheService. The playlist is
 * either built at once from resource arrays or loaded and expanded by the playlist manager
 * service, which reports back by local broadcast; PlaylistManagerReceiver then swaps mPlaylist,
 * syncs it into the audio service and rebinds the adapter. onStart binds both services and
 * registers three receivers, and onStop undoes all of it, so the service fields may be null or
 * stale at any moment and nearly every method checks them first. Shuffle and repeat modes are
 * stored in SharedPreferences and pushed to both the local and the service playlist. Track info
 * uses managed dialogs: 3 shows progress while a metadata task runs, then 2 shows the result.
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

import com.ixlerel.dev423122.app794532.Playlist.RepeatMode;
import com.ixlerel.dev423122.app794532.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Receives clicks from the transport buttons through onClick, row taps through onItemClick and
 * per-row context menus through onCreateContextMenu. All three lean on mPlaylist, and on
 * mAudioService when it is bound.
 */
public class Audioplayer_1592590857_5b7251c6f2 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean initialFlag = true;
    /**
     * Static, so one checker serves every instance of this screen; isParentReachable queries it
     * with the "material" key.
     */
    private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();

    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;

    /**
     * The metadata task currently filling the track info dialog. onTrackInfoLoaded clears it, and
     * onDestroy or a cancel of the progress dialog cancels it, so at most one fetch is tracked at
     * a time.
     */
    MetadataTask mMetadataTask;
    private MetadataTask mPendingPlaylistLoader;
    private AudioServiceReceiver mAudioServiceReceiver;
    private SetRingtoneReceiver mSetRingtoneReceiver;
    private PlaylistManagerReceiver mPlaylistManagerReceiver;

    private Playlist mPlaylist;
    private AudioService mAudioService;
    private AudioCacheService mAudioCacheService;
    private SeekBar mSeekBar;
    private int mSwatchColor;
    private TextView mTimeTotalView;
    private TextView mTimeCurrentView;
    private TextView mTrackTitleView;
    private String mStatusText;

    /**
     * Track info dialog contents are kept in fields rather than only in the view.
     * onSaveInstanceState writes them, onCreate restores them and onPrepareDialog reads them, so a
     * rebuilt dialog shows the same text and scroll offset after recreation.
     */
    int mTrackInfoScrollY;
    String mTrackInfoTitle;
    String mTrackInfoAlbum;
    String mTrackInfoArtist;
    String mTrackInfoYear;
    String mTrackInfoShoutcast;
    String mTrackInfoDescription;

    private View mTrackInfoView;
    private boolean mPlaylistExpandable;
    /**
     * Passed to AppLabels.getLabel to build the fallback share text when no track text is
     * available.
     */
    int mSourceId = -1;
    /**
     * Both colors start as a translucent white and are replaced by applyToolbarColors. Primary
     * tints play, pause, prev, next and the time and title texts, and marks active shuffle and
     * repeat states; secondary tints the inactive shuffle and repeat indicators.
     */
    private int mPrimaryColor = 0xDFFFFFFF;
    private int mSecondaryColor = 0xDFFFFFFF;
    /**
     * Whether the options menu keeps the refresh item. It is set when the playlist is expandable
     * and is saved across recreation.
     */
    private boolean mNeedRefreshAction;
    /**
     * Remembers a startRefresh call made before the refresh menu item existed; onCreateOptionsMenu
     * starts the animation once the item is found, and stopRefresh clears the flag.
     */
    private boolean mStartProgressWhenReady;
    boolean mShowingTrackInfo;
    /**
     * mServiceBound turns true only in onServiceConnected, not when bindService is called.
     * mServiceStarting covers the gap between the two so that onStart does not bind twice; onStop
     * resets both.
     */
    private boolean mServiceBound = false;
    private boolean mCacheBound = false;
    private boolean mServiceStarting = false;
    /**
     * Set in onRetainCustomNonConfigurationInstance, which runs during a configuration change, and
     * reset in onPause.
     */
    private boolean mConfigChanging;
    /**
     * These flags gate the ringtone, notification, alarm and share entries of the row context menu
     * and the share action in the options menu; each entry is added only while its flag is true.
     */
    private boolean mRingtoneEnabled = false;
    private boolean mNotificationEnabled = false;
    private boolean mAlarmEnabled = false;
    private boolean mShareEnabled = false;
    private boolean mShareMenuEnabled = false;
    /**
     * True only on a fresh launch that did not come from the notification. onServiceConnected or
     * setupAdapter consumes it once, whichever first has both a playlist and a bound service.
     */
    private boolean mAutoPlayFirst;

    /**
     * One reused Toast, so repeated shuffle or repeat taps replace the shown text instead of
     * queueing new toasts.
     */
    private Toast mToast = null;

    /**
     * The track whose info is being fetched. It is saved as a Parcelable, so after recreation
     * onCreate treats the info dialog as pending and the progress dialog can restart the fetch for
     * the same track.
     */
    AudioItem mPendingTrack;

    private LocalBroadcastManager mBroadcastManager;

    /**
     * Created while the activity is being constructed, so posted runnables run on the main thread;
     * onTrackInfoLoaded relies on this to touch dialogs from task callbacks.
     */
    private final Handler mHandler = new Handler();
    private int mLastRotation = -1;
    /**
     * Volatile because task callbacks may read it off the main thread. isNewBadHtml compares a
     * stream URI against it, and it is saved and restored under the key "LastBad7Html".
     */
    volatile String mLastBadHtml;

    /**
     * Pending ringtone request, kept across the permission prompt and the write-settings screen.
     * The type is 1 for ringtone, 2 for notification or 3 for alarm, and the index is the playlist
     * position; -1 in either means nothing is pending.
     */
    private int mPendingRingtoneType = -1;
    private int mPendingItemIndex = -1;

    /**
     * Found in onCreateOptionsMenu when the refresh action is kept; null before the menu exists or
     * when the item was removed. startRefresh and stopRefresh expand and collapse its action view.
     */
    private MenuItem mRefreshMenuItem;

    private PlayerType mPlayerType = PlayerType.STREAM;

    private boolean mBlinkState;

    /**
     * Each tick flips the current-time label between visible and invisible, giving a blink while
     * playback is paused. Ticks are ignored until the label has been looked up; stopBlink stops
     * the timer and leaves the label visible.
     */
    private BlinkTimer mBlinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (null != mTimeCurrentView) {
                if (mBlinkState) {
                    mTimeCurrentView.setVisibility(View.VISIBLE);
                }
                else {
                    mTimeCurrentView.setVisibility(View.INVISIBLE);
                }

                mBlinkState = !mBlinkState;
            }
        }
    });

    /**
     * Track to play as soon as a playlist and a bound service are both present, taken from the
     * "AutoPlayTrack" extra on first creation only. -1 means none, and it is reset to -1 once
     * used.
     */
    private int mAutoPlayIndex = -1;

    /**
     * Called when AudioService binds. It adopts or seeds the service playlist, resumes blinking if
     * playback is paused, performs any one-shot auto-play and finally syncs the shuffle and repeat
     * indicators.
     */
    private ServiceConnection mAudioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // The service object comes from serviceRef on the shared ServiceBinder; the code below
            // checks mAudioService for null before using it.
            mAudioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            mServiceBound = true;
            // Runs before the playlist reconciliation below, so the seek bar and title reflect
            // whatever the service is already playing.
            refreshSeekBar();

            if (mAudioService != null) {
                if (isPlayingThisPlaylist()) {
                    if (mAudioService.getState() == AudioService.PlaybackState.Paused) {
                        if (mBlinkTimer != null) {
                            mBlinkTimer.start();
                        }
                    }
                }
            }

            if (mPlaylist != null && mAudioService != null) {
                final Playlist servicePlaylist = mAudioService.getPlaylist();

                // An idle service with no tracks simply receives this screen's playlist, starting
                // at position 0 without keeping a previous position.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    mAudioService.setPlaylist(mPlaylist);
                    mAudioService.startPosition = 0;
                    mAudioService.setKeepPosition(false);
                }
                else if (mPlaylist.isSamePlaylist(servicePlaylist)) {
                    mPlaylist = servicePlaylist;
                    mAudioService.startPosition = 0;
                    mAudioService.setKeepPosition(false);

                    final PlaylistAdapter adapter = (PlaylistAdapter) mRecyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                boolean playlistsEqual = mPlaylist.isSamePlaylist(mAudioService.getPlaylist());
                // && binds tighter than ||, so this reads: stopped, or paused on a different
                // playlist. Example: the service is paused on this very playlist, so canAutoPlay
                // is false and the user's paused track is not replaced by an auto-start.
                boolean canAutoPlay = mAudioService.isStopped() || mAudioService.isPaused() && !playlistsEqual;

                // An explicit auto-play index wins over "play first". Both one-shot flags are
                // cleared even when canAutoPlay is false, so a later reconnect cannot start
                // playback unexpectedly.
                if (mAutoPlayIndex >= 0) {
                    if (canAutoPlay) {
                        playTrack(mAutoPlayIndex);
                    }
                    mAutoPlayIndex = -1;
                    mAutoPlayFirst = false;
                }
                else if (mAutoPlayFirst) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    mAutoPlayFirst = false;
                }
            }

            // Done after any playlist swap above, because getShuffleMode and getRepeatMode fall
            // back to mPlaylist or the service when no preference is available.
            updateShuffleButton(getShuffleMode());
            updateRepeatButton(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mAudioService keeps its reference, so later calls may
            // still reach the old service object, and playTrack rebinds when it sees the flag
            // false.
            mServiceBound = false;
        }
    };

    private ServiceConnection mCacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // Binding is reported as done here, although onStart already set mCacheBound from the
            // return value of bindService.
            mAudioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            mCacheBound = true;

            // Sets the cache service's current data file and then calls startLoadIfNotNotFound
            // with this player's own cache file name.
            mAudioCacheService.setCurrentFile("audio_cache.dat");
            mAudioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_5b7251c6f2_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mCacheBound = false;
            // Drops the pending loader together with the connection.
            mPendingPlaylistLoader = null;
        }
    };

    private CacheSyncTask mSyncTask;

    /**
     * Background pass that reconciles the cache service's per-URI entries with the files on disk
     * and with what the audio service is playing. It returns true when any entry changed, and
     * onPostExecute then redraws the list. It reads the activity's fields from the worker thread
     * and checks isCancelled before each item, so onStop can cut it short.
     */
    final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean> {
        Audioplayer_1592590857_5b7251c6f2 activity;

        @Override
        protected Boolean doInBackground(Object... params) {
            // Accumulates across all items; one changed entry is enough to trigger a full adapter
            // refresh.
            boolean refresh = false;

            if (activity.mPlaylist != null && activity.mAudioCacheService != null) {
                final boolean clearUnavailableCache = CacheSettings.isEnabled();
                final boolean autoDownloadNext = CacheSettings.isAutoDownloadEnabled();

                if (activity.mAudioService != null) {
                    // When the service plays a different playlist, nowPlaying is an empty item, so
                    // isSameTrack is false for every row and no row is treated as active.
                    final boolean gotServiceWithMatchingPlaylist = activity.mPlaylist.isSamePlaylist(activity.mAudioService.getPlaylist());
                    final AudioItem nowPlaying = gotServiceWithMatchingPlaylist ? activity.mAudioService.getCurrentItem() : AudioItem.empty();
                    final int numItems = activity.mPlaylist.size();

                    for (int i = 0; i < numItems; i++) {
                        if (isCancelled()) {
                            break;
                        }

                        final AudioItem item = activity.mPlaylist.getItem(i);

                        if (item != null) {
                            final String uri = item.uri;
                            final boolean active = item.isSameTrack(nowPlaying);

                            // Only URIs the cache service already knows are reconciled; unknown
                            // URIs skip straight to the active-track update below.
                            if (activity.mAudioCacheService.isInMap(uri)) {
                                final CacheItem cacheItem = activity.mAudioCacheService.getItem(uri);

                                if (cacheItem.partial) {
                                    // A file counts as present only if the cache is enabled and the
                                    // file name is non-empty. If the cache is off, every
                                    // cached item is marked uncached.
                                    final boolean fileExists = clearUnavailableCache
                                            && activity.mAudioCacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && new File(activity.mAudioCacheService.getFilePath(cacheItem.fileName)).exists();

                                    if (!fileExists) {
                                        activity.mAudioCacheService.setFlag(uri, false);
                                        refresh = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A DOWNLOADED entry keeps its state and has its flag set when
                                    // its file is found; otherwise it drops back to NONE. refresh
                                    // is set in both cases so the row is redrawn.
                                    final boolean fileExists = clearUnavailableCache
                                            && activity.mAudioCacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && new File(activity.mAudioCacheService.getFilePath(cacheItem.fileName)).exists();

                                    if (fileExists) {
                                        activity.mAudioCacheService.setFlag(uri, true);
                                    }
                                    else {
                                        activity.mAudioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }

                                    refresh = true;
                                }

                                final CacheItem.CacheState state = cacheItem.state;

                                // Queued entries are sent to download only when auto-download is
                                // on, the item is downloadable and it is not a live stream.
                                if (autoDownloadNext
                                        && state == CacheItem.CacheState.QUEUED) {

                                    if (item.isDownloadable()) {
                                        if (!item.type.isLive()) {
                                            activity.mAudioCacheService.download(item.uri);
                                        }
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING)
                                        && (!gotServiceWithMatchingPlaylist || !active)) {
                                    // A row marked PLAYING or STREAMING that is no longer the
                                    // service's active track is demoted to STOPPED, so only one
                                    // row shows live playback.
                                    activity.mAudioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    refresh = true;
                                }
                            }

                            // The active track's state mirrors the service: playing while
                            // streaming gives STREAMING, playing from a file gives PLAYING, and
                            // paused gives PAUSED. A stopped service leaves the state untouched.
                            // This runs even for URIs the cache map does not yet hold.
                            if (gotServiceWithMatchingPlaylist && active) {
                                if (activity.mAudioService.isPlaying()) {
                                    if (activity.mAudioService.isStreaming()) {
                                        activity.mAudioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                        refresh = true;
                                    }
                                    else {
                                        activity.mAudioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                        refresh = true;
                                    }
                                }
                                else if (activity.mAudioService.isPaused()) {
                                    activity.mAudioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    refresh = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without a bound audio service, only the file-existence checks run; no
                    // playback states are touched because there is no current track to compare
                    // against.
                    final int numItems = activity.mPlaylist.size();

                    for (int i = 0; i < numItems; i++) {
                        if (isCancelled()) {
                            break;
                        }

                        final AudioItem item = activity.mPlaylist.getItem(i);

                        if (item != null) {
                            final String uri = item.uri;

                            if (activity.mAudioCacheService.isInMap(uri)) {
                                final CacheItem cacheItem = activity.mAudioCacheService.getItem(uri);

                                if (cacheItem.partial) {
                                    final boolean fileExists = clearUnavailableCache
                                            && activity.mAudioCacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && new File(activity.mAudioCacheService.getFilePath(cacheItem.fileName)).exists();

                                    if (!fileExists) {
                                        activity.mAudioCacheService.setFlag(uri, false);
                                        refresh = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    final boolean fileExists = clearUnavailableCache
                                            && activity.mAudioCacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && new File(activity.mAudioCacheService.getFilePath(cacheItem.fileName)).exists();

                                    if (fileExists) {
                                        activity.mAudioCacheService.setFlag(uri, true);
                                    }
                                    else {
                                        activity.mAudioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }

                                    refresh = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.mPlaylist != null) {
                final AudioCacheService service = activity.mAudioCacheService;
            }

            return refresh;
        }

        @Override
        protected void onPostExecute(Boolean refresh) {
            // A cancelled task never touches the UI, even when it found changes before it was
            // cancelled.
            if (!isCancelled() && refresh.booleanValue()) {
                if (activity.mRecyclerView != null) {
                    final RecyclerView.Adapter recyclerAdapter = activity.mRecyclerView.getAdapter();

                    if (recyclerAdapter != null) {
                        recyclerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            // NOP
        }
    }

    /**
     * Self-rescheduling updater: each run copies the service position into the seek bar and time
     * label, then posts itself again 1000 ms later while the service reports playing. The chain
     * ends on its own once playback stops or the service or seek bar is gone.
     */
    private Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (null != mAudioService) {
                if (null != mSeekBar) {
                    final int currentPosition = mAudioService.getPosition();

                    // -1 means the service has no position; the label then shows "0:00" instead of
                    // formatting -1.
                    if (currentPosition != -1) {
                        mSeekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));

                    }
                    else {
                        mSeekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }

                    if (mAudioService.isPlaying()) {
                        mSeekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    @Override
    public String[] getParentClassNamesArray() {
        // The class names of possible parent screens come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_5b7251c6f2_activity_title);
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
    protected void onUserLeaveHint() {
        // NOP
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Inflates the transport controls, wires the buttons, restores saved UI state and then either
     * builds the playlist at once or asks the playlist manager for it, depending on whether the
     * playlist is expandable and whether the manager is already busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1592590857_5b7251c6f2_activity_title);
        final ViewStub controls = (ViewStub) findViewById(R.id.music_controls);

        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // With NO_ID, the inflated root keeps the ID from its own layout instead of taking one
            // from the stub.
            controls.setInflatedId(View.NO_ID);
            final View inflated = controls.inflate();

            if (inflated == null) {
                controls.setVisibility(View.GONE);
            }
        }

        // Play and pause are cached in fields because setPlayPauseVisible toggles them often; the
        // other buttons are looked up only here to attach the click listener.
        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }

        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(this);
        }

        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(this);
        }

        final ImageButton previousButton = (ImageButton) findViewById(R.id.prev);

        if (previousButton != null) {
            previousButton.setOnClickListener(this);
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

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The layout must contain the recycler; many later methods call mRecyclerView without
        // checking it for null.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // True while the track info dialog is shown or its data is still being fetched
        boolean trackInfoPending;

        // A saved fetch in progress (mPendingTrack) also counts as pending, so after rotation the
        // playlist load below is treated the same as when the dialog itself was showing.
        if (null != savedInstanceState) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            mShowingTrackInfo = trackInfoPending;
            mLastBadHtml = savedInstanceState.getString("LastBad7Html");
            mPendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");

            if (mPendingTrack != null) {
                trackInfoPending = true;
            }

            mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
            mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            mStatusText = savedInstanceState.getString("StatusText");

            // Restores the last title or status text, including error messages, which
            // refreshSeekBar then keeps unless it is the no-track placeholder.
            if (mStatusText != null) {
                setTrackTitle(mStatusText);
            }

            mStartProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            mPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoPending = false;
        }

        boolean fromNotification = false;
        final Intent intent = getIntent();

        if (intent != null) {
            // Read only on first creation, so a rotation does not start the auto-play track a
            // second time.
            mAutoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Example: launched from the notification, fromNotification is true, so nothing plays
        // automatically and whatever the service is doing is left alone.
        mAutoPlayFirst = savedInstanceState == null && !fromNotification;

        // When the manager is idle, an expandable playlist is loaded from its saved JSON with a
        // maximum age of one day (86,400,000 ms), or 0 while track info is showing or pending. A
        // non-expandable playlist is built right here from the four resource arrays and bound to
        // the adapter.
        if (!Audioplayer_1592590857_5b7251c6f2_PlaylistManager.isLoadingOrExpanding(this)) {
            mPlaylistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_5b7251c6f2_track_types, R.array.Audioplayer_1592590857_5b7251c6f2_track_files);

            if (mPlaylistExpandable) {
                mNeedRefreshAction = true;
                loadPlaylistAsync(!mShowingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0);
            }
            else {
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // This ID must match the one used in expandPlaylist, because isSamePlaylist
                // comparisons against the service's playlist depend on it.
                expander.id = "Audioplayer_1592590857_5b7251c6f2/" + "playlist_101";
                final Playlist.PlaylistExpander tracks = expander.addTracks(this, R.array.Audioplayer_1592590857_5b7251c6f2_track_files, R.array.Audioplayer_1592590857_5b7251c6f2_track_titles, R.array.Audioplayer_1592590857_5b7251c6f2_track_descriptions, R.array.Audioplayer_1592590857_5b7251c6f2_track_types);
                tracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                tracks.creatorId = getClass().getName();
                mPlaylist = tracks.build();
                setupAdapter();
            }
        }
        else {
            // The manager is already loading or expanding, so no second request is sent. On a
            // fresh start the expandable flag is computed here; after recreation the restored
            // flags are kept. An expansion in progress shows the refresh animation, and its
            // broadcast arrives once the receiver is registered in onStart.
            if (null == savedInstanceState) {
                mPlaylistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_5b7251c6f2_track_types, R.array.Audioplayer_1592590857_5b7251c6f2_track_files);
                mNeedRefreshAction = mPlaylistExpandable;
            }

            if (Audioplayer_1592590857_5b7251c6f2_PlaylistManager.isExpanding(this)) {
                startRefresh();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        if (display != null) {
            mLastRotation = display.getRotation();
        }

        // -1 means "derive from the toolbar theme"; onToolbarSwatchReady later calls this method
        // again with the swatch foreground color.
        applyToolbarColors(-1);
    }

    /**
     * Sets mPrimaryColor from the override, or from the toolbar theme when the override is -1,
     * then derives mSecondaryColor from the theme, falling back to the primary when no toolbar
     * theme exists. The colors are then applied as SRC_IN tints or text colors to each control
     * that is present. -1 is also opaque white (0xFFFFFFFF), so an opaque white override is
     * treated as "use the theme".
     */
    private void applyToolbarColors(int overrideColor) {
        if (overrideColor == -1) {
            final int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

            if (toolbarTheme != 0) {
                mPrimaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        }
        else {
            mPrimaryColor = overrideColor;
        }

        mSecondaryColor = mPrimaryColor;
        final int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

        if (toolbarTheme != 0) {
            final int primaryColor = mPrimaryColor;
            mSecondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
        }

        final ImageView play = (ImageView) findViewById(R.id.play);

        if (play != null) {
            play.setColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pause = (ImageView) findViewById(R.id.pause);

        if (pause != null) {
            pause.setColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView trackTitle = (TextView) findViewById(R.id.track_title);

        if (trackTitle != null) {
            trackTitle.setTextColor(mPrimaryColor);
        }

        final TextView timeCurrent = (TextView) findViewById(R.id.time_current);

        if (timeCurrent != null) {
            timeCurrent.setTextColor(mPrimaryColor);
        }

        final ImageView prev = (ImageView) findViewById(R.id.prev);

        if (prev != null) {
            prev.setColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView next = (ImageView) findViewById(R.id.next);

        if (next != null) {
            next.setColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);

        if (shuffle != null) {
            shuffle.setColorFilter(mSecondaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeat != null) {
            repeat.setColorFilter(mSecondaryColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView timeTotal = (TextView) findViewById(R.id.time_total);

        if (timeTotal != null) {
            timeTotal.setTextColor(mPrimaryColor);
        }
    }

    /**
     * The controls background changes only for a real swatch (not -1); the foreground color is
     * always passed on, and -1 there falls back to the theme colors.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int foregroundColor) {
        if (swatchColor != -1) {
            mSwatchColor = swatchColor;
            final LinearLayout musicControlsLayoutObject = (LinearLayout) findViewById(R.id.music_controls);

            if (null != musicControlsLayoutObject) {
                musicControlsLayoutObject.setBackgroundColor(mSwatchColor);
            }
        }

        applyToolbarColors(foregroundColor);
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Binds both services, registers the three local receivers once per start and refreshes the
     * transport UI. Until onServiceConnected runs, refreshSeekBar sees no service and shows the
     * idle state.
     */
    @Override
    public void onStart() {
        super.onStart();
        mPlayerType = PodcastPreferences.getPlayerType(this);

        if (!mServiceBound) {
            if (!mServiceStarting) {
                mServiceStarting = true;
                // The START action with PLAYER_TYPE 0 is sent as the bind intent; BIND_AUTO_CREATE
                // creates the service if it is not running.
                final Intent serviceIntent = new Intent(
                        "com.ixlerel.dev423122.app794532.audio.action.START",
                        null,
                        this,
                        AudioService.class);
                serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                bindService(serviceIntent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!mCacheBound) {
            // Unlike the audio service, the cache service's bound flag comes from bindService's
            // return value, so a failed bind leaves it false and the next onStart retries.
            mCacheBound = bindService(new Intent(this, AudioCacheService.class), mCacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null; onStop unregisters
        // and nulls it, so every start registers exactly once.
        if (mAudioServiceReceiver == null) {
            // Playback state, now-playing text, position, track changes and errors from the audio
            // service all go to AudioServiceReceiver.
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            mAudioServiceReceiver = new AudioServiceReceiver();

            if (mAudioServiceReceiver != null) {
                mBroadcastManager.registerReceiver(mAudioServiceReceiver, intentFilter);
            }
        }

        if (mSetRingtoneReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            mSetRingtoneReceiver = new SetRingtoneReceiver();

            if (mSetRingtoneReceiver != null) {
                mBroadcastManager.registerReceiver(mSetRingtoneReceiver, intentFilter);
            }
        }

        if (mPlaylistManagerReceiver == null) {
            // Load, not-loaded, save, expand and error broadcasts from this screen's playlist
            // manager go to PlaylistManagerReceiver.
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5b7251c6f2.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5b7251c6f2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5b7251c6f2.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5b7251c6f2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5b7251c6f2.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            mPlaylistManagerReceiver = new PlaylistManagerReceiver();

            if (mPlaylistManagerReceiver != null) {
                mBroadcastManager.registerReceiver(mPlaylistManagerReceiver, intentFilter);
            }
        }

        refreshSeekBar();
    }

    /**
     * On return from the background, an expandable playlist is refreshed from the manager: a
     * finished expansion is redone, and a saved playlist is reloaded if it is at most one day old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (mPlaylistExpandable) {
            AdManager.refresh();
            final PlaylistStatus status = Audioplayer_1592590857_5b7251c6f2_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylistAsync(DateUtils.DAY_IN_MILLIS);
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
     * Saves the list scroll position and the playlist's player state and index on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePlaylistState();
        mConfigChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Asks the manager to save the playlist unless it is already saving or expanding, cancels the
     * cache sync, unbinds both services, unregisters the receivers and drops cached views.
     * mAudioCacheService is nulled here, while mAudioService is kept until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (mPlaylistExpandable) {
            if (!Audioplayer_1592590857_5b7251c6f2_PlaylistManager.isSavingOrExpanding(this)) {
                requestPlaylistSave();
            }
        }

        if (mSyncTask != null) {
            mSyncTask.cancel(true);
            mSyncTask = null;
        }

        if (mServiceBound) {
            unbindService(mAudioServiceConnection);
            mServiceBound = false;
            mServiceStarting = false;
        }
        if (mCacheBound) {
            unbindService(mCacheServiceConnection);
            mCacheBound = false;
            mAudioCacheService = null;
        }

        if (mAudioServiceReceiver != null) {
            mBroadcastManager.unregisterReceiver(mAudioServiceReceiver);
            mAudioServiceReceiver = null;
        }

        if (mSetRingtoneReceiver != null) {
            mBroadcastManager.unregisterReceiver(mSetRingtoneReceiver);
            mSetRingtoneReceiver = null;
        }

        if (mPlaylistManagerReceiver != null) {
            mBroadcastManager.unregisterReceiver(mPlaylistManagerReceiver);
            mPlaylistManagerReceiver = null;
        }

        // Forgetting the title view makes the next refreshSeekBar rewrite the title from the
        // service, and forgetting the seek bar makes it look the bar up again.
        mTrackTitleView = null;
        mSeekBar = null;
        stopRefresh();
    }

    /**
     * Cancels an in-flight metadata fetch so its callback has no task to report for, and drops the
     * pending track and the service reference.
     */
    @Override
    public void onDestroy() {
        if (mMetadataTask != null) {
            mMetadataTask.cancel(true);
            mMetadataTask = null;
        }

        mPendingTrack = null;
        mAudioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        mConfigChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves dialog, metadata and playlist flags for onCreate. The scroll offset is captured only
     * while the info dialog is showing and its scroll view exists; otherwise the key is absent and
     * onCreate defaults it to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (mPendingTrack != null) {
            bundle.putParcelable("GettingTrackInfo", mPendingTrack);
        }

        bundle.putString("LastBad7Html", mLastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", mShowingTrackInfo);

        if (mShowingTrackInfo) {
            if (mTrackInfoView != null) {
                final View viewToScroll = mTrackInfoView.findViewById(R.id.scrollview);

                if (viewToScroll != null) {
                    mTrackInfoScrollY = viewToScroll.getScrollY();
                    bundle.putInt("TrackInfoScrollY", mTrackInfoScrollY);
                }
            }
        }

        bundle.putString("TrackInfoTitle", mTrackInfoTitle);
        bundle.putString("TrackInfoAlbum", mTrackInfoAlbum);
        bundle.putString("TrackInfoArtist", mTrackInfoArtist);
        bundle.putString("TrackInfoYear", mTrackInfoYear);
        bundle.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
        bundle.putString("TrackInfoDescription", mTrackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", mStartProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", mNeedRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);
        bundle.putString("StatusText", mStatusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    /**
     * Publishes an empty playlist (same ID, modes and creator as the built one) as the manager's
     * current playlist, then sends EXPAND with the four resource array IDs and the JSON file name,
     * asking for a save afterwards. The result comes back as PLAYLIST_EXPANDED; the refresh
     * animation runs until then.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5b7251c6f2.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1592590857_5b7251c6f2_PlaylistManager.class);
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = ("Audioplayer_1592590857_5b7251c6f2/" + "playlist_101");
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = getClass().getName();
        Audioplayer_1592590857_5b7251c6f2_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_5b7251c6f2_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_5b7251c6f2_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_5b7251c6f2_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_5b7251c6f2_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_5b7251c6f2_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefresh();
    }

    /**
     * Creates the adapter on first use and afterwards only points it at the new playlist, then
     * restores the saved scroll position. If the service is already bound, it performs the same
     * one-shot auto-play as onServiceConnected; otherwise the flags stay set for that callback.
     */
    private void setupAdapter() {
        if (mRecyclerView == null) {
            return;
        }

        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(new PlaylistAdapter(this, this, this, mPlaylist, R.layout.audio_list_row_audioplayer_1592590857_5b7251c6f2));
        }
        else {
            final PlaylistAdapter adapter = (PlaylistAdapter) mRecyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(mPlaylist);
            }
        }

        restoreListPosition();

        if (mPlaylist != null && mAudioService != null) {
            if (mAutoPlayIndex >= 0) {
                boolean playlistsEqual = mPlaylist.isSamePlaylist(mAudioService.getPlaylist());

                // Same rule as in onServiceConnected: play only when the service is stopped, or
                // paused on a different playlist.
                if (mAudioService.isStopped() || mAudioService.isPaused() && !playlistsEqual) {
                    playTrack(mAutoPlayIndex);
                }

                mAutoPlayIndex = -1;
            }
            else if (mAutoPlayFirst) {
                boolean playlistsEqual = mPlaylist.isSamePlaylist(mAudioService.getPlaylist());

                if (mAudioService.isStopped() || mAudioService.isPaused() && !playlistsEqual) {
                    playTrack(0);
                }
            }
            else {
                // Nothing was pending, so the auto-play flag is left as it is.
                return;
            }

            mAutoPlayFirst = false;
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
     */
    @Override
    public final void onItemClick(final int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_5b7251c6f2");
    }

    /**
     * Selects the position in mPlaylist, hands the whole playlist to the service and starts its
     * play action with TRACK_INDEX. Nothing happens without a service reference or when the
     * adapter has no item at the position. If the connection flag is false, the same intent is
     * used to bind again; otherwise the UI refreshes at once.
     */
    private void playTrack(final int position) {
        if (mPlaylist != null) {
            mPlaylist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) mRecyclerView.getAdapter();
        AudioItem item = null;

        if (adapter != null) {
            item = adapter.getItem(position);
        }

        if (item != null) {
            if (null != mAudioService) {
                mAudioService.setPlaylist(mPlaylist);
                mAudioService.startPosition = 0;
                mAudioService.setKeepPosition(false);
                final Intent serviceIntent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
                serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                startService(serviceIntent);
                // Clearing the cached title view makes refreshSeekBar overwrite the title with the
                // new now-playing text.
                mTrackTitleView = null;

                if (!mServiceBound) {
                    mServiceStarting = true;
                    bindService(serviceIntent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    refreshSeekBar();
                }
            }
        }
    }

    /**
     * Shuffle and repeat modes live in this named preferences file, separate from the activity
     * preferences used for the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and the local playlist, updates the indicator and stores the
     * mode's enum name under "REPEAT_MODE" with a synchronous commit. The toast is shown only for
     * a non-empty message, so menu selections pass null and stay silent.
     */
    private void applyRepeatMode(RepeatMode mode, String toastMessage) {
        if (mAudioService != null) {
            mAudioService.setRepeatMode(mode);
        }

        if (mPlaylist != null) {
            mPlaylist.repeatMode = mode;
        }

        updateRepeatButton(mode);
        final SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null) {
            if (toastMessage.length() > 0) {
                showToast(toastMessage);
            }
        }
    }

    /**
     * Applies the shuffle mode to our playlist and to the service's playlist. When turning shuffle
     * on, the service's playlist is shuffled too unless it already plays in our order.
     */
    private void applyShuffleMode(ShuffleMode mode, String toastMessage) {
        if (mPlaylist != null) {
            mPlaylist.shuffleMode = mode;

            if (mode == ShuffleMode.SHUFFLE) {
                mPlaylist.shuffle();
            }
        }

        Playlist servicePlaylist = null;

        if (mAudioService != null) {
            servicePlaylist = mAudioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;

            if (mode == ShuffleMode.SHUFFLE) {
                if (mPlaylist != null) {
                    if (!servicePlaylist.hasSameOrder(mPlaylist)) {
                        servicePlaylist.shuffle();
                    }
                }
                else {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleButton(mode);
        final SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                // Shuffle is stored under "PLAYLIST_MODE"; getSavedShuffleMode reads the same key.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null) {
            if (toastMessage.length() > 0) {
                showToast(toastMessage);
            }
        }
    }

    /**
     * The stored preference wins. getSavedRepeatMode returns null only when no preferences object
     * is available, and only then do the playlist, the service or OFF supply the mode.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode mode = getSavedRepeatMode();

        if (mode == null) {
            if (mPlaylist != null) {
                mode = mPlaylist.repeatMode;
            }
            else if (mAudioService != null) {
                mode = mAudioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same order as getRepeatMode: the stored preference first, then the playlist, the service and
     * finally SEQUENTIAL.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode mode = getSavedShuffleMode();

        if (mode == null) {
            if (mPlaylist != null) {
                mode = mPlaylist.shuffleMode;
            }
            else if (mAudioService != null) {
                mode = mAudioService.getShuffleMode();
            }
            else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    private RepeatMode getSavedRepeatMode() {
        final SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name,
            // so only names written by applyRepeatMode belong under this key.
            return RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        else {
            return null;
        }
    }

    private ShuffleMode getSavedShuffleMode() {
        final SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            return ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        }
        else {
            return null;
        }
    }

    /**
     * Scrolls to the first fully visible row recorded by savePlaylistState, or to the top when
     * nothing was saved.
     */
    private void restoreListPosition() {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            final int listIndex = prefs.getInt("listIndex", 0);

            if (mLayoutManager != null) {
                mLayoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Records the first fully visible row (0 when none is fully visible) plus the playlist's
     * player state and current index in the activity-private preferences.
     */
    private void savePlaylistState() {
        if (mLayoutManager != null) {
            int listIndex = mLayoutManager.findFirstCompletelyVisibleItemPosition();

            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }

            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {
                    editor.putInt("listIndex", listIndex);

                    if (mPlaylist != null) {
                        editor.putString("playerState", mPlaylist.playerState.name());
                        editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Keeps the share action only when sharing is enabled and the refresh action only when
     * mNeedRefreshAction is set; in that case it caches the refresh item and starts its animation
     * if a refresh was requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (mShareMenuEnabled) {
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

        if (mNeedRefreshAction) {
            mRefreshMenuItem = menu.findItem(R.id.refresh);

            if (mStartProgressWhenReady) {
                startRefresh();
            }
        }
        else {
            mRefreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the submenu entry matching the current modes each time the menu opens. Any shuffle
     * mode other than SEQUENTIAL checks "on", and the repeat entry defaults to "off" for modes
     * other than ONE_TRACK and ALL_TRACKS.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleItem != null) {
            SubMenu subShuffleItem = shuffleItem.getSubMenu();

            if (subShuffleItem != null) {
                int checkId;
                ShuffleMode mode = getShuffleMode();

                switch (mode) {
                    case SEQUENTIAL:
                        checkId = R.id.shuffle_mode_off;
                        break;
                    default:
                        checkId = R.id.shuffle_mode_on;
                        break;
                }

                MenuItem itemToCheck = subShuffleItem.findItem(checkId);

                if (itemToCheck != null) {
                    itemToCheck.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

        if (repeatItem != null) {
            SubMenu subRepeatItem = repeatItem.getSubMenu();

            if (subRepeatItem != null) {
                int checkId = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();

                switch (mode) {
                    case ONE_TRACK:
                        checkId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                MenuItem itemToCheck = subRepeatItem.findItem(checkId);

                if (itemToCheck != null) {
                    itemToCheck.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] perms, int[] grantResults) {
        // Request codes: 1 = ringtone, 2 = notification sound, 3 = alarm sound
        switch (permsRequestCode) {
            case 1:
                // The grant applies to mPendingItemIndex, which is still set here because
                // requestRingtone clears it only after a direct set.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(mPendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }

                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(mPendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(mPendingItemIndex, RingtoneManager.TYPE_ALARM);
                }

                break;
            default:
                super.onRequestPermissionsResult(permsRequestCode, perms, grantResults);
                break;
        }

        // Pending state is cleared after every result, granted or not, so a second prompt starts
        // clean.
        mPendingRingtoneType = -1;
        mPendingItemIndex = -1;
    }

    /**
     * Handles the stop, go-to-current, refresh, share and mode items. The shuffle cases leave
     * handled false, so those selections are also passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (mAudioService != null) {
                    startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
                }

                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so the list can return to it once the
                // expanded playlist is bound.
                savePlaylistState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_5b7251c6f2");
                handled = true;
                break;
            case R.id.share:

                // Share text prefers the service's now-playing text, adding the URI for streams.
                // Without a current service track, it is built from the playlist's selected item,
                // and as a last resort it names the app label.
                String text = "";

                if (mAudioService != null && mAudioService.hasTrack()) {
                    final String nowPlaying = mAudioService.getNowPlayingText();

                    // The no-track placeholder is not shared as if it were a title.
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }

                    final AudioItem audioItem = mAudioService.getCurrentItem();

                    if (audioItem != null) {
                        if (audioItem.isStream()) {
                            if (text.length() > 0) {
                                text += ' ';
                            }

                            text += audioItem.uri;
                        }
                    }
                }
                else {
                    if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
                        text = buildShareText(mPlaylist.getCurrentItem());
                    }
                }

                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppLabels.getLabel(this, mSourceId));
                }

                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                applyShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_all:
                if (mPlaylist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }

                break;
            case R.id.repeat_mode_single:
                if (mPlaylist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }

                break;
            case R.id.repeat_mode_off:
                if (mPlaylist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }

                break;
            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True only when both objects exist and the service's playlist matches this one by
     * isSamePlaylist; it gates seeking, prev and next, and the handling of service broadcasts.
     */
    private boolean isPlayingThisPlaylist() {
        return mAudioService != null && mPlaylist != null && mPlaylist.isSamePlaylist(mAudioService.getPlaylist());
    }

    /**
     * Each entry uses the row position as its item ID and an action code as its group ID;
     * onContextItemSelected reads them back the same way. The ringtone entry appears only on
     * devices with voice calling.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // Menu groups: 6 = track info, 1 = ringtone, 2 = notification, 3 = alarm, 4 = share
        if (mPlaylist != null) {
            if (mPlaylist.isValidIndex(position)) {
                final AudioItem item = mPlaylist.getItem(position);

                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (mRingtoneEnabled) {
                    if (hasVoiceCalls()) {
                        menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
                    }
                }

                if (mNotificationEnabled) {
                    menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
                }

                if (mAlarmEnabled) {
                    menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
                }

                if (mShareEnabled) {
                    menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Items without an ID (-1) carry no row position and are left to the base class.
        if (id != -1) {
            final int groupId = item.getGroupId();

            switch (groupId) {
                case 6:
                    // Track info
                    if (mPlaylist != null) {
                        final AudioItem metaTrack = mPlaylist.getItem(id);

                        if (metaTrack != null) {
                            // showDialog(3) shows the progress dialog, and onPrepareDialog for
                            // dialog 3 starts the fetch for mPendingTrack.
                            mPendingTrack = metaTrack;
                            showDialog(3);
                        }
                    }
                    break;
                case 1:
                    if (mRingtoneEnabled) {
                        // Setting a ringtone requires write settings
                        if (canWriteSettings()) {
                            requestRingtone(1, id);
                        }
                        else {
                            requestWriteSettings(1, id);
                        }
                    }

                    break;
                case 2:
                    if (mNotificationEnabled) {
                        // Setting a notification requires write settings
                        if (canWriteSettings()) {
                            requestRingtone(2, id);
                        }
                        else {
                            requestWriteSettings(2, id);
                        }
                    }

                    break;
                case 3:
                    if (mAlarmEnabled) {
                        // Setting an alarm requires write settings
                        if (canWriteSettings()) {
                            requestRingtone(3, id);
                        }
                        else {
                            requestWriteSettings(3, id);
                        }
                    }

                    break;
                case 4:
                    if (mShareEnabled) {
                        Intent shareIntent = null;

                        if (mPlaylist != null) {
                            final AudioItem audioItem = mPlaylist.getItem(id);

                            if (audioItem != null) {
                                String text = buildShareText(audioItem);

                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppLabels.getLabel(this, mSourceId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    break;
                case 11:
                    // Download the track and play it once cached
                    if (mPlaylist != null) {
                        AudioItem audioItem = mPlaylist.getItem(id);

                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.type.isLive()) {
                                    // The two PendingIntents get distinct request codes because
                                    // PendingIntent matching ignores extras; with equal codes,
                                    // intents differing only in extras would be treated as one.
                                    int requestId = RequestCodes.next();
                                    Playlist playlist = mPlaylist;
                                    String title = audioItem.title;
                                    final Intent serviceIntent = new Intent(
                                            "com.ixlerel.dev423122.app794532.audio.action.PLAY",
                                            null,
                                            this,
                                            AudioService.class);
                                    serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", id);
                                    serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

                                    if (playlist != null) {
                                        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", playlist.id);
                                    }

                                    serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_5b7251c6f2_PlaylistManager.getActionPrefix());

                                    if (title != null && !title.isEmpty()) {
                                        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                                    }

                                    // The play intent also carries a PendingIntent for the
                                    // manager's load intent on the saved playlist JSON, together
                                    // with the playlist ID and the manager's action prefix.
                                    final Intent loadIntent = Audioplayer_1592590857_5b7251c6f2_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_5b7251c6f2_playlist.json");
                                    serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                    PendingIntent pendingIntent = PendingIntent.getService(this, requestId, serviceIntent, 0);

                                    if (pendingIntent != null) {
                                        // With a bound cache service the download is enqueued
                                        // directly with the auto-play intent; otherwise the cache
                                        // service is started with a DOWNLOAD intent carrying the
                                        // same URI and auto-play intent.
                                        if (mAudioCacheService != null) {
                                            mAudioCacheService.enqueueDownload(audioItem.uri, false, true, pendingIntent);
                                        }
                                        else {
                                            final Intent downloadIntent = new Intent(
                                                    "com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class);
                                            downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                            downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                            downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingIntent);
                                            startService(downloadIntent);
                                        }

                                        getEventName();
                                        getActivityTitleForAnalytics();
                                        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_5b7251c6f2");
                                    }
                                    else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }

                    break;
                case 12:
                    // Download the track without playing it
                    if (mPlaylist != null) {
                        AudioItem audioItem = mPlaylist.getItem(id);

                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.type.isLive()) {
                                    // Download only: the bound service is called directly,
                                    // otherwise a DOWNLOAD intent with AUTOPLAY false starts the
                                    // cache service.
                                    if (mAudioCacheService != null) {
                                        mAudioCacheService.download(audioItem.uri);
                                    }
                                    else {
                                        final Intent serviceIntent = new Intent(
                                                "com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                        startService(serviceIntent);
                                    }
                                }
                            }
                        }
                    }

                    break;
                case 13:
                    // Cancel the download
                    if (mPlaylist != null) {
                        if (mAudioCacheService != null) {
                            AudioItem audioItem = mPlaylist.getItem(id);

                            if (audioItem != null) {
                                mAudioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                    }

                    break;
                case 14:
                case 15:
                    // Groups 14 and 15 both start playback of the chosen row, the same way as a
                    // row tap.
                    playTrack(id);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_5b7251c6f2");
                    break;
                case 16:
                    // Pause
                    if (mAudioService != null && mPlaylist != null) {
                        // Pause acts only when the chosen row is the service's current track on
                        // this playlist; other rows are ignored.
                        if (mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(id)) {
                            mAudioService.startPosition = 0;
                            mAudioService.setKeepPosition(false);
                            startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
                        }
                    }

                    break;
                case 17:
                    // Stop
                    if (mAudioService != null && mPlaylist != null) {
                        if (mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(id)) {
                            mAudioService.startPosition = 0;
                            mAudioService.setKeepPosition(false);
                            startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
                        }
                    }

                    break;
                case 18:
                    // Rewind to the start
                    if (mAudioService != null && mPlaylist != null) {
                        final boolean isItemSelected;

                        // For the current track, the service seeks to 0 and the cached progress is
                        // reset. For any other row, only the cached progress is reset, and only
                        // while the cache service is bound. The list is redrawn whenever something
                        // was reset.
                        if (mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(id)) {
                            mAudioService.startPosition = 0;
                            mAudioService.setKeepPosition(false);
                            mAudioService.seekTo(0);
                            if (mAudioCacheService != null) {
                                mAudioCacheService.setProgress(mPlaylist.getUri(id), 0);
                            }
                            isItemSelected = true;
                        }
                        else if (mAudioCacheService != null) {
                            mAudioCacheService.setProgress(mPlaylist.getUri(id), 0);
                            isItemSelected = true;
                        }
                        else {
                            isItemSelected = false;
                        }

                        if (isItemSelected) {
                            final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;
                case 19:
                    // Delete the cached file
                    if (mPlaylist != null) {
                        AudioItem audioItem = mPlaylist.getItem(id);

                        if (audioItem != null) {
                            if (mAudioCacheService != null) {
                                // Deletes directly through the bound service, or starts the cache
                                // service with a DELETE intent for the URI.
                                mAudioCacheService.deleteCached(audioItem.uri);
                            }
                            else {
                                final Intent serviceIntent = new Intent(
                                        "com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                startService(serviceIntent);
                            }
                        }
                    }

                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        else {
            return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Records the request, then checks write-external-storage permission. If it is granted, the
     * tone is set at once and the pending state cleared. Otherwise the permission is requested
     * with the type (1, 2 or 3) as request code, after a rationale dialog when the system asks for
     * one; onRequestPermissionsResult completes the request.
     */
    private void requestRingtone(int type, int whichItem) {
        mPendingRingtoneType = type;
        mPendingItemIndex = whichItem;
        final int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // Show permission prompt
                                ActivityCompat.requestPermissions(Audioplayer_1592590857_5b7251c6f2.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, mPendingRingtoneType);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                // Fall through
                            default:
                                mPendingRingtoneType = -1;
                                mPendingItemIndex = -1;
                                break;
                        }
                    }
                };
                final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mPendingRingtoneType = -1;
                        mPendingItemIndex = -1;
                    }
                };
                showPermissionRationale(message, okListener, cancelListener);
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        }
        else {
            switch (type) {
                case 1:
                    setRingtone(whichItem, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(whichItem, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(whichItem, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            mPendingRingtoneType = -1;
            mPendingItemIndex = -1;
        }
    }

    /**
     * One listener serves both buttons; it tells them apart by the "which" argument. Back or
     * outside-tap dismissal goes to cancelListener instead.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Stores the pending request, then explains and opens the system write-settings screen for
     * this package with request code 50; onActivityResult resumes from there.
     */
    private void requestWriteSettings(int type, int whichItem) {
        mPendingRingtoneType = type;
        mPendingItemIndex = whichItem;
        final String message = getString(R.string.write_settings_permission_request);
        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        final Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        serviceIntent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                        startActivityForResult(serviceIntent, 50);
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        // Fall through
                    default:
                        mPendingRingtoneType = -1;
                        mPendingItemIndex = -1;
                        break;
                }
            }
        };
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPendingRingtoneType = -1;
                mPendingItemIndex = -1;
            }
        };
        showPermissionRationale(message, okListener, cancelListener);
    }

    /**
     * Write-settings access is a runtime check from API 23 (M); on older releases the install-time
     * permission is assumed.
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
     * Expands the refresh item's action view to show progress. If the menu has not been built yet,
     * the request is kept in mStartProgressWhenReady for onCreateOptionsMenu.
     */
    private void startRefresh() {
        if (mRefreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(mRefreshMenuItem);
            mStartProgressWhenReady = false;
        }
        else {
            mStartProgressWhenReady = true;
        }
    }

    private void stopRefresh() {
        final MenuItem refresh = mRefreshMenuItem;

        if (null != refresh) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refresh);
        }

        mStartProgressWhenReady = false;
    }

    /**
     * Looks the seek bar up afresh on each call. When the service plays this playlist, the bar is
     * enabled with the track duration as its maximum, position and times are filled in, the
     * progress updater is scheduled and the play or pause button is chosen. Otherwise the whole
     * transport area is reset to the idle look and the list is redrawn.
     */
    private void refreshSeekBar() {
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);

        if (null != mSeekBar) {
            if (mAudioService != null && isPlayingThisPlaylist()) {
                mSeekBar.setEnabled(true);

                if (mAudioService.hasTrack()) {
                    mSeekBar.setMax(mAudioService.getDuration());

                    // The title is overwritten only when it is unknown or shows the no-track
                    // placeholder, so an error or status text set earlier is not replaced.
                    if (mTrackTitleView == null || mStatusText == null || mStatusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(mAudioService.getNowPlayingText());
                    }

                    int currentPosition = mAudioService.getPosition();

                    // -1 means no position yet; the bar is shown at 0 rather than formatting -1.
                    if (currentPosition != -1) {
                        mSeekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    }
                    else {
                        mSeekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    final int duration = mAudioService.getDuration();

                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }

                    if (mAudioService.isPlaying()) {
                        mSeekBar.postDelayed(mProgressUpdater, 1000);
                    }
                }
                else {
                    mSeekBar.setProgress(0);
                }

                mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only while the service plays this playlist;
                        // programmatic setProgress calls from the updater do not feed back into
                        // seekTo.
                        if (fromUser) {
                            if (mAudioService != null) {
                                if (isPlayingThisPlaylist()) {
                                    mAudioService.seekTo(progress);
                                }

                                setCurrentTime(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // NOP
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // NOP
                    }
                });
                setPlayPauseVisible(mAudioService.isPlaying());
            }
            else {
                mSeekBar.setEnabled(false);
                mSeekBar.setProgress(0);
                setPlayPauseVisible(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                // Idle state: disabled bar, play button shown, zero times, placeholder title and
                // no blinking, then the list is redrawn so no row stays marked as playing.
                final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sends LOAD for the saved playlist JSON with a maximum age. The manager answers with
     * PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist
     * instead.
     */
    private void loadPlaylistAsync(long maxAgeMillis) {
        Intent serviceIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5b7251c6f2.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_5b7251c6f2_PlaylistManager.class);
        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_5b7251c6f2_playlist.json");
        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(serviceIntent);
    }

    private void requestPlaylistSave() {
        Intent serviceIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5b7251c6f2.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_5b7251c6f2_PlaylistManager.class);
        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_5b7251c6f2_playlist.json");
        // The playlist to save is handed over through the manager's static holder before the SAVE
        // intent starts, so the manager must read it from there.
        Audioplayer_1592590857_5b7251c6f2_PlaylistManager.setCurrentPlaylist(mPlaylist);
        startService(serviceIntent);
    }

    /**
     * Shows exactly one of play and pause. Pause shows only when playing is true and the service
     * plays this playlist; example: the service plays another screen's list, so play is shown
     * here.
     */
    private void setPlayPauseVisible(boolean playing) {
        final boolean isPlayingThisService = playing && isPlayingThisPlaylist();

        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }

        if (null != mPlayButton) {
            if (isPlayingThisService) {
                mPlayButton.setVisibility(View.GONE);
            }
            else {
                mPlayButton.setVisibility(View.VISIBLE);
            }
        }

        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (null != mPauseButton) {
            if (isPlayingThisService) {
                mPauseButton.setVisibility(View.VISIBLE);
            }
            else {
                mPauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with the primary color; SEQUENTIAL and any
     * other mode restore the shuffle icon with the secondary tint.
     */
    private void updateShuffleButton(ShuffleMode mode) {
        final ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (shuffleButton != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(mSecondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(mSecondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon in the primary color, and ALL_TRACKS shows the
     * plain repeat icon in the primary color (the later SRC_IN filter replaces the earlier one);
     * OFF and unknown modes use the secondary color.
     */
    private void updateRepeatButton(RepeatMode mode) {
        final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(mSecondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(mSecondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Null or empty text is ignored.
     */
    private void showToast(final String text) {
        if (text != null) {
            if (text.length() > 0) {
                if (mToast == null) {
                    mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (mToast != null) {
                    mToast.setText(text);
                    mToast.show();
                }
            }
        }
    }

    private void setTotalTime(String text) {
        if (mTimeTotalView == null) {
            mTimeTotalView = (TextView) findViewById(R.id.time_total);
        }

        if (mTimeTotalView != null) {
            mTimeTotalView.setText(text);
        }
    }

    private void setCurrentTime(String text) {
        if (mTimeCurrentView == null) {
            mTimeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (mTimeCurrentView != null) {
            mTimeCurrentView.setText(text);
        }
    }

    /**
     * Also records the text in mStatusText, which is saved with the instance state and compared
     * against the no-track placeholder elsewhere.
     */
    private void setTrackTitle(String text) {
        mStatusText = text;

        if (null == mTrackTitleView) {
            mTrackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (mTrackTitleView != null) {
            mTrackTitleView.setText(text);
        }
    }

    /**
     * Does nothing until the time label has been looked up; otherwise it stops the timer and
     * leaves the label visible even if the last tick had hidden it.
     */
    private void stopBlink() {
        if (null != mBlinkTimer) {
            if (null != mTimeCurrentView) {
                mBlinkTimer.stop();
                mTimeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called from the metadata tasks. The dialog work is posted to the handler so it runs on the
     * main thread. An empty LoadResult leaves out the stream statistics section; a file's tags
     * (info), when given, fill artist, album and year.
     */
    private void onTrackInfoLoaded(final AudioItem item, final LoadResult result, final TrackInfo info) {
        // Cleared before posting, so a cancel of the progress dialog in the meantime finds no task
        // to cancel.
        mMetadataTask = null;
        mPendingTrack = null;

        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Dismisses and discards the progress dialog before the info dialog is shown.
                    removeDialog(3);

                    if (result != null && result != LoadResult.empty()) {
                        final String newline = System.getProperty("line.separator");
                        // Example: item title "Station" and song title "Tune" give "Station", two
                        // line separators, then "Tune"; with an empty song title only "Station" is
                        // shown.
                        if (result.getSongTitle().length() > 0) {
                            mTrackInfoTitle = (item.title + newline + newline + result.getSongTitle());
                        }
                        else {
                            mTrackInfoTitle = (item.title);
                        }
                        final StringBuilder shoutcastInfoBuilder = new StringBuilder();
                        // A non-zero status shows the online text; the listener counts and bitrate
                        // follow, one per line.
                        shoutcastInfoBuilder.append(getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
                        shoutcastInfoBuilder.append(newline);
                        shoutcastInfoBuilder.append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners));
                        shoutcastInfoBuilder.append(newline);
                        shoutcastInfoBuilder.append(getString(R.string.metadata_peak_listeners, result.peakListeners));
                        shoutcastInfoBuilder.append(newline);
                        shoutcastInfoBuilder.append(getString(R.string.metadata_max_listeners, result.maxListeners));
                        shoutcastInfoBuilder.append(newline);
                        shoutcastInfoBuilder.append(getString(R.string.metadata_bitrate, result.bitrate));
                        mTrackInfoShoutcast = shoutcastInfoBuilder.toString();
                    }
                    else {
                        mTrackInfoTitle = item.title;
                        mTrackInfoShoutcast = "";
                    }

                    // Without tag info the artist, album and year become empty, so onPrepareDialog
                    // hides those sections.
                    mTrackInfoArtist = info != null ? info.artist : "";
                    mTrackInfoAlbum = info != null ? info.album : "";
                    mTrackInfoYear = info != null ? info.year : "";
                    mTrackInfoDescription = item.description;
                    // A fresh result always opens scrolled to the top; only a restored dialog
                    // reuses a saved offset.
                    mTrackInfoScrollY = 0;
                    mShowingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * True for a non-null URI that differs from mLastBadHtml; when mLastBadHtml is null, every
     * non-null URI counts as new.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(mLastBadHtml);
    }

    /**
     * Creates managed dialog 2, the track info view kept in mTrackInfoView with OK and cancel both
     * clearing mShowingTrackInfo, and dialog 3, an indeterminate progress dialog whose cancel
     * stops the running metadata task.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs: 2 = track info, 3 = getting track info
        final Dialog dialog;
        final android.support.v7.app.AlertDialog.Builder builder;

        switch (id) {
            case 2:
                mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                builder = new android.support.v7.app.AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.audio_context_menu_track_info)
                        .setView(mTrackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mShowingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mShowingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only a running task is cancelled and the dialog removed; if the result
                        // already arrived, onTrackInfoLoaded has removed the dialog itself.
                        if (mMetadataTask != null) {
                            mMetadataTask.cancel(true);
                            mMetadataTask = null;
                            mPendingTrack = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                return super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Runs each time a managed dialog is shown. For dialog 2 it fills every section from the saved
     * fields and hides sections that are empty. For dialog 3 it starts a new metadata fetch for
     * mPendingTrack, so showing the progress dialog again after recreation restarts the fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        final AudioItem track;

        switch (id) {
            case 2:
                // Nothing is filled when the dialog is not meant to be showing or its view was
                // never inflated.
                if (!mShowingTrackInfo || mTrackInfoView == null) {
                    break;
                }

                TextView titleTextView = (TextView) mTrackInfoView.findViewById(R.id.title_text);

                if (titleTextView != null) {
                    // An empty or null title shows the no-title placeholder instead of a blank
                    // line.
                    if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
                        titleTextView.setText(mTrackInfoTitle);
                    }
                    else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading = mTrackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = mTrackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) mTrackInfoView.findViewById(R.id.artist_text);

                if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(mTrackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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

                final View albumHeading = mTrackInfoView.findViewById(R.id.album_heading);
                final View albumLine = mTrackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) mTrackInfoView.findViewById(R.id.album_text);

                if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) {
                        albumText.setText(mTrackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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

                final View yearHeading = mTrackInfoView.findViewById(R.id.year_heading);
                final View yearLine = mTrackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) mTrackInfoView.findViewById(R.id.year_text);

                if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null) {
                        yearText.setText(mTrackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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

                final View shoutcastHeading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = mTrackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);

                if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(mTrackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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

                final View descriptionHeading = mTrackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = mTrackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) mTrackInfoView.findViewById(R.id.description_text);

                // Only a non-empty description is shown, and its branch breaks out early; a null
                // or empty description falls through to the code below that hides the section.
                if (mTrackInfoDescription != null) {
                    if (mTrackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }

                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }

                        if (descriptionText != null) {
                            descriptionText.setText(mTrackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);

                            if (scrollView != null) {
                                // Posted so the scroll happens after layout, when the scroll view
                                // knows its content height; scrolling at once would have no
                                // effect.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, mTrackInfoScrollY);
                                    }
                                });
                            }
                        }

                        break;
                    }
                }

                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.GONE);
                }

                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.GONE);
                }

                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
                }
                break;
            case 3:
                track = mPendingTrack;

                if (track != null) {
                    // Live streams ask StreamInfoTask2 for station statistics, unless the URI
                    // equals mLastBadHtml, in which case an empty result is reported at once
                    // without a network fetch.
                    if (track.type.isLive()) {
                        if (isNewBadHtml(track.uri)) {
                            mPendingTrack = track;
                            final StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
                                @Override
                                public void onResult(LoadResult result) {
                                    Audioplayer_1592590857_5b7251c6f2.this.onTrackInfoLoaded(track, result, null);
                                }
                            };
                            final StreamInfoTask2 task = new StreamInfoTask2(callback);
                            mMetadataTask = task;
                            task.execute(track.uri);
                        }
                        else {
                            onTrackInfoLoaded(track, LoadResult.empty(), null);
                        }
                    }
                    else {
                        mPendingTrack = track;
                        // Non-live tracks report tag info through TrackInfoCallback with an empty
                        // LoadResult, so their dialog shows no station section.
                        final TrackInfoCallback callback = new TrackInfoCallback() {
                            @Override
                            public void onTrackInfo(TrackInfo trackInfo) {
                                Audioplayer_1592590857_5b7251c6f2.this.onTrackInfoLoaded(track, LoadResult.empty(), trackInfo);
                            }
                        };

                        if (track.isAsset()) {
                            final AssetInfoTask task = new AssetInfoTask(callback);
                            mMetadataTask = task;

                            try {
                                String assetPath = track.uri;
                                // Example: playlist folder "music" and track URI "a.mp3" give the
                                // asset path "music/a.mp3"; a null or empty folder leaves the URI
                                // as it is.
                                String audioFolder = mPlaylist != null ? mPlaylist.folder : null;

                                if (audioFolder != null && !"".equals(audioFolder)) {
                                    assetPath = audioFolder + "/" + assetPath;
                                }

                                task.execute(getAssets().openFd(assetPath));
                            }
                            catch (IOException e) {
                                // A missing asset clears the pending fetch and, on the main
                                // thread, removes the progress dialog and shows an error toast.
                                e.printStackTrace();
                                mMetadataTask = null;
                                mPendingTrack = null;

                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            Toast.makeText(Audioplayer_1592590857_5b7251c6f2.this, R.string.error_unable_to_read_asset, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            StreamInfoTask task = new StreamInfoTask(callback);
                            mMetadataTask = task;
                            task.execute(track.uri);
                        }
                    }
                }
                else {
                    // No track is pending, so no fetch can start; the progress dialog is removed
                    // and an error toast is shown.
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                                Toast.makeText(Audioplayer_1592590857_5b7251c6f2.this, R.string.error_unable_to_retrieve_track_info, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                break;
        }
    }

    /**
     * Returning from the write-settings screen (code 50): if access is now granted and a request
     * is pending, it is retried through requestRingtone, which may still ask for storage
     * permission. Otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 = returning from the write settings screen
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (mPendingRingtoneType != -1 && mPendingItemIndex != -1) {
                    requestRingtone(mPendingRingtoneType, mPendingItemIndex);
                }
            }
            else {
                mPendingRingtoneType = -1;
                mPendingItemIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing telephony manager counts as voice-capable; only a phone type of NONE hides the
     * ringtone option.
     */
    private boolean hasVoiceCalls() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Requires mounted external storage, a playlist and a valid row. Live streams are refused, and
     * ringtones are refused on devices without voice calls. Otherwise SetRingtoneService is
     * started with the item, the playlist folder and the RingtoneManager type, and it reports back
     * by broadcast.
     */
    private void setRingtone(int whichItem, int type) {
        if (isMediaMounted()) {
            if (mPlaylist != null) {
                final AudioItem entry;

                if (mPlaylist.isValidIndex(whichItem)) {
                    entry = mPlaylist.getItem(whichItem);
                }
                else {
                    entry = null;
                }

                if (entry != null) {
                    if (entry.type.isLive()) {
                        String typeName = getRingtoneTypeName(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasVoiceCalls() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", entry);
                        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", mPlaylist.folder);
                        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(serviceIntent);
                    }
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
            String typeName = getRingtoneTypeName(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the three RingtoneManager type constants; any other value throws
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    private static boolean isMediaMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds "title (album, artist, year)", leaving out empty parts, and appends the URI for
     * streams; without a title it uses the URI alone. The result is wrapped in the listening_to
     * string. Example: title "Song", album "A", no artist, year "2000" gives "Song (A, 2000)".
     */
    private String buildShareText(final AudioItem audioItem) {
        String result = "";

        if (audioItem != null) {
            final String title = audioItem.title;

            if (title != null && title.length() > 0) {
                String detail = "";
                final String album = audioItem.album;
                final String artist = audioItem.artist;
                final String year = audioItem.year;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    detail += "(";
                    if (hasAlbum) {
                        detail += album;

                        if (hasArtist) {
                            detail += ", " + artist;
                        }

                        if (hasYear) {
                            detail += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        detail += artist;
                        if (hasYear) {
                            detail += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        detail += year;
                    }
                    detail += ")";
                }

                result = title;

                if (detail != null) {
                    if (detail.length() > 0) {
                        result += ' ';
                        result += detail;
                    }
                }

                if (audioItem.isStream()) {
                    if (result.length() > 0) {
                        result += ' ';
                    }

                    result += audioItem.uri;
                }
            }
            else {
                final String location = audioItem.uri;

                if (location != null) {
                    if (location.length() > 0) {
                        result = audioItem.uri;
                    }
                }
            }
        }

        return getString(R.string.listening_to, result);
    }

    /**
     * Dispatches the transport buttons. Play, pause and stop go to the service as intents. Prev
     * and next go to the service when it plays this playlist; otherwise they only move the local
     * selection. Shuffle toggles between its two modes, and repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS, OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();

            if (id == R.id.play) {
                if (mAudioService != null) {
                    mAudioService.setPlaylist(mPlaylist);
                    mAudioService.startPosition = 0;
                    final Intent serviceIntent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
                    // With no playlist, index 0 is sent.
                    serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", mPlaylist != null ? mPlaylist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_5b7251c6f2");
                }
            }
            else if (id == R.id.stop) {
                if (mAudioService != null) {
                    startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
                }
            }
            else if (id == R.id.pause) {
                if (mAudioService != null) {
                    startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(mAudioService.getPreviousAction(), null, this, mAudioService.getClass()));
                }
                else if (mPlaylist != null) {
                    // Without the service on this playlist, only the local selection moves and the
                    // list is redrawn; nothing plays.
                    mPlaylist.previous();

                    final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(mAudioService.getNextAction(), null, this, mAudioService.getClass()));
                }
                else if (mPlaylist != null) {
                    mPlaylist.next(Playlist.AdvanceReason.MANUAL);

                    final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // Every mode other than SEQUENTIAL counts as shuffled, so a tap from any such mode
                // turns shuffle off.
                final ShuffleMode newMode = getShuffleMode() == ShuffleMode.SEQUENTIAL ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
                applyShuffleMode(newMode, getString(newMode == ShuffleMode.SHUFFLE ? R.string.audio_shuffle_is_on : R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat) {
                final RepeatMode oldMode = getRepeatMode();

                switch (oldMode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Hands the new playlist to the service, keeping the service's selected track where possible
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if (mAudioService != null && newPlaylist != null) {
            Playlist servicePlaylist = mAudioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();

                // When the service already holds the instance in mPlaylist, no selection needs
                // copying. When it holds a different playlist, the service is left untouched.
                if (!servicePlaylist.isSameInstance(mPlaylist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // Same playlist; copy the selected item
                    int selectedIndex = servicePlaylist.getCurrentIndex();

                    // The service's index is trusted only if it points at the item the service
                    // reports as current. Otherwise the item is searched in the new playlist by
                    // identity and then by URI. Example: index 3 is stale after reloading and the
                    // current item now sits at 5, so 5 is selected.
                    if (selectedIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(selectedIndex), mAudioService.getCurrentItem())) {
                        final AudioItem serviceItem = mAudioService.getCurrentItem();

                        if (serviceItem != null) {
                            selectedIndex = newPlaylist.indexOf(serviceItem);

                            if (selectedIndex == -1) {
                                selectedIndex = newPlaylist.indexOfUri(serviceItem.uri);
                            }
                        }
                        else {
                            selectedIndex = -1;
                        }
                    }

                    // A -1 or out-of-range result leaves the new playlist's own selection
                    // unchanged.
                    if (newPlaylist.isValidIndex(selectedIndex)) {
                        newPlaylist.setCurrentIndex(selectedIndex);
                    }
                }

                newPlaylist.playerState = mAudioService.getState();
            }

            // Also reached when the service had no playlist at all, so an idle service receives
            // the new one.
            mAudioService.setPlaylist(newPlaylist);
            mAudioService.startPosition = 0;
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {

            }
            else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Reacts to the playlist manager. Loaded or expanded playlists replace mPlaylist and are
     * synced into the service and the adapter. A failed load falls back to expanding, and an
     * expansion error only stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5b7251c6f2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Captured before mPlaylist is replaced: true when the service is bound and either
                // has no playlist or plays the one being replaced, in which case it is re-pointed
                // to the new playlist below.
                boolean serviceIsPlayingOurOldPlaylist = mAudioService != null && (mAudioService.getPlaylist() == null || mAudioService.getPlaylist().isSamePlaylist(mPlaylist));
                // The modes are read before the swap and then stamped onto the new playlist, so
                // the freshly loaded copy keeps the user's current shuffle and repeat settings.
                final RepeatMode repeat = getRepeatMode();
                final ShuffleMode shuffle = getShuffleMode();
                final Playlist newPlaylist = Audioplayer_1592590857_5b7251c6f2_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    mPlaylist = newPlaylist;
                    mPlaylist.repeatMode = repeat;
                    mPlaylist.shuffleMode = shuffle;
                    syncServicePlaylist(mPlaylist);
                    setupAdapter();
                    updateShuffleButton(getShuffleMode());
                    updateRepeatButton(getRepeatMode());
                    // The loaded playlist is saved again right away, after its modes and the
                    // service's selection have been applied to it.
                    requestPlaylistSave();

                    if (serviceIsPlayingOurOldPlaylist) {
                        mAudioService.setPlaylist(mPlaylist);
                        mAudioService.startPosition = 0;
                    }

                    refreshSeekBar();

                    // The blink resumes if the service is paused on the newly adopted playlist, as
                    // in onServiceConnected.
                    if (mAudioService != null) {
                        if (isPlayingThisPlaylist()) {
                            if (mAudioService.getState() == AudioService.PlaybackState.Paused) {
                                if (mBlinkTimer != null) {
                                    mBlinkTimer.start();
                                }
                            }
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5b7251c6f2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5b7251c6f2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as for PLAYLIST_LOADED, without the extra save request, because
                // expandPlaylist asked the manager to save after expanding.
                boolean serviceIsPlayingOurOldPlaylist = mAudioService != null && (mAudioService.getPlaylist() == null || mAudioService.getPlaylist().isSamePlaylist(mPlaylist));
                final RepeatMode repeat = getRepeatMode();
                final ShuffleMode shuffle = getShuffleMode();
                final Playlist newPlaylist = Audioplayer_1592590857_5b7251c6f2_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    mPlaylist = newPlaylist;
                    mPlaylist.repeatMode = repeat;
                    mPlaylist.shuffleMode = shuffle;
                    syncServicePlaylist(mPlaylist);
                    setupAdapter();
                    updateShuffleButton(getShuffleMode());
                    updateRepeatButton(getRepeatMode());

                    if (serviceIsPlayingOurOldPlaylist) {
                        mAudioService.setPlaylist(mPlaylist);
                        mAudioService.startPosition = 0;
                    }
                }

                stopRefresh();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5b7251c6f2.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusName = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");

                if (statusName != null) {
                    // valueOf throws IllegalArgumentException if the status extra is not a
                    // PlaylistStatus name.
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefresh();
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
     * Updates the transport UI from service broadcasts. Every broadcast is ignored while the
     * service plays a different playlist, so another screen's playback does not touch this one.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                // Other player state changes
                final String newStateString = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // The STATE extra must be present and name a PlaybackState; valueOf throws
                // NullPointerException for null and IllegalArgumentException for an unknown name.
                final AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(newStateString);

                switch (newState) {
                    case Preparing:
                        if (null != mAudioService) {
                            setTrackTitle(mAudioService.getNowPlayingText());
                        }

                        // During Preparing the pause button is already shown and the position
                        // reset, so the controls read as playing before audio starts.
                        setPlayPauseVisible(true);
                        stopBlink();

                        if (mSeekBar != null) {
                            mSeekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        break;
                    case Paused:
                        setPlayPauseVisible(false);

                        if (mBlinkTimer != null) {
                            mBlinkTimer.start();
                        }

                        break;
                    case Stopped:
                        if (mSeekBar == null) {
                            mSeekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (mSeekBar != null) {
                            mSeekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        setPlayPauseVisible(false);
                        stopBlink();

                        // A stopped track's title is blanked unless the placeholder is showing,
                        // which stays as it is.
                        if (mStatusText != null) {
                            if (!mStatusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }

                        break;
                    case Playing:
                        // Playing needs a full refresh because the duration and the updater chain
                        // are set up in refreshSeekBar.
                        refreshSeekBar();
                        setPlayPauseVisible(true);
                        stopBlink();
                        break;
                    default:
                        break;
                }

                // Redrawn after every state change so the row markers follow the service.
                final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (mSeekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    mSeekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");

                // Empty text becomes the no-track placeholder. While the service is stopped, new
                // text is blanked unless the placeholder is currently shown, matching the Stopped
                // case above.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                }
                else {
                    if (mAudioService != null) {
                        if (mAudioService.getState() == AudioService.PlaybackState.Stopped) {
                            if (mStatusText != null) {
                                if (!mStatusText.equals(getString(R.string.no_track))) {
                                    text = "";
                                }
                            }
                        }
                    }
                }

                setTrackTitle(text);
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // Error, display it
                final String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");

                // The service's error message replaces the track title until the next title
                // update.
                if (text != null) {
                    setTrackTitle(text);
                }
            }
        }
    }
}
