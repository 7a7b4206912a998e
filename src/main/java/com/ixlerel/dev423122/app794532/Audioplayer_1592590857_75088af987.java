/*
 * An Android screen that lists the tracks of one playlist and drives their playback through a
 * bound AudioService, with a bound AudioCacheService handling downloads and cached files. The
 * playlist is either built at once from resource arrays or, when it is expandable, requested from
 * the playlist manager service, whose results come back as local broadcasts that replace the
 * playlist, hand it to the audio service and refresh the list adapter. onStart binds both services
 * and registers three receivers, and onStop undoes all of that, so service calls and broadcasts
 * only reach the screen while it is visible. Buttons and menu items send intents to the audio
 * service, which broadcasts state, position and title changes back to update the seek bar, time
 * labels and play/pause buttons. Shuffle and repeat choices are stored in shared preferences, and
 * the context menu leads to a track-info dialog, sharing, cache actions and a permission chain for
 * setting a ringtone.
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
 * The class is its own click listener for the control buttons and its own item-click and
 * context-menu listener for PlaylistAdapter; refreshAdapter passes this three times when it
 * creates the adapter, so those callbacks land in onItemClick and onCreateContextMenu below.
 */
public class Audioplayer_1592590857_75088af987 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean initialFlag = true;
    /**
     * Being static, one checker is shared by every instance of this activity, and
     * isParentReachable asks it with the fixed key "material".
     */
    private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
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
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_75088af987_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Starts as STREAM and is overwritten from PodcastPreferences in onStart each time the screen
     * becomes visible.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Set to null in onStop and looked up again by updateFromService; progressUpdater stops
     * reposting itself once this is null, so clearing it ends the one-second update loop after the
     * screen is stopped.
     */
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    /**
     * The play and pause buttons are found lazily here and in updatePlayPause, which keeps exactly
     * one of the two visible whenever both exist.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * One Toast is kept and reused by showToast, so a quick run of shuffle or repeat taps replaces
     * the text of the same toast instead of queuing several.
     */
    private Toast toast = null;

    /**
     * Passed to AppLabels.getLabel to build the fallback share text; nothing in this class assigns
     * it after this initial -1.
     */
    int sourceId = -1;

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * All three receivers are registered and unregistered through this in-process
     * LocalBroadcastManager, so the service and playlist manager broadcasts they listen for must
     * be sent through the same local manager.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Order matters here: views are wired first, then saved state is restored, and only then is
     * the playlist source chosen, because that choice reads showingTrackInfo, pendingTrack and
     * playlistExpandable restored from the bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_75088af987_activity_title);

        // The stub exists only before its first inflation; once inflated it leaves the view tree,
        // so a later findViewById returns null and the null check skips it. Setting the inflated
        // id to NO_ID lets the inflated root keep the id from its own layout instead of taking the
        // stub's id.
        final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // On a new instance the field is always null here, so the lookup runs; the same lazy
        // lookup is repeated in updatePlayPause in case it failed now.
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // Later code calls recyclerView.getAdapter() without a null check on recyclerView, so the
        // layout is expected to contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Tracks whether a track-info dialog was on screen or being fetched before recreation; a
        // saved pendingTrack also sets it, so the playlist reload below can skip the one-day age
        // limit in both cases.
        boolean wasShowingTrackInfo = false;
        if (savedInstanceState != null) {
            wasShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = wasShowingTrackInfo;

            // The keys read here must match the ones written in onSaveInstanceState, including the
            // odd "LastBad7Html" spelling.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                wasShowingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // setTrackTitle stores the text back into statusText and pushes it into the title
            // view, so the title shown before recreation reappears before the service reconnects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // These three flags carry the refresh-spinner state and the expandable decision across
            // recreation, because the manager may still be busy and the block below may then skip
            // recomputing them.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The AutoPlayTrack extra is honoured only on a fresh start; after recreation
            // autoPlayIndex is -1, so rotating the screen does not restart the requested track.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Playing the first track on connect happens only on a fresh launch that did not come from
        // the notification; opening the screen from the notification leaves whatever the service
        // is doing untouched.
        autoPlayFirst = savedInstanceState == null && !fromNotification;

        // When the manager is idle the playlist source is decided now; when it is busy, its result
        // will arrive later through PlaylistManagerReceiver, so only the flags and the spinner are
        // set up here.
        if (!Audioplayer_1592590857_75088af987_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_75088af987_track_types, R.array.Audioplayer_1592590857_75088af987_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // maxAge is one day (86,400,000 ms) normally, and 0 when a track-info dialog was
                // showing or being fetched, so that case passes the manager no age allowance.
                loadPlaylist(!showingTrackInfo && !wasShowingTrackInfo ? DEFAULT_PLAYLIST_MAX_AGE_MILLISECS : 0);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays;
                // its id string is the same one expandPlaylist gives the manager.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_75088af987/playlist_131";
                Playlist.PlaylistExpander tracks = expander.addTracks(this, R.array.Audioplayer_1592590857_75088af987_track_files,
                        R.array.Audioplayer_1592590857_75088af987_track_titles,
                        R.array.Audioplayer_1592590857_75088af987_track_descriptions,
                        R.array.Audioplayer_1592590857_75088af987_track_types);
                tracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                // getShuffleMode and getRepeatMode read the saved preferences first, so the stored
                // choices apply even though playlist is still null at this point.
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                tracks.creatorId = getClass().getName();
                playlist = tracks.build();
                // On a new instance audioService is still null here, because binding only starts
                // in onStart, so refreshAdapter only attaches the list and the auto-play request
                // waits for onServiceConnected.
                refreshAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_75088af987_track_types, R.array.Audioplayer_1592590857_75088af987_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1592590857_75088af987_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyColors to take the colours from the theme rather than from a toolbar
        // colour.
        applyColors(-1);
    }

    /**
     * Both colours keep their initial value unless applyColors finds a toolbar_theme attribute or
     * receives a toolbar colour; the shuffle and repeat indicators read whatever values were last
     * set here.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    /**
     * -1 is the sentinel for deriving the primary colour from the toolbar theme; any other value
     * is used as the primary colour directly. The secondary colour is derived from the primary one
     * and tints the shuffle and repeat indicators, while the primary colour tints the transport
     * buttons and the time and title texts.
     */
    private void applyColors(int toolbarColor) {
        if (toolbarColor == -1) {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            primaryColor = toolbarColor;
        }

        // Resetting secondary to primary first means a theme without toolbar_theme ends up with
        // both colours equal rather than keeping an older secondary value.
        secondaryColor = primaryColor;

        final int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
        }

        final ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(primaryColor);
        }

        final TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(primaryColor);
        }

        final ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(primaryColor);
        }
    }

    private int swatchColor;

    /**
     * A swatch of -1 leaves the control bar background as it is; otherwise the swatch is kept and
     * painted behind the music_controls layout. The toolbar colour is passed on to applyColors,
     * where -1 again means theme colours.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int toolbarColor) {
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            final LinearLayout toolbarMusicControlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (toolbarMusicControlsLayout != null) {
                toolbarMusicControlsLayout.setBackgroundColor(this.swatchColor);
            }
        }

        applyColors(toolbarColor);
    }

    /**
     * The body is empty and does not call super, so none of the base class handling for this hint
     * runs on this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Returns "audio_event", the lower-cased type name joined with EVENT_NAME_SUFFIX.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + EVENT_NAME_SUFFIX;
    }

    /**
     * serviceStarting blocks a second bindService call while a connection is pending, and both
     * flags are reset in onStop so the next start binds again. The cache flag takes the return
     * value of bindService, so a failed bind is retried on the next start. Each receiver is
     * created only when its field is null, matching onStop, which nulls them after unregistering.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // On the first start audioService is still null, so this shows the no-track state; on a
        // restart the field still holds the service from the previous connection, because onStop
        // does not clear it, until onServiceConnected replaces it.
        updateFromService();
    }

    /**
     * Runs only when coming back from stopped. For an expandable list the manager's stored status
     * decides: EXPANDED runs the expansion again and returns, SAVED reloads the saved file with
     * the one-day age limit, and any other status leaves the current list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_75088af987_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);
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
     * The scroll position is written here so it survives both leaving the screen and recreation;
     * configChanging is cleared because it is only set while the activity is being retained for a
     * configuration change.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Teardown mirrors onStart: after the playlist save check, the sync task is cancelled, both
     * services are unbound and all three receivers are unregistered, so no broadcast reaches a
     * stopped screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        // A save is skipped while the manager is busy, so an expansion or save in progress is not
        // disturbed.
        if (playlistExpandable && !Audioplayer_1592590857_75088af987_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // Cancelling with interruption stops the reconciliation loop at its next isCancelled check
        // and makes onPostExecute skip the list redraw.
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        // serviceStarting is reset together with serviceBound; audioService itself is kept, so
        // code running between onStop and the next connection still sees the old reference.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        // audioCacheService is cleared, so cache actions fall back to sending intents to
        // AudioCacheService until the next connection.
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Clearing trackTitleView makes setTrackTitle look the view up again and also tells
        // updateFromService to refresh the title from the service on the next update.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * The metadata task is cancelled so its result cannot post a dialog onto a destroyed screen;
     * onSaveInstanceState has already stored pendingTrack, so a recreated screen can restart the
     * fetch.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Marks that the activity is being kept across a configuration change; onPause clears the flag
     * again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * pendingTrack is written only while a track-info fetch is running, which makes onCreate treat
     * the restored screen as showing track info. The scroll offset is read from the live dialog
     * only while it is showing; otherwise the key is absent and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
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

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Shuffle and repeat modes are stored in this named file, while saveListPosition and
     * restoreListPosition use the activity's own getPreferences file, so the two sets of values
     * live apart.
     */
    public static final String SHARED_PREFS_NAME = "com.ixlerel.dev423122.app794532.AudioActivity";
    public static final String REPEAT_MODE = "REPEAT_MODE";
    public static final String PLAYLIST_MODE = "PLAYLIST_MODE";

    private static final String EVENT_NAME_SUFFIX = "_event";
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, one day; the product fits in an int before it is
     * widened to long.
     */
    private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS =
            1000 /*millisec/sec*/ *
            60 /*sec/min*/ *
            60 /*min/hour*/ * 24 /*hour/day*/;
    /**
     * Request code for the system write-settings screen, matched in onActivityResult; storage
     * permission requests use the ringtone type numbers 1 to 3 as their codes instead.
     */
    private static final int ACTIVITY_ENSURE_WRITE_SETTINGS_PERMISSION_REQUEST_ID = 50;

    private AudioService audioService;
    /**
     * serviceBound becomes true only in onServiceConnected, while serviceStarting is true from the
     * bindService call until onStop; onStart binds only when both are false.
     */
    private boolean serviceBound = false;
    private boolean serviceStarting = false;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Nothing in this class sets these flags to true, so onCreateContextMenu adds only the
     * track-info entry and onCreateOptionsMenu removes the share action.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    private boolean showShareAction = false;

    private boolean blinkState = false;
    /**
     * Created on the thread that constructs the activity, the main thread, so the runnables posted
     * by showTrackInfo and onPrepareDialog run there and may touch views and dialogs.
     */
    private final Handler uiHandler = new Handler();

    /**
     * -1 means no track was requested through the AutoPlayTrack extra; a value of 0 or more is
     * played once and then reset to -1.
     */
    private int autoPlayIndex = -1;

    private int lastRotation = -1;
    private String statusText;

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service object is taken from the binder's serviceRef with get(); the null checks
            // on audioService below allow for a null result.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // The controls are refreshed before the playlist reconciliation below, so the seek bar
            // and title show the service's state as soon as it connects.
            updateFromService();

            if (audioService != null && isPlayingCurrentPlaylist()) {
                AudioService.PlaybackState state = audioService.getState();
                if (state == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }

            // Three cases: a service with no or an empty playlist receives this screen's list; a
            // service already holding the same playlist is adopted, so both share one object for
            // the current index and state and the adapter is pointed at it; a service playing some
            // other list is left alone.
            if (playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);

                    final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||: auto-play is allowed when the service is stopped, or
                // when it is paused on another list. Paused on this list gives false, so reopening
                // the screen does not restart a paused track, and anything playing also gives
                // false.
                boolean canAutoPlay = audioService.isStopped() || audioService.isPaused() && !playingCurrentPlaylist;
                // An explicit index wins over the play-first request. Both requests are cleared
                // whether or not playback started, so each is tried only on the first connection
                // after launch.
                if (autoPlayIndex >= 0) {
                    if (canAutoPlay) {
                        playItemAt(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    if (canAutoPlay) {
                        playItemAt(0);
                    }
                    autoPlayFirst = false;
                }
            }

            updateModeIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    private AudioCacheService audioCacheService;
    private boolean cacheBound;

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Once connected, the cache service is told its current file and asked to start
            // loading this screen's own cache file, unless that file has already been reported as
            // not found, as the method name describes.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_75088af987_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // The loader reference is dropped when the cache service goes away.
            trackInfoLoader = null;
        }
    };

    // Toggles the current time view on and off while paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick flips the current-time view between visible and invisible; with blinkState
            // starting false, the first tick hides it. stopBlinking forces the view visible but
            // does not reset blinkState, so a later blink run may start by showing it.
            if (timeCurrentView != null) {
                if (blinkState) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }

                blinkState = !blinkState;
            }
        }
    });

    /**
     * Replaced as a whole by PlaylistManagerReceiver and by onServiceConnected; after adoption it
     * can be the same object the audio service plays from, so index changes made here are seen by
     * the service.
     */
    private Playlist playlist;

    /**
     * The trackInfo strings hold the text of dialog 2 and are saved and restored with the bundle
     * so the dialog can be rebuilt after recreation. pendingTrack is the item whose info dialog 3
     * is fetching, and metadataTask is that fetch.
     */
    private MetadataTask trackInfoLoader;
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    AudioItem pendingTrack;
    TrackInfoTask metadataTask;
    /**
     * Compared with an item's uri by isNewBadHtml; a live stream whose uri equals it skips the
     * network fetch and shows only its own title and description. Declared volatile so a write
     * from another thread is seen by the main thread.
     */
    volatile String lastBadHtml;

    /**
     * Runs once a second while the service reports playing: it copies the service position into
     * the seek bar and the current-time text, then reposts itself. The chain ends when the service
     * is null, seekBar has been cleared in onStop, or playback is no longer running. A position of
     * -1 is shown as "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    private boolean playlistExpandable;
    private boolean autoPlayFirst;
    private boolean configChanging;

    /**
     * startProgressWhenReady remembers a spinner request made before the options menu exists;
     * onCreateOptionsMenu starts the spinner once refreshMenuItem is found. needRefreshAction
     * decides whether the refresh item stays in the menu at all.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;

    /**
     * Before the EXPAND request starts, the manager's loaded-playlist slot is given a list built
     * with this screen's id and current modes but without calling addTracks; the intent then
     * carries the four resource array ids, the json file name and the save-after-expanding flag.
     * The spinner started here stops on PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1592590857_75088af987_PlaylistManager.class);

        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_75088af987/playlist_131";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = getClass().getName();
        Audioplayer_1592590857_75088af987_PlaylistManager.setLoadedPlaylist(expander.build());

        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_75088af987_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_75088af987_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_75088af987_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_75088af987_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_75088af987_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        startRefreshAnimation();
    }

    /**
     * The adapter is created once and then only given the new playlist, and the saved scroll
     * position is applied after each change. Auto-play runs only when the service is connected:
     * with autoPlayIndex 3 and the service stopped, track 3 plays; with the service playing,
     * nothing plays, yet the index is still cleared.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_75088af987));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playingCurrentPlaylist) {
                    playItemAt(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else {
                // When neither request is pending, returning here skips the final reset, which is
                // harmless since autoPlayFirst is already false.
                if (!autoPlayFirst) {
                    return;
                }
                boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playingCurrentPlaylist) {
                    playItemAt(0);
                }
            }
            autoPlayFirst = false;
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) return;
        playItemAt(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_75088af987");
    }

    /**
     * The current index of this screen's list is set first, even if the adapter lookup fails, so
     * the highlighted row follows the tap. The service then receives the list and a PLAY intent
     * carrying the index. If the connection was lost, the same intent is used to bind again.
     * Otherwise, the controls are refreshed at once, and clearing trackTitleView makes that
     * refresh take the title from the service.
     */
    private void playItemAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
            startService(playIntent);

            trackTitleView = null;
            if (!serviceBound) {
                serviceStarting = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateFromService();
            }
        }
    }

    /**
     * The named preferences file that holds REPEAT_MODE and PLAYLIST_MODE.
     */
    private SharedPreferences getSharedPrefs() {
        return getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The mode is pushed to the service, to this screen's list and to the indicator, then stored
     * by enum name with a synchronous commit. Callers from the options menu pass null, so only the
     * repeat button shows a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);

        SharedPreferences sharedPrefs = getSharedPrefs();
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shuffling reorders this screen's list first. The service's list is shuffled again only when
     * there is no local list or hasSameOrder reports a different order; when both fields point at
     * one object, the shuffle above has already reordered it. Switching to SEQUENTIAL changes only
     * the mode fields and does not reorder either list here.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);

        SharedPreferences sharedPrefs = getSharedPrefs();
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The saved preference wins; because getSavedRepeatMode returns OFF when nothing is stored,
     * the fallbacks to the playlist, the service and OFF are reached only if getSharedPreferences
     * were to return null.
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
     * Same order of sources as getRepeatMode, with SEQUENTIAL as the stored default.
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
     * Enum.valueOf throws IllegalArgumentException if the stored text is not the name of a
     * RepeatMode constant, for example after a constant has been renamed.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;

        SharedPreferences sharedPrefs = getSharedPrefs();
        if (sharedPrefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(sharedPrefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    /**
     * Like getSavedRepeatMode, this throws IllegalArgumentException when the stored name is not a
     * ShuffleMode constant.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;

        SharedPreferences sharedPrefs = getSharedPrefs();
        if (sharedPrefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(sharedPrefs.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    /**
     * With nothing stored, index 0 scrolls to the top of the list.
     */
    private void restoreListPosition() {
        // The same preferences file saveListPosition writes to.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * The first completely visible row is stored; when none is fully visible, or the list is
     * empty, NO_POSITION becomes 0. The player state name and current index of the list are
     * written alongside it in the same commit.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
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
     * The share action stays only when showShareAction is set, and the refresh action only when
     * needRefreshAction is set, which happens for expandable playlists. A spinner request made
     * before the menu existed is honoured here through startProgressWhenReady.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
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
     * Runs each time the menu opens, so the checked radio entries always reflect the current
     * modes; any shuffle mode other than SEQUENTIAL checks the shuffle-on entry, and an unknown
     * repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                boolean shuffleOff = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL;

                MenuItem subItem = submenu.findItem(shuffleOff ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int repeatModeId;
                switch (repeatMode) {
                    case OFF:
                        repeatModeId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatModeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatModeId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatModeId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem subItem = submenu.findItem(repeatModeId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The shuffle cases leave handled false, so after changing the mode the item is also passed to
     * the superclass; the repeat cases act only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(Audioplayer_1592590857_75088af987.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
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
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_75088af987");
                handled = true;
                break;
            case R.id.share:
                String nowPlaying = "";
                // The share text is chosen in order: the service's now-playing text, unless empty
                // or equal to the "no track" string, plus the stream uri when the current item is
                // a stream; otherwise the description of the playlist's current item; otherwise
                // the listening_to text around the app label for sourceId.
                if (audioService != null && audioService.hasTrack()) {
                    nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying == null || nowPlaying.length() == 0 || nowPlaying.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    } else {
                        nowPlaying = getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isStream()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = describeNowPlaying(playlist.getCurrentItem());
                }
                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(intent);
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The gate used by the receivers, the transport buttons and the seek bar: true only when the
     * service is connected and plays a list that isSamePlaylist with this screen's list.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Each entry's item id carries the playlist position and its group id the action, which
     * onContextItemSelected decodes: 6 track info, 1 ringtone, 2 notification sound, 3 alarm
     * sound, 4 share. The ringtone entry also needs a phone radio. An invalid position adds
     * nothing at all.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhoneService()) {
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
    }

    /**
     * Groups 1 to 3 pass through a chain: the write-settings check first, then the storage
     * permission, then setAsRingtone. The group number doubles as pendingRingtoneType and as the
     * permission request code. Example: ringtone for item 5 without write access opens the
     * settings dialog, onActivityResult calls ensureStoragePermission(1, 5), request code 1
     * reaches onRequestPermissionsResult, which calls setAsRingtone(5, TYPE_RINGTONE).
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();

        if (position != -1) {
            switch (item.getGroupId()) {
                case 6:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            pendingTrack = audioItem;
                            // Dialog 3 is the progress dialog; its onPrepareDialog reads
                            // pendingTrack and starts the metadata fetch, so pendingTrack must be
                            // set before this call.
                            showDialog(3);
                        }
                    }
                    break;
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            ensureStoragePermission(1, position);
                        } else {
                            ensureWriteSettingsPermission(1, position);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            ensureStoragePermission(2, position);
                        } else {
                            ensureWriteSettingsPermission(2, position);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            ensureStoragePermission(3, position);
                        } else {
                            ensureWriteSettingsPermission(3, position);
                        }
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        if (playlist == null) {
                            Toast.makeText(Audioplayer_1592590857_75088af987.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        }
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String nowPlaying = describeNowPlaying(audioItem);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                            }
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            startActivity(intent);
                        } else {
                            Toast.makeText(Audioplayer_1592590857_75088af987.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // The track is queued in the cache with a PendingIntent that starts AudioService
                // PLAY with the index, playlist id, manager prefix, optional title and a second
                // PendingIntent that reloads the playlist json. Each PendingIntent gets its own
                // code from RequestCodes.next, so the two do not collide. Without a bound cache
                // service the same request goes out as a DOWNLOAD intent with AUTOPLAY true.
                case 11: // play in background
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                            int requestCode = RequestCodes.next();

                            Playlist playlist = this.playlist;
                            final String title = audioItem.title;

                            Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                            if (playlist != null) {
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", playlist.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_75088af987_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1592590857_75088af987_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_75088af987_playlist.json");
                            PendingIntent loadPlaylistIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", loadPlaylistIntent);

                            PendingIntent callbackIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (callbackIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.enqueueDownload(audioItem.uri, false, true, callbackIntent);
                                } else {
                                    Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", callbackIntent);
                                    startService(cacheIntent);
                                }

                                getEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_75088af987");
                            } else {
                                Toast.makeText(Audioplayer_1592590857_75088af987.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Same download without a play callback; live items and items that are not
                // downloadable are skipped.
                case 12: // download to device
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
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
                // Only acts while the cache service is bound; there is no intent fallback for
                // cancelling.
                case 13: // stop download
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14: // play
                    playItemAt(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_75088af987");
                    break;
                case 15: // play
                    playItemAt(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_75088af987");
                    break;
                // Pause and stop act only when this screen's list is the one in the service and
                // the position is its current index, so a command on another row does nothing.
                case 16: { // pause the current track
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                }
                case 17: { // stop the current track
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                }
                // For the current track the service seeks to 0 and the stored cache progress is
                // reset; for any other track only the stored progress is reset, which needs the
                // cache service. The list is redrawn only when something changed.
                case 18: { // rewind to the start
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            changed = true;
                        }
                        if (changed) {
                            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached file directly when bound, otherwise through a DELETE intent
                // to AudioCacheService.
                case 19: // delete from cache
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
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
            // Every group handled above reports the selection as consumed, even when its checks
            // prevented any action.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The pending type and position survive the asynchronous permission and settings round trips;
     * -1 in either means nothing is pending, and every exit path resets both.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;

    /**
     * The type also serves as the permission request code, so onRequestPermissionsResult can tell
     * the three sound kinds apart. When the permission is already granted the sound is set at
     * once; a type outside 1 to 3 then does nothing, but the pending values are still cleared.
     */
    private void ensureStoragePermission(final int type, final int position) {
        pendingRingtoneType = type;
        pendingItemIndex = position;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_75088af987.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRingtoneType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                            }
                        }
                );
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(Audioplayer_1592590857_75088af987.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Permission has already been granted
            switch (type) {
                case 1:
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * One listener serves both buttons, so callers must switch on which; dismissing with back goes
     * to the cancel listener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Only the first result is checked because each request asks for a single permission; an empty
     * array, which a cancelled request yields, counts as denied. The pending values are cleared
     * afterwards in every case, including codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    /**
     * The explanation dialog is always shown first; its positive button opens the system
     * write-settings screen for this package, whose outcome arrives in onActivityResult under
     * request code 50.
     */
    private void ensureWriteSettingsPermission(final int type, final int position) {
        pendingRingtoneType = type;
        pendingItemIndex = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                                startActivityForResult(intent, ACTIVITY_ENSURE_WRITE_SETTINGS_PERMISSION_REQUEST_ID);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                                break;
                            default:
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                    }
                }
        );
    }

    /**
     * Before Android 6.0 (API 23) there is no runtime grant for system settings, so writing counts
     * as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    /**
     * Called from the metadata task's callback; the task and pending references are cleared right
     * away so a cancel in between no longer targets them. The dialog work is posted to the main
     * thread, closing the progress dialog before dialog 2 opens with freshly filled fields.
     */
    private void showTrackInfo(final AudioItem item, final LoadResult result) {
        metadataTask = null;
        pendingTrack = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    // Local copy filled in the branch below and written to the field after it, so
                    // the field is set even when no metadata arrived.
                    String trackInfoShoutcast = "";
                    // LoadResult.empty() is compared by identity as the value for no metadata. In
                    // that case only the item's own title is shown.
                    if (result != null && result != LoadResult.empty()) {
                        final String separator = System.getProperty("line.separator");
                        // Example: item title "Morning Show" with stream song title "Song A" gives
                        // "Morning Show", two line separators, then "Song A"; an empty song title
                        // leaves just the item title.
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + separator + separator +
                                    result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // The metadata status chooses the online text for any non-zero value, and
                        // the block lists current and unique listeners, peak, maximum and bitrate
                        // on separate lines.
                        trackInfoShoutcast = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                                separator + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) +
                                separator + getString(R.string.metadata_peak_listeners, result.peakListeners) +
                                separator + getString(R.string.metadata_max_listeners, result.maxListeners) +
                                separator + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    Audioplayer_1592590857_75088af987.this.trackInfoShoutcast = trackInfoShoutcast;
                    // Artist, album and year are blanked, so onPrepareDialog hides those sections
                    // for every result shown through this path.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * A null uri is never new; with lastBadHtml null, any non-null uri counts as new.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Managed dialogs are created once per id and reused until removeDialog. Dialog 2's view is
     * kept in trackInfoView, which onPrepareDialog fills and onSaveInstanceState reads for the
     * scroll offset. Closing it either way clears showingTrackInfo, so it is not restored after
     * recreation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        final ProgressDialog progressDialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the fetch and clears the pending item so a
                // late callback has nothing to show.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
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

    /**
     * Runs on every showDialog call, including when the framework shows a managed dialog again
     * after recreation, so both cases start from the saved fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Each section is shown with its heading and divider only when its text is
                // non-empty; otherwise all three views are GONE.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    final TextView detailText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (detailText != null) {
                            detailText.setText(trackInfoDescription);
                            detailText.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the text has been laid out;
                            // trackInfoScrollY holds the offset restored from the bundle, or 0 for
                            // a fresh dialog.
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
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (detailText != null) {
                            detailText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                if (pendingTrack != null) {
                    final AudioItem item = pendingTrack;

                    // Live items use StreamInfoTask2 unless the uri matches lastBadHtml, in which
                    // case an empty result is shown at once. Assets are read from the app's assets
                    // through AssetInfoTask, and other items use StreamInfoTask.
                    if (item.type.isLive()) {
                        if (isNewBadHtml(item.uri)) {
                            pendingTrack = item;
                            final StreamInfoTask2.ResultListener handler = new StreamInfoTask2.ResultListener() {
                                @Override
                                public void onResult(LoadResult result) {
                                    showTrackInfo(item, result);
                                }
                            };
                            StreamInfoTask2 task = new StreamInfoTask2(handler);
                            metadataTask = task;
                            task.execute(item.uri);
                        } else {
                            showTrackInfo(item, LoadResult.empty());
                        }
                    } else {
                        pendingTrack = item;
                        final StreamInfoTask2.ResultListener handler = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult result) {
                                showTrackInfo(item, result);
                            }
                        };

                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(handler);
                            metadataTask = task;
                            try {
                                // The playlist folder is prefixed when set: folder "audio" with
                                // uri "track1.mp3" opens "audio/track1.mp3", while a null or empty
                                // folder uses the uri as it is.
                                String filename = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    filename = folder + "/" + filename;
                                }
                                AssetFileDescriptor fileDescriptor = getAssets().openFd(filename);
                                task.execute(fileDescriptor);
                            } catch (IOException e) {
                                e.printStackTrace();
                                metadataTask = null;
                                pendingTrack = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTrackInfo(item, LoadResult.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            StreamInfoTask task = new StreamInfoTask(handler);
                            metadataTask = task;
                            task.execute(item.uri);
                        }
                    }
                }
                else {
                    // With no pending item, for example after a cancel before recreation, the
                    // restored progress dialog is removed on the next main-thread pass.
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * The result code is not consulted; canWriteSettings is checked again instead, and a granted
     * write lets the pending request continue to the storage permission step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTIVITY_ENSURE_WRITE_SETTINGS_PERMISSION_REQUEST_ID:
                if (canWriteSettings()) {
                    if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                        ensureStoragePermission(pendingRingtoneType, pendingItemIndex);
                    }
                } else {
                    pendingRingtoneType = -1;
                    pendingItemIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager is treated as having a phone; only PHONE_TYPE_NONE, as on a
     * device without a phone radio, reports false.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks run in order: external storage mounted, a playlist present, a valid index, not a live
     * stream, and a phone radio for the ringtone type. Each failure shows its own toast. On
     * success SetRingtoneService receives the item, the playlist folder and the RingtoneManager
     * type.
     */
    private void setAsRingtone(final int position, final int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                final AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLive()) {
                        Toast.makeText(Audioplayer_1592590857_75088af987.this,
                                getString(R.string.unable_to_set_live_stream, typeLabel(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Audioplayer_1592590857_75088af987.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(Audioplayer_1592590857_75088af987.this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(Audioplayer_1592590857_75088af987.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audioplayer_1592590857_75088af987.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // save to external storage error
            Toast.makeText(Audioplayer_1592590857_75088af987.this,
                    getString(R.string.unable_to_set_no_external_storage, typeLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types used here have labels; any other value throws
     * IllegalArgumentException.
     */
    private String typeLabel(int type) {
        String result;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The result is always wrapped in the listening_to string. Example: title "Song", artist "A",
     * year "1999" gives "Song (A, 1999)"; title "Song" with only album "B" gives "Song (B)". A
     * stream appends a space and its uri, an empty title falls back to the uri, and a null item
     * gives an empty description.
     */
    private String describeNowPlaying(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            final String title = item.title;
            if (title != null && title.length() > 0) {
                final String artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying = title + " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                } else {
                    nowPlaying = title;
                }
                if (item.isStream()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.uri;
                }
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    nowPlaying = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Play hands the current list to the service and asks it to play the list's current index, or
     * 0 without a list. Previous and next go through the service only while it plays this list;
     * otherwise they just move the list's current index and redraw, so the highlighted row changes
     * without starting playback.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        if (view == null) return;
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_75088af987");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prevIntent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a
            // toast for each step.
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
            }
        }
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise remembers the request
     * for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * The seek bar is looked up on each call, and nothing is done without it. When the service
     * plays this list the bar is enabled, its maximum set to the duration, positions and times
     * copied, and the one-second loop started while playing. Otherwise every control returns to
     * the no-track state and the list is redrawn.
     */
    private void updateFromService() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }

        if (audioService != null && isPlayingCurrentPlaylist()) {
            seekBar.setEnabled(true);

            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                // The title is refreshed from the service when the title view reference was
                // cleared, which playItemAt and onStop use as a signal, or when no real title is
                // showing yet.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                position = audioService.getDuration();
                if (position != -1) {
                    setTotalTime(TimeFormatter.format(position));
                } else {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user are forwarded, and the seek is sent only while this
                    // list is still the one in the service; the time text follows the drag in
                    // either case.
                    if (fromUser && audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                    }
                }
            });

            updatePlayPause(audioService.isPlaying());
        } else {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            updatePlayPause(false);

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

    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * True only when the cache service is bound, the name is non-empty and the file at the path
     * the service reports exists.
     */
    private boolean isCachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    // Hands a newly loaded playlist to the service, keeping the service's current track if it is the same list
    private void applyServicePlaylist(Playlist newPlaylist) {
        // When the service still holds this screen's previous list object, index mapping is
        // skipped and only the player state is copied. Otherwise the service's current index is
        // kept if its item matches what the service plays, else the playing item is looked up in
        // the new list by item, then by uri. Example: playing uri X at index 4 of the old list,
        // with X at index 2 of the new list, sets index 2.
        if (audioService != null && newPlaylist != null) {
            final Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.isLoggingEnabled();
                // This branch runs when the service holds a list other than this activity's
                // previous playlist object. That list must match the new one by isSamePlaylist, or the
                // service is left alone.
                if (!serviceList.isSameInstance(playlist)) {
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = serviceList.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Every broadcast is ignored unless this screen's list is the one the service plays, so a
     * service busy with another playlist does not change these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws on a state name that is not a PlaybackState constant and on
                // a missing extra.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateString);
                switch (playbackState) {

                    // Playing runs a full update, which restarts the position loop; Paused starts
                    // the blink timer; Stopped resets the bar and time and blanks the title unless
                    // it already reads "no track"; Preparing shows the service's title. The list
                    // is redrawn after each state change.
                    case Playing:
                        updateFromService();
                        updatePlayPause(true);
                        stopBlinking();
                        break;

                    case Paused:
                        updatePlayPause(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;

                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPause(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPause(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The bar and time jump to the SEEK_POSITION extra, or 0 when it is absent.
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the "no track" string; with the service stopped and a real
                // title showing, the title is blanked instead.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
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

    private CacheSyncTask syncTask;

    /**
     * Reconciles cache entries with files on disk and with playback, on a background thread. The
     * activity field must be set before execute, since it is used without a check. Complete
     * DOWNLOADED entries are flagged when their file exists, otherwise reset to NONE; partial
     * entries lose their flag when the file is gone. Returns whether anything changed so
     * onPostExecute can redraw the list.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Audioplayer_1592590857_75088af987 activity;

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean changed = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    final boolean playlistRunning = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another list, AudioItem.empty() is compared instead
                    // of a real item, so no entry here is treated as the current track.
                    AudioItem currentItem = playlistRunning ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    for (int i = 0; i < size; ++i) {
                        if (isCancelled()) break;

                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) continue;

                        String uri = item.uri;
                        boolean currentItemMatch = item.isSameTrack(currentItem);
                        if (activity.audioCacheService.isInMap(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                            if (!cacheItem.partial) {
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A disabled cache makes fileExists false, so with the cache
                                    // off every complete DOWNLOADED entry in this list is reset to
                                    // NONE.
                                    boolean fileExists = cacheEnabled && activity.isCachedFileExists(cacheItem.fileName);
                                    if (fileExists) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            } else {
                                boolean fileExists = cacheEnabled && activity.isCachedFileExists(cacheItem.fileName);
                                if (!fileExists) {
                                    activity.audioCacheService.setFlag(uri, false);
                                    changed = true;
                                }
                            }

                            CacheItem.CacheState cacheState = cacheItem.state;
                            // Queued entries start downloading only when auto-download is on and
                            // the item is downloadable and not live; entries still marked PLAYING
                            // or STREAMING that are not the current track are set to STOPPED.
                            if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLive()) {
                                    activity.audioCacheService.download(item.uri);
                                }
                            } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                if (!playlistRunning || ! currentItemMatch) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current track's entry is then set to STREAMING or PLAYING while
                        // playing, or PAUSED while paused, overriding what the checks above wrote.
                        if (playlistRunning && currentItemMatch) {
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
                } else {
                    // Without a connected audio service only the file checks run; playback states
                    // are left as stored.
                    int size = activity.playlist.size();
                    for (int i = 0; i < size; ++i) {
                        if (isCancelled()) break;

                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) continue;

                        String uri = item.uri;
                        if (activity.audioCacheService.isInMap(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                            if (!cacheItem.partial) {
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = cacheEnabled && activity.isCachedFileExists(cacheItem.fileName);
                                    if (fileExists) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            } else {
                                boolean fileExists = cacheEnabled && activity.isCachedFileExists(cacheItem.fileName);
                                if (!fileExists) {
                                    activity.audioCacheService.setFlag(uri, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected void onPostExecute(Boolean refreshList) {
            // A cancelled task or one that changed nothing leaves the list as it is.
            if (!isCancelled() && refreshList) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
     * receiver start an expansion instead.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.action.LOAD",
                null,
                this,
                Audioplayer_1592590857_75088af987_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_75088af987_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The intent carries only the file name; the list itself is handed to the manager through
     * setLoadedPlaylist just before the service starts.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.action.SAVE",
                null,
                this,
                Audioplayer_1592590857_75088af987_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_75088af987_playlist.json");
        Audioplayer_1592590857_75088af987_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * For LOADED and EXPANDED, needApply is decided against the old list before it is replaced.
     * The new list takes the current modes, goes to the service through applyServicePlaylist, then
     * to the adapter and indicators. LOADED also saves the list back and refreshes the controls;
     * EXPANDED relies on the manager's save-after-expanding flag and stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The service counts as following this activity when it has no playlist yet or
                // holds one that isSamePlaylist with the current list.
                boolean needApply = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) {
                        needApply = true;
                    }
                }

                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist newPlaylist = Audioplayer_1592590857_75088af987_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIndicators();
                    savePlaylist();

                    if (needApply) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateFromService();

                    if (audioService != null && isPlayingCurrentPlaylist()) {
                        AudioService.PlaybackState state = audioService.getState();
                        if (state == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A missing or unusable saved file falls back to expanding the playlist from the
                // resource arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean needApply = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)) {
                        needApply = true;
                    }
                }

                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist newPlaylist = Audioplayer_1592590857_75088af987_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIndicators();

                    if (needApply) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (message != null) {
                    // Enum.valueOf throws if the status text is not a PlaylistStatus name; only
                    // ERROR_EXPANDING has an effect, stopping the spinner, while load and save
                    // errors are ignored.
                    PlaylistStatus status = PlaylistStatus.valueOf(message);

                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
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
     * Empty and null messages are ignored; otherwise the single kept toast gets the new text and
     * is shown again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when playback is running and this list is the one in the
     * service; in all other cases the play button shows, so exactly one of them is visible.
     */
    private void updatePlayPause(boolean playing) {
        boolean showingPause = playing && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showingPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showingPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE keeps the current drawable and only switches the tint to the primary colour;
     * SEQUENTIAL and any other value reset the drawable and use the secondary tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (shuffleMode) {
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

    /**
     * ONE_TRACK switches to the repeat-one drawable; in ALL_TRACKS the second setColorFilter
     * replaces the first, so the primary colour in SRC_IN mode is what shows.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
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
     * The time views are found lazily and kept, so these setters do nothing until the layout
     * contains them.
     */
    private void setTotalTime(String totalTimeString) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTimeString);
        }
    }

    private void setCurrentTime(String currentTimeString) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTimeString);
        }
    }

    /**
     * statusText is recorded even when the view is missing, because updateFromService and the
     * receivers compare it with the "no track" string and onSaveInstanceState stores it.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * The current-time view is forced visible after the timer stops, so a pause that ended on a
     * hidden tick does not leave the time invisible; nothing happens until the time view has been
     * found.
     */
    private void stopBlinking() {
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }
}
