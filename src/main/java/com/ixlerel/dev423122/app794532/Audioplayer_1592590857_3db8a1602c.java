/*
 * Shows one track list in a RecyclerView and controls playback through a bound AudioService, with
 * a second bound AudioCacheService for downloads and cached copies. The list is either built
 * directly from resource arrays in onCreate or requested from the playlist manager service, which
 * answers with local broadcasts; PlaylistManagerReceiver swaps in the new list and
 * syncServicePlaylist keeps the player's list in step with it. The player reports its state,
 * position, now-playing text and errors through other local broadcasts, which AudioServiceReceiver
 * turns into button, seek-bar, title and blink updates. Binding and receiver registration happen
 * in onStart and are undone in onStop, so these updates arrive only while the activity is started.
 * Row context actions run through write-settings and storage permission round trips to set system
 * sounds, start managed dialogs that fetch track info on background tasks, or send download,
 * dequeue and delete requests to the cache service.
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
 * Acts as its own click listener for the transport buttons and as the adapter's item-click and
 * context-menu listener, which is why refreshTrackList passes this three times when it builds the
 * PlaylistAdapter.
 */
public class Audioplayer_1592590857_3db8a1602c extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Managed dialog id for the progress spinner; onPrepareDialog runs on every showDialog of this
     * id and is where the background info fetch actually starts, so showing it is what triggers a
     * fetch.
     */
    private static final int GET_TRACK_INFO_DIALOG = 3;
    private static boolean sFirstRun = true;
    /**
     * Static, so every instance of this activity shares one checker; isParentReachable asks it
     * about the parent screen.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Keys for the saved-instance Bundle; each is written in onSaveInstanceState and read back in
     * onCreate, and a value whose key differs between the two places is lost when the activity is
     * recreated.
     */
    static final String LAST_BAD_7_HTML_KEY = "LastBad7Html";
    static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    static final String TRACK_INFO_SCROLLY_KEY = "TrackInfoScrollY";
    static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    /**
     * These three keys carry the refresh-action state so a spinner started before recreation can
     * be shown again once the new options menu exists.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";

    /**
     * Kind of system sound waiting on a permission round trip (1 ringtone, 2 notification, 3
     * alarm, matching the context menu group ids) and the track it applies to; -1 in either means
     * nothing is pending, and every exit path of the permission and write-settings flows resets
     * both to -1.
     */
    private int pendingKind = -1;
    private int pendingTrack = -1;
    private TextView titleView;
    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;
    /**
     * serviceBound turns true only in onServiceConnected; serviceBinding is set before bindService
     * is called so that onStart does not issue a second bind while the first connection is still
     * on its way.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private AudioService audioService;
    /**
     * Read again from the podcast preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Text shown in track info dialog 2, filled either from a stream result in onTrackInfoLoaded
     * or from the file tag callback in onPrepareDialog; an empty or null value makes
     * onPrepareDialog hide that section, and all of them are saved so the dialog can be rebuilt
     * after recreation.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the info dialog's scroll view, read from the live view when state
     * is saved and reapplied after layout when the dialog is prepared.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * Item whose info is being fetched; it is saved as a Parcelable, and finding it again in
     * onCreate counts as a fetch in progress.
     */
    AudioItem pendingItem;
    /**
     * Background task fetching track info; it is cancelled when the progress dialog is cancelled
     * and in onDestroy, and cleared when a result arrives.
     */
    TrackInfoTask pendingTask;
    /**
     * Compared with a live item's uri before fetching; when they match, the fetch is skipped and
     * an empty result is shown instead. Declared volatile so a write on one thread is seen by
     * reads on another.
     */
    volatile String lastBadHtml;
    /**
     * True while dialog 2 is meant to be visible; its OK button and cancel both clear it, and
     * onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * Passed to AppLabels.getLabel to build the fallback share text when no track text is
     * available.
     */
    int defaultArtId = -1;

    /**
     * Set when the cache connection arrives and cleared in onStop; the context actions fall back
     * to sending intents to AudioCacheService whenever it is null.
     */
    private AudioCacheService cacheService;
    /**
     * Set from bindService's return value in onStart, so it is true as soon as the bind is
     * requested, before onServiceConnected runs.
     */
    private boolean cacheBound;
    private MetadataTask cacheLoader;
    /**
     * Cancelled and cleared in onStop so its background pass stops between playlist rows.
     */
    private PlaylistCacheTask cacheSyncTask;
    /**
     * Starting colors for the controls until applyToolbarColors replaces them from the theme or
     * the toolbar swatch.
     */
    private int accentColor = 0xdfffffff;
    private int controlColor = 0xdfffffff;
    /**
     * Background color for the controls bar, kept only when the toolbar swatch is not white.
     */
    private int swatchColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved
     * across recreation, and comparing it with the no_track string decides whether a stop may
     * blank the title.
     */
    private String statusText;

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and set back to null in onStop, so a non-null field means it is registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Gates for the context menu entries: each entry is added only while its flag is true, and
     * onContextItemSelected checks the same flag again before acting.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = false;
    private boolean shareOptionAllowed = false;
    /**
     * Phase of the paused-time blink, flipped by blinkController on every tick.
     */
    private boolean blinkVisible = false;

    /**
     * The refresh menu item, whose expanded action view serves as the progress indicator; it is
     * null until onCreateOptionsMenu finds it, or when the menu drops the item.
     */
    private MenuItem refreshItem;
    /**
     * Set when showRefreshItem is called before the menu exists, so onCreateOptionsMenu expands
     * the refresh item once it does.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; true only for lists that the playlist
     * manager expands.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to be played once both the list and the service are ready; set only on a
     * fresh start that did not come from the notification, and cleared once the check has run.
     */
    private boolean autoLoadPending;
    /**
     * Cleared on every pause and set again only by onRetainCustomNonConfigurationInstance.
     */
    private boolean retainedInstance;
    private int displayRotation = -1;
    /**
     * Track index handed over by the notification intent, or -1; it is played once the service and
     * the list are both available, then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * One reused Toast, so repeated mode taps replace the shown text instead of queueing new
     * toasts.
     */
    private Toast toast = null;

    /**
     * Created with the activity, so posts to it run on the main thread; the info fetch results use
     * it to do their dialog work there.
     */
    private final Handler handler = new Handler();

    /**
     * Connection to the player; when it arrives it reconciles the activity's list with whatever
     * the service already holds and runs any pending auto-play.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to ServiceBinder and its serviceRef dereferenced; audioService
            // can still be null after this, which the checks below allow for.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Refresh controls now that the player can be queried; before this call the seek bar
            // showed the disabled no-track state.
            updateSeekBar();

            // Restart the blinking time display when reconnecting to a paused player on this list.
            if (audioService != null && isPlayingCurrentList()) {
                AudioService.PlaybackState state = audioService.getState();
                if (state == AudioService.PlaybackState.Paused && blinkController != null)
                    blinkController.start();
            }

            // If the playlist has changed, replace the current one.
            if (playlist != null && audioService != null) {
                Playlist newPlaylist = audioService.getPlaylist();

                // The service has no tracks yet, so it takes this activity's list, starting from
                // offset 0 without keeping a resume position.
                if (newPlaylist == null || newPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                } else {
                    // Same list as the service's: adopt the service's instance so the current
                    // index and player state shown here are the ones playback uses, and push it
                    // into the adapter.
                    if (playlist.isSamePlaylist(newPlaylist)) {
                        playlist = newPlaylist;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(newPlaylist);
                    }
                }

                // Computed after the adoption above; it stays false when the service holds some
                // other non-empty list, which this method leaves alone.
                boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (autoPlayTrack >= 0) {
                    // A track was selected from the notification, so play it.
                    if (audioService.isStopped() || ! isServicePlaylist && audioService.isPaused())
                        playTrack(autoPlayTrack);
                    // Both flags are cleared so refreshTrackList does not start the track a second
                    // time.
                    autoPlayTrack = -1;
                    autoLoadPending = false;
                } else if (autoLoadPending) {
                    // Same rule as above, but for the automatic first-track start of a fresh
                    // launch.
                    if (audioService.isStopped() || ! isServicePlaylist && audioService.isPaused())
                        playTrack(0);
                    autoLoadPending = false;
                }
            }

            // Show the shuffle state
            updateShuffleIcon(getShuffleMode());

            // Show the repeat state
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Connection to the cache service; on arrival it sets the service's current file before asking
     * it to start loading this activity's cache file, so the load sees the file set first.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.startLoadIfNotNotFound("Audioplayer_1592590857_3db8a1602c_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag and cacheLoader are reset here; cacheService itself is cleared in
            // onStop.
            cacheBound = false;
            cacheLoader = null;
        }
    };

    // Toggles the current time display while playback is paused.
    private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                // Shows or hides according to the current phase, then flips it. Example:
                // blinkVisible false, first tick hides the time and sets true, next tick shows it
                // again.
                if (blinkVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Handles the playlist manager's broadcasts: a loaded or expanded list replaces the current
     * one, a missing saved list triggers an expansion, and an expansion error stops the refresh
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before the list is swapped, against the old list; it is also true when
                // the service holds no list at all, and false when the service is not bound.
                boolean isServicePlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
                // Captured before the swap so the incoming list inherits the modes the user has
                // chosen.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_3db8a1602c_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Reconcile the service's list first so the current track and player state
                    // carry over before the adapter redraws.
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // A freshly loaded list is written back through the manager, which sends
                    // PLAYLIST_SAVED when done.
                    savePlaylist();
                    // Hands the list to the service again after syncServicePlaylist, with playback
                    // starting from offset 0.
                    if (isServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateSeekBar();
                    // Restart the blinking time if the player sits paused on the list just loaded.
                    if (audioService != null && isPlayingCurrentList()) {
                        AudioService.PlaybackState state = audioService.getState();
                        if (state == AudioService.PlaybackState.Paused && blinkController != null)
                            blinkController.start();
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved list, so it is rebuilt from the resource arrays by the manager.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same replacement as for PLAYLIST_LOADED but without a save here, since
                // expandPlaylist already asks the manager to save after expanding.
                boolean isServicePlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_3db8a1602c_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (isServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // Runs even when the manager had no list, so the refresh spinner never stays
                // expanded after an expansion finishes.
                hideRefreshItem();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing for now
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.broadcast.ERROR".equals(action)) {
                // valueOf throws IllegalArgumentException if the extra names no PlaylistStatus
                // constant; only ERROR_EXPANDING changes anything on screen.
                String status = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshItem();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the service's playlist in step with a freshly loaded one,
     * carrying over the current track and playback state.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing unless both the service and the new list exist; when the service has no
        // list yet, it simply receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                // When the service list is neither this activity's list nor a match for the new
                // one, the method returns early, and the service keeps its playlist.
                Playlist.isLoggingEnabled();
                // Called from the receiver, playlist already equals newPlaylist, so this checks
                // whether the service still holds that very instance; if it does, no index mapping
                // is needed.
                if (!currentPlaylist.isSameInstance(playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist))
                        return;
                    // Maps the playing track onto the new list: the stored index is trusted only
                    // when it still points at the service's current item, otherwise the item is
                    // looked up by equality, then by uri. Example: track X was at index 4 in the
                    // old list and sits at index 2 in the new one, so index 2 is set.
                    int currentTrack = currentPlaylist.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.areSame(currentPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem currentTrackItem = audioService.getCurrentItem();
                        if (currentTrackItem != null) {
                            currentTrack = newPlaylist.indexOf(currentTrackItem);
                            if (currentTrack == -1)
                                currentTrack = newPlaylist.indexOfUri(currentTrackItem.uri);
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index that could not be found stays -1 and fails this check, leaving the
                    // new list's own current index unchanged.
                    if (newPlaylist.isValidIndex(currentTrack))
                        newPlaylist.setCurrentIndex(currentTrack);
                }
                // Copies the live player state onto the new list so rows and saved state reflect
                // it.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared checker with the "material" key whether the parent screen can be reached
        // from here.
        return parentChecker.isReachable(this, "material");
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
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array rather than code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_3db8a1602c_activity_title);
    }

    @Override
    protected void setContentView() {
        // Uses the layout holding the music_controls stub, the recycler and the ad container that
        // onCreate looks up.
        setContentView(R.layout.audio_main);
    }

    private static String analyticsEventName() {
        // Yields "audio_event" by lowercasing "Audio" and appending the suffix.
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Turns the player's local broadcasts into screen updates, ignoring all of them unless the
     * service is playing this activity's list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Leaves the screen alone while the service is unbound or playing another list, so a
            // second player screen cannot overwrite this one.
            if (isPlayingCurrentList() == false)
                return;
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                AudioService.PlaybackState state;
                String stateStr = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that matches no constant, and
                // NullPointerException when the extra is missing.
                state = AudioService.PlaybackState.valueOf(stateStr);
                switch (state) {
                    case Preparing:
                        // A new track is being prepared: show its text, switch to the pause button
                        // and reset progress to zero.
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        updateSeekBar();
                        updatePlayButtons(true);
                        stopBlinking();
                        break;
                    case Stopped:
                        // The cached seek bar is dropped in onStop, so it may need looking up
                        // again before it can be reset.
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        updatePlayButtons(false);
                        stopBlinking();
                        // If there is an error we don't want to clear the title
                        if (statusText != null && ! statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    case Paused:
                        updatePlayButtons(false);
                        if (blinkController != null)
                            blinkController.start();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows so each row's play indicator matches the
                // player.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position uses the same units as the seek bar's max, which updateSeekBar
                    // takes from getDuration; a missing extra reads as 0.
                    int pos = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track string; otherwise, while the
                // player is stopped and the status is something other than no_track, the title is
                // blanked.
                if (nowPlaying == null || nowPlaying.length() == 0)
                    // default "No track"
                    nowPlaying = getString(R.string.no_track);
                else
                    // If we just stopped playing then we don't want to clear the title
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped)
                        if (statusText != null && ! statusText.equals(getString(R.string.no_track)))
                            nowPlaying = "";
                setTrackTitle(nowPlaying);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
                // Handled by updateSeekBar.
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // A null message is ignored and the current title is left as it was.
                String msg = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (msg != null)
                    setTrackTitle(msg);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Registered for the ringtone service's success and error results; neither result changes
     * anything on screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Swallow it.
            } else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
                // Swallow it.
            }
        }
    }

    /**
     * True only when the service is bound and holds the same list as this activity; the receivers,
     * transport buttons and seek bar all use it as their gate.
     */
    private boolean isPlayingCurrentList() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be obtained before onStart, which registers the receivers with it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_3db8a1602c_activity_title);

        // The controls are inflated from a stub; with NO_ID the inflated layout keeps the id of
        // its own root instead of taking the stub's id, and a failed inflation hides the stub.
        ViewStub placeholder = (ViewStub) findViewById(R.id.music_controls);
        if (placeholder != null) {
            placeholder.setLayoutResource(R.layout.music_controls);
            placeholder.setInflatedId(View.NO_ID);
            if (placeholder.inflate() == null)
                placeholder.setVisibility(View.GONE);
        }

        // Each control is optional in the layout; a missing one is skipped rather than failing.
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

        recycler = (RecyclerView)findViewById(R.id.recycler);
        // Row changes never resize the recycler itself, so it can skip relayout when items change.
        recycler.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        // Restores a previous instance; gettingTrackInfo becomes true when the info dialog was
        // showing or a fetch was pending, which later forces a fresh playlist load.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            gettingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML_KEY);
            pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            if (pendingItem != null)
                gettingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            // Puts the saved status text back on the title.
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }

        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // Read only on a fresh launch, so recreating the activity after rotation does not
            // start the notification's track again.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // load automatically unless we are showing the saved item or we click on the notification
        autoLoadPending = (savedInstanceState == null) && (! fromNotification);

        // Set up the playlist and associated activities.
        if (! Audioplayer_1592590857_3db8a1602c_PlaylistManager.isLoadingOrExpanding(this)) {
            // Whether the track arrays need the manager to expand them; this decides between the
            // asynchronous load path and building the list directly below.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_3db8a1602c_track_types, R.array.Audioplayer_1592590857_3db8a1602c_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // Keep the cache for a day unless track info is being shown or fetched.
                long maxCacheAge = (showingTrackInfo || gettingTrackInfo) ?
                        0 : DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxCacheAge);
            } else {
                // The list can be built right away from the resource arrays, using the same id and
                // modes as expandPlaylist, so no broadcast is needed.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_3db8a1602c/playlist_118";
                expander = expander.addTracks(this, R.array.Audioplayer_1592590857_3db8a1602c_track_files, R.array.Audioplayer_1592590857_3db8a1602c_track_titles, R.array.Audioplayer_1592590857_3db8a1602c_track_descriptions, R.array.Audioplayer_1592590857_3db8a1602c_track_types);
                expander.loadMode = Playlist.LoadMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.creatorId = getClass().getName();
                playlist = expander.build();
                refreshTrackList();
            }
        } else {
            // With the manager busy, expandability is computed only on a fresh start; after
            // recreation the values restored from the Bundle are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_3db8a1602c_track_types, R.array.Audioplayer_1592590857_3db8a1602c_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already running shows the spinner, or defers it until the menu is
            // built.
            if (Audioplayer_1592590857_3db8a1602c_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);

        // Rotation is recorded once at creation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();

        // White means no swatch yet, so the controls take the theme's toolbar primary color.
        applyToolbarColors(Color.WHITE);
    }

    /**
     * White acts as a sentinel for use the toolbar theme's primary color; any other value is used
     * as the accent directly. The secondary color derived from the accent goes to the shuffle and
     * repeat indicators, and the accent to all other controls.
     */
    private void applyToolbarColors(int swatch) {
        if (swatch == Color.WHITE) {
            int toolbarStyle = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarStyle != 0) {
                accentColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarStyle));
            }
        } else {
            accentColor = swatch;
        }
        controlColor = accentColor;
        // controlColor stays equal to the accent when the theme has no toolbar style.
        int toolbarStyle = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarStyle != 0) {
            controlColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarStyle), accentColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);

        if (play != null)
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        ImageView pause = (ImageView) findViewById(R.id.pause);

        if (pause != null)
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        TextView trackTitle = (TextView) findViewById(R.id.track_title);

        if (trackTitle != null)
            trackTitle.setTextColor(accentColor);

        TextView currentTime = (TextView) findViewById(R.id.time_current);

        if (currentTime != null)
            currentTime.setTextColor(accentColor);

        ImageView prev = (ImageView) findViewById(R.id.prev);

        if (prev != null)
            prev.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        ImageView next = (ImageView) findViewById(R.id.next);

        if (next != null)
            next.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);

        if (shuffle != null)
            shuffle.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);

        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeat != null)
            repeat.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);

        TextView totalTime = (TextView) findViewById(R.id.time_total);

        if (totalTime != null)
            totalTime.setTextColor(accentColor);
    }

    @Override
    protected void onToolbarSwatchReady(int color, int toolbarTitleColor)
    {
        // The swatch colors the controls' background, while the toolbar's title color becomes the
        // accent for icons and text, so white titles fall back to the theme color.
        if (color != Color.WHITE)
        {
            swatchColor = color;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(swatchColor);
        }
        applyToolbarColors(toolbarTitleColor);
    }

    @Override
    protected void onUserLeaveHint() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Binding uses the START action and BIND_AUTO_CREATE, so the player service is created if
        // it is not running; the connection callback finishes the setup.
        if (! serviceBound && ! serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (! cacheBound) {
            // Records whether binding was accepted; onStop unbinds only when this is true.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Registers for the five player broadcasts handled by AudioServiceReceiver.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();

            if (setRingtoneReceiver != null)
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        // Registers for the manager's load, not-loaded, save, expand and error broadcasts, so list
        // results only reach a started activity.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null)
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // Called before the service has connected on a fresh start, which shows the disabled
        // no-track state until onServiceConnected refreshes it.
        updateSeekBar();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // See if everything is settled and expand the playlist if needed.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_3db8a1602c_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position, player state and current index before the activity may be
        // stopped or killed.
        saveListState();
        retainedInstance = false;
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Write the cache (but not if we are in transition)
        if (playlistExpandable && ! Audioplayer_1592590857_3db8a1602c_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancel any task in progress
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds and resets both flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
        }

        // Unregistering here means no broadcasts are handled while stopped; the state is caught up
        // by updateSeekBar on the next start.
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

        // Cached views are dropped so they are looked up again later; with titleView null, the
        // next updateSeekBar also rewrites the title from the player.
        titleView = null;
        seekBar = null;

        // Collapses any refresh spinner; a later expansion shows it again.
        hideRefreshItem();
    }

    @Override
    public void onDestroy() {
        // A running info fetch is cancelled so its callback does not touch this instance after
        // destruction.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is retaining the instance; onPause clears it again.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState (Bundle state)
    {
        super.onSaveInstanceState(state);

        // The pending item is saved only when a fetch is in progress, so onCreate can tell a
        // pending fetch from none.
        if (pendingItem != null)
            state.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);

        state.putString(LAST_BAD_7_HTML_KEY, lastBadHtml);
        state.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The scroll offset is read from the live dialog view only while the dialog is showing;
        // otherwise the offset held in the field is not saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt(TRACK_INFO_SCROLLY_KEY, trackInfoScrollY);
            }
        }
        state.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        state.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        state.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        state.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        state.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        state.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        state.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY, startProgressWhenReady);
        state.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        state.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);

        state.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Asks the manager to rebuild the list from the resource arrays; the result comes back as
     * PLAYLIST_EXPANDED or an ERROR broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1592590857_3db8a1602c_PlaylistManager.class);

        // An empty list with this activity's id and modes is stored in the manager before the
        // request is sent.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_3db8a1602c/playlist_118";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = getClass().getName();
        Playlist playlist = expander.build();

        Audioplayer_1592590857_3db8a1602c_PlaylistManager.setPlaylist(playlist);

        // The manager receives resource ids rather than the arrays themselves, plus the file name
        // used for saving.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_3db8a1602c_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_3db8a1602c_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_3db8a1602c_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_3db8a1602c_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_3db8a1602c_playlist.json");

        // Save the playlist once it has been expanded.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // Sent with the application context, so the request does not depend on this activity
        // instance.
        startService(intent);

        showRefreshItem();
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its list, then restores the
     * scroll position and runs any pending auto-play.
     */
    private void refreshTrackList() {
        if (recycler == null)
            return;
        if (recycler.getAdapter() == null)
            recycler.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_3db8a1602c));
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        // Scrolls back to the first fully visible row saved by saveListState.
        restoreListPosition();
        // Mirrors the check in onServiceConnected: whichever arrives second, the list or the
        // service, starts the pending track. Example: a list built directly in onCreate meets a
        // null service here, so onServiceConnected plays track 0 later.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                // A track was selected from the notification, so play it.
                boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Reads as stopped, or (paused and not on this list), so a player busy with this
                // list is never restarted.
                if (audioService.isStopped() || ! isServicePlaylist && audioService.isPaused())
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            } else {
                // Returns early and leaves autoLoadPending set when no automatic start is wanted.
                if (!autoLoadPending)
                    return;
                boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || ! isServicePlaylist && audioService.isPaused())
                    playTrack(0);
            }
            autoLoadPending = false;
        }
    }

    @Override
    public final void onItemClick(int pos) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (pos >= 0) {
            playTrack(pos);
            analyticsEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3db8a1602c");
        }
    }

    /**
     * Moves the list's cursor, hands the whole list to the service and sends a play request with
     * the index; nothing is sent when the adapter has no item at that position or the service is
     * not bound.
     */
    private void playTrack(int pos) {
        if (playlist != null)
            playlist.setCurrentIndex(pos);

        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(pos) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            // Tell the service to play the track.
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", pos);
            this.startService(playIntent);
            // Forces the title view to be looked up again on the next update.
            titleView = null;
            // Binding with the play intent when unbound; otherwise the seek bar is refreshed at
            // once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    private SharedPreferences getPlayerPrefs() {
        // One private preferences file holds both the repeat and the shuffle mode.
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and the list, updates the icon, then persists it with a
     * synchronous commit; a null or empty message shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;

        updateRepeatIcon(mode);

        SharedPreferences playerPrefs = getPlayerPrefs();
        if (playerPrefs != null) {
            SharedPreferences.Editor editor = playerPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            // Turning shuffle on reorders the activity's list; turning it off only records the
            // mode and keeps the current order.
            if (mode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            // The service's list is shuffled only if its order differs from this list's. Example:
            // when both are the same instance, the shuffle above already reordered it,
            // hasSameOrder is true and it is not shuffled twice.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || ! servicePlaylist.hasSameOrder(playlist)))
                servicePlaylist.shuffle();
        }

        updateShuffleIcon(mode);

        SharedPreferences playerPrefs = getPlayerPrefs();
        if (playerPrefs != null) {
            SharedPreferences.Editor editor = playerPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The saved preference wins; the list, the service and finally OFF are consulted only when
     * getPlayerPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Returns OFF when nothing has been saved; valueOf throws IllegalArgumentException if the
     * stored string names no RepeatMode.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences playerPrefs = getPlayerPrefs();
        if (playerPrefs != null) {
            String modeStr = playerPrefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(modeStr);
        }
        return mode;
    }

    /**
     * Returns SEQUENTIAL when nothing has been saved; an unknown stored name makes valueOf throw.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences playerPrefs = getPlayerPrefs();
        if (playerPrefs != null) {
            String modeStr = playerPrefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(modeStr);
        }
        return mode;
    }

    private void restoreListPosition()
    {
        // Uses the activity's own preferences, separate from the player mode file; the default
        // index is 0.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(index);
        }
    }

    private void saveListState()
    {
        if (layoutManager != null) {
            // NO_POSITION, when no row is fully visible, is stored as 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION)
                index = 0;

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);

                    // The player state and current index are stored alongside the scroll position.
                    if (playlist != null) {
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
        // The share action is pinned to the toolbar when sharing the current track is allowed, and
        // removed from the menu otherwise.
        if (shareOptionAllowed) {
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
        // Keeps the refresh item only for expandable lists and, if an expansion began before the
        // menu existed, expands its spinner now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshItem();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Any mode other than SEQUENTIAL checks the On entry.
                boolean shuffleIsOn = shuffleMode != Playlist.ShuffleMode.SEQUENTIAL;
                int itemId = shuffleIsOn ? R.id.shuffle_mode_on : R.id.shuffle_mode_off;
                item = submenu.findItem(itemId);
                if (item != null)
                    item.setChecked(true);
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // Defaults to the Off entry, so an unlisted mode still checks one item.
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        break;
                }
                item = submenu.findItem(itemId);
                if (item != null)
                    item.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Shows a toast and performs no navigation.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh: {
                // The scroll position is saved before the list is rebuilt.
                saveListState();
                expandPlaylist();
                analyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_3db8a1602c");
                handled = true;
                break;
            }

            case R.id.share: {
                String shareText = "";
                // Example: with a stream playing whose now-playing text is Song, the text is the
                // listening_to string for Song followed by a space and the stream uri; with no
                // player track, the list's current item is used, and the app label is the last
                // fallback.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && ! title.equals(getString(R.string.no_track)))
                        shareText = getString(R.string.listening_to, title);
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isStream())
                        shareText += shareText.length() > 0 ? " " + currentItem.uri : currentItem.uri;
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = buildShareText(playlist.getCurrentItem());
                }
                if (shareText.length() == 0)
                    shareText = getString(R.string.listening_to, AppLabels.getLabel(this, defaultArtId));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(sendIntent);

                handled = true;
                break;
            }

            case R.id.stop:
                if (audioService != null) {
                    // Stop is sent as a service request rather than as a direct call.
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            // Repeat changes need a list; without one the item is passed to the superclass.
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

            // The shuffle entries do not set handled, so the superclass also sees these items.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, final int pos) {
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem audio = playlist.getItem(pos);
            if (audio != null) {
                menu.setHeaderTitle(audio.title);
                menu.add(6 /*Track Info group id*/, pos /*contextItemPos*/, Menu.NONE, R.string.audio_context_menu_track_info /*string id*/);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && isPhoneDevice())
                menu.add(1 /*ringtone group id*/, pos /*contextItemPos*/, Menu.NONE, R.string.audio_context_menu_ringtone /*string id*/);
            if (notificationAllowed)
                menu.add(2 /*notification group id*/, pos /*contextItemPos*/, Menu.NONE, R.string.audio_context_menu_notification_sound /*string id*/);
            if (alarmAllowed)
                menu.add(3 /*alarm group id*/, pos /*contextItemPos*/, Menu.NONE, R.string.audio_context_menu_alarm_sound /*string id*/);
            if (shareAllowed)
                menu.add(4 /*share group id*/, pos /*contextItemPos*/, Menu.NONE, R.string.audio_context_menu_share /*string id*/);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        // The row position comes back from the item id; -1 means the item did not come from a row
        // and goes to the superclass.
        int pos = menuItem.getItemId();

        if (pos == -1)
            return super.onContextItemSelected(menuItem);

        int groupId = menuItem.getGroupId();

        switch (groupId) {
            // System sounds need write-settings access first: when it is already granted the
            // storage permission step runs, otherwise the user is sent to the settings screen and
            // onActivityResult resumes the flow.
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, pos);
                    } else {
                        requestWriteSettings(1, pos);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, pos);
                    } else {
                        requestWriteSettings(2, pos);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, pos);
                    } else {
                        requestWriteSettings(3, pos);
                    }
                }
                break;
            case 4:
                if (shareAllowed) {
                    // Builds a plain-text share for the chosen row, using the app label when the
                    // row yields no text.
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(pos);
                        if (audio != null) {
                            String shareText = buildShareText(audio);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, AppLabels.getLabel(this, defaultArtId));
                            }
                            shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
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
            case 6:
                if (playlist != null) {
                    AudioItem audio = playlist.getItem(pos);
                    if (audio != null) {
                        // The item is stored before showDialog, because onPrepareDialog for that
                        // dialog reads pendingItem to start the fetch.
                        pendingItem = audio;
                        showDialog(Audioplayer_1592590857_3db8a1602c.GET_TRACK_INFO_DIALOG);
                    }
                }
                break;
            case 14:
                // Play
                playTrack(pos);
                analyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3db8a1602c");
                break;
            case 15:
                // Play
                playTrack(pos);
                analyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3db8a1602c");
                break;
            case 11:
                // Download and play
                if (playlist != null) {
                    AudioItem audio = playlist.getItem(pos);
                    // Only downloadable, non-live items can be cached and then played.
                    if (audio != null && audio.isDownloadable() && ! audio.type.isLive()) {
                        // A fresh request code keeps this PendingIntent from replacing one created
                        // for another track, since request codes take part in PendingIntent
                        // identity.
                        int cacheRequestId = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = audio.title;

                        Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", pos);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null)
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", currentPlaylist.id);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_3db8a1602c_PlaylistManager.getActionPrefix());
                        if (title != null && ! title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                        }
                        // A load request for the saved list travels with the play intent, wrapped
                        // as its own PendingIntent with another fresh request code.
                        Intent loadIntent = Audioplayer_1592590857_3db8a1602c_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_3db8a1602c_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                        PendingIntent pendingPlayIntent = PendingIntent.getService(this, cacheRequestId, playIntent, 0);
                        if (pendingPlayIntent != null) {
                            // A bound cache service is called directly; otherwise the same
                            // download with autoplay is sent as an intent to AudioCacheService.
                            if (cacheService != null)
                                cacheService.enqueueDownload(audio.uri, false, true, pendingPlayIntent);
                            else {
                                Intent enqueueIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                enqueueIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audio.uri);
                                enqueueIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                enqueueIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                this.startService(enqueueIntent);
                            }
                            analyticsEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3db8a1602c");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                // Download
                if (playlist != null) {
                    AudioItem audio = playlist.getItem(pos);
                    if (audio != null && audio.isDownloadable() && ! audio.type.isLive()) {
                        // Download only, without autoplay; the intent form is used when the cache
                        // service is not bound.
                        if (cacheService != null) {
                            cacheService.download(audio.uri);
                        } else {
                            Intent enqueueIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            enqueueIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audio.uri);
                            enqueueIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                            this.startService(enqueueIntent);
                        }
                    }
                }
                break;
            case 13:
                // Dequeue
                if (playlist != null && cacheService != null) {
                    AudioItem audio = playlist.getItem(pos);
                    if (audio != null) {
                        cacheService.cancelDownload(audio.uri);
                    }
                }
                break;
            case 16:
                // Pause
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case 17:
                // Stop
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case 18:
                // Restart
                if (audioService != null && playlist != null) {
                    boolean handled = false;
                    // For the playing row, the player seeks to 0 and the stored cache progress is
                    // reset; for any other row only the cache progress is reset, which needs the
                    // cache service.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (cacheService != null)
                            cacheService.setProgress(playlist.getUri(pos), 0);
                        handled = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(pos), 0);
                        handled = true;
                    }
                    if (handled) {
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                // Delete
                if (playlist != null) {
                    AudioItem audio = playlist.getItem(pos);
                    if (audio != null) {
                        // The cached copy is removed directly when bound, otherwise through a
                        // DELETE intent.
                        if (cacheService != null) {
                            cacheService.deleteCached(audio.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audio.uri);
                            this.startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        // Every group handled above reports the item as consumed.
        return true;
    }

    /**
     * The kind doubles as the permission request code, so onRequestPermissionsResult can map cases
     * 1 to 3 back to the sound type. With the permission already granted, the sound is set at once
     * and the pending state cleared.
     */
    private void requestStoragePermission(int kind, int pendingTrack) {
        pendingKind = kind;
        this.pendingTrack = pendingTrack;
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When the system says an explanation is due, a confirm dialog comes first, and only
            // its OK button issues the request, using pendingKind as the request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain before asking again.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel and any other button value clear the pending request, so
                                // no stale kind or track is left behind.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_3db8a1602c.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingKind);
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingKind = -1;
                                        Audioplayer_1592590857_3db8a1602c.this.pendingTrack = -1;
                                        return;
                                }
                                pendingKind = -1;
                                Audioplayer_1592590857_3db8a1602c.this.pendingTrack = -1;
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingKind = -1;
                                Audioplayer_1592590857_3db8a1602c.this.pendingTrack = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        kind);
            }
        } else {
            switch (kind) {
                case 1:
                    setAsSystemSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSystemSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSystemSound(pendingTrack, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingKind = -1;
            this.pendingTrack = -1;
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        // The same listener serves OK and Cancel and tells them apart by the button value;
        // dismissing with back or outside goes to the cancel listener.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array counts as a denial, as when the request is
                // interrupted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSystemSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSystemSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSystemSound(pendingTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Pending state is cleared after every result, whichever request code arrived.
        pendingKind = -1;
        pendingTrack = -1;
    }

    private void requestWriteSettings(int kind, int pendingTrack) {
        this.pendingKind = kind;
        this.pendingTrack = pendingTrack;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Opens the system's write-settings screen for this app; request
                                // code 50 returns to onActivityResult, which resumes the flow.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                                startActivityForResult(intent, 50);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingKind = -1;
                                Audioplayer_1592590857_3db8a1602c.this.pendingTrack = -1;
                                return;
                        }
                        pendingKind = -1;
                        Audioplayer_1592590857_3db8a1602c.this.pendingTrack = -1;
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingKind = -1;
                        Audioplayer_1592590857_3db8a1602c.this.pendingTrack = -1;
                    }
                });
    }

    private boolean canWriteSettings() {
        // Before Android 6.0 there is no runtime write-settings grant, so access is assumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Clears the pending fetch, then posts to the main thread to replace the progress dialog with
     * the info dialog, filled from a stream result or from the item alone when the result is
     * missing or the empty one.
     */
    private void onTrackInfoLoaded(final AudioItem item, final LoadResult result) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(Audioplayer_1592590857_3db8a1602c.GET_TRACK_INFO_DIALOG);
                    // The result is compared by reference with LoadResult.empty(), which is
                    // treated like a missing result.
                    if (result != null && result != LoadResult.empty()) {
                        final String lineSeparator = System.getProperty("line.separator");
                        // Example: item title Station and song title Tune give Station, two line
                        // separators, then Tune; without a song title, only Station is shown.
                        if (result.getSongTitle().length() > 0)
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
                        else
                            trackInfoTitle = item.title;

                        // Status 0 selects the offline text and any other value the online text,
                        // followed by listener counts, peak, maximum and bitrate lines.
                        trackInfoShoutcast = getString(result.status == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online)
                                + lineSeparator + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSeparator + getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSeparator + getString(R.string.metadata_max_listeners, result.maxListeners)
                                + lineSeparator + getString(R.string.metadata_bitrate, result.bitrate);

                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Stream results carry no artist, album or year, so those sections are emptied
                    // and hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isDifferentFromLastHtml(item.uri);
                }
            });
        }
    }

    private boolean isDifferentFromLastHtml(final String rawHtml) {
        // A null uri counts as not different, so no stream fetch is started for it.
        return rawHtml != null && !rawHtml.equals(lastBadHtml);
    }

    // Dialog 2 shows the track info, dialog 3 the progress while it is fetched.
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch(id) {
            case 2:
                // A new view is inflated each time the dialog is created and kept in trackInfoView
                // so onPrepareDialog and onSaveInstanceState can reach it.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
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
            case Audioplayer_1592590857_3db8a1602c.GET_TRACK_INFO_DIALOG:
                final ProgressDialog dlg = new ProgressDialog(this);
                dialog = dlg;
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                // Cancelling the spinner cancels the fetch and removes the dialog, so the next
                // showDialog creates and prepares it again.
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(Audioplayer_1592590857_3db8a1602c.GET_TRACK_INFO_DIALOG);
                        }
                    }
                });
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
        switch(id) {
            case 2:
                // Each section's heading, divider line and text are shown or hidden together,
                // according to whether that field has text.
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View sectionView = trackInfoView.findViewById(R.id.artist_heading);
                    View dividerView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (sectionView != null)
                            sectionView.setVisibility(View.VISIBLE);
                        if (dividerView != null)
                            dividerView.setVisibility(View.VISIBLE);
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (sectionView != null)
                            sectionView.setVisibility(View.GONE);
                        if (dividerView != null)
                            dividerView.setVisibility(View.GONE);
                        if (artistView != null)
                            artistView.setVisibility(View.GONE);
                    }
                    sectionView = trackInfoView.findViewById(R.id.album_heading);
                    dividerView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (sectionView != null)
                            sectionView.setVisibility(View.VISIBLE);
                        if (dividerView != null)
                            dividerView.setVisibility(View.VISIBLE);
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (sectionView != null)
                            sectionView.setVisibility(View.GONE);
                        if (dividerView != null)
                            dividerView.setVisibility(View.GONE);
                        if (albumView != null)
                            albumView.setVisibility(View.GONE);
                    }

                    sectionView = trackInfoView.findViewById(R.id.year_heading);
                    dividerView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (sectionView != null)
                            sectionView.setVisibility(View.VISIBLE);
                        if (dividerView != null)
                            dividerView.setVisibility(View.VISIBLE);
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (sectionView != null)
                            sectionView.setVisibility(View.GONE);
                        if (dividerView != null)
                            dividerView.setVisibility(View.GONE);
                        if (yearView != null)
                            yearView.setVisibility(View.GONE);
                    }
                    sectionView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (sectionView != null)
                            sectionView.setVisibility(View.VISIBLE);
                        if (dividerView != null)
                            dividerView.setVisibility(View.VISIBLE);
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (sectionView != null)
                            sectionView.setVisibility(View.GONE);
                        if (dividerView != null)
                            dividerView.setVisibility(View.GONE);
                        if (shoutcastView != null)
                            shoutcastView.setVisibility(View.GONE);
                    }
                    sectionView = trackInfoView.findViewById(R.id.description_heading);
                    dividerView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (sectionView != null)
                            sectionView.setVisibility(View.VISIBLE);
                        if (dividerView != null)
                            dividerView.setVisibility(View.VISIBLE);
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll is restored after the dialog has been laid
                                // out; only the description section restores the offset.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (sectionView != null)
                            sectionView.setVisibility(View.GONE);
                        if (dividerView != null)
                            dividerView.setVisibility(View.GONE);
                        if (descriptionView != null)
                            descriptionView.setVisibility(View.GONE);
                    }
                }
                break;
            case Audioplayer_1592590857_3db8a1602c.GET_TRACK_INFO_DIALOG: {
                // Preparing the progress dialog is what starts the fetch; live items use the
                // stream info task, assets are read from the APK, and other items are read from
                // their uri.
                final AudioItem item = pendingItem;
                if (item != null) {
                    if (item.type.isLive()) {
                        // A live uri matching lastBadHtml skips the network and shows the basic
                        // info straight away.
                        if (isDifferentFromLastHtml(item.uri)) {
                            pendingItem = item;
                            StreamInfoTask2.ResultListener loadCallback = new StreamInfoTask2.ResultListener() {
                                @Override
                                public void onResult(LoadResult result) {
                                    onTrackInfoLoaded(item, result);
                                } };
                            StreamInfoTask2 streamTask = new StreamInfoTask2(loadCallback);
                            pendingTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                        } else {
                            onTrackInfoLoaded(item, LoadResult.empty());
                        }
                    } else {
                        pendingItem = item;
                        // Fills the dialog from the file's tags, falling back to the item's own
                        // title and leaving missing fields empty.
                        TrackInfoCallback callback = new TrackInfoCallback() {
                            @Override
                            public void onTrackInfo(TrackInfo info) {
                                String title = (info != null) ? info.title : null;
                                String album = (info != null) ? info.album : null;
                                String artist = (info != null) ? info.artist : null;
                                String date = (info != null) ? info.year : null;
                                pendingTask = null;
                                pendingItem = null;
                                removeDialog(Audioplayer_1592590857_3db8a1602c.GET_TRACK_INFO_DIALOG);
                                trackInfoTitle = (title != null && title.length() > 0) ? title : item.title;
                                trackInfoAlbum = (album != null && album.length() > 0) ? album : "";
                                trackInfoArtist = (artist != null && artist.length() > 0) ? artist : "";
                                trackInfoYear = (date != null && date.length() > 0) ? date : "";
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(2);
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            pendingTask = assetTask;
                            try {
                                String uri = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // Example: folder music and uri a.mp3 open music/a.mp3; a null or
                                // empty folder opens a.mp3 alone.
                                String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                // When the asset cannot be opened, the dialog still appears with
                                // the item's own title and description.
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(Audioplayer_1592590857_3db8a1602c.GET_TRACK_INFO_DIALOG);
                                            trackInfoTitle = item.title;
                                            trackInfoAlbum = "";
                                            trackInfoArtist = "";
                                            trackInfoYear = "";
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Items that are neither live nor assets are read from their uri by
                            // StreamInfoTask.
                            StreamInfoTask fileTask = new StreamInfoTask(callback);
                            pendingTask = fileTask;
                            fileTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no pending item, such as after recreation without a saved fetch, the
                    // spinner is removed and the pending state cleared.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(Audioplayer_1592590857_3db8a1602c.GET_TRACK_INFO_DIALOG);
                                showingTrackInfo = false;
                                pendingTask = null;
                                pendingItem = null;
                            }
                        });
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 50:
                // Returning from the write-settings screen: when access is now granted and a
                // request is pending, the storage permission step runs next; otherwise the request
                // is dropped.
                if (canWriteSettings()) {
                    if (pendingKind != -1 && pendingTrack != -1)
                        requestStoragePermission(pendingKind, pendingTrack);
                } else {
                    pendingKind = -1;
                    pendingTrack = -1;
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isPhoneDevice() {
        boolean isPhoneDevice;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Without a TelephonyManager the device is treated as a phone; PHONE_TYPE_NONE marks a
        // device without phone service.
        if (tm == null) {
            isPhoneDevice = true;
        } else {
            isPhoneDevice = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return isPhoneDevice;
    }

    private void setAsSystemSound(int trackPos, int ringtoneSoundType) {
        // The checks run in order: storage mounted, list present, valid index, not a live stream,
        // and no ringtone on a device without phone service; each failure shows its own toast
        // instead of starting SetRingtoneService.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audio = playlist.isValidIndex(trackPos) ? playlist.getItem(trackPos) : null;
                if (audio != null) {
                    if (audio.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneSoundType)), Toast.LENGTH_LONG).show();
                    } else if (! isPhoneDevice() && ringtoneSoundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", audio);
                        // The list's folder is sent with the item so the service can locate asset
                        // tracks.
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneSoundType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneSoundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types used in this class are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneSoundType) {
        String result;
        switch (ringtoneSoundType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneSoundType);
        }
        return result;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Adds the non-empty artist, genre and year in parentheses after the title, appends the uri
     * for streams, and uses the uri alone when there is no title; the result is always wrapped in
     * the listening_to string.
     */
    private String buildShareText(AudioItem audio) {
        String shareText = "";
        if (audio != null) {
            String title = audio.title;
            if (title != null && title.length() > 0) {
                String artist = audio.artist;
                String genre = audio.genre;
                String year = audio.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasGenre = (genre != null && genre.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Example: title Song with artist A and genre Jazz but no year gives Song (A,
                // Jazz); with only a genre it gives Song (Jazz).
                if (hasArtist || hasGenre || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasGenre) {
                            title += ", " + genre;
                            if (hasYear) {
                                title += ", " + year;
                            }
                        } else if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasGenre) {
                        title += genre;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (audio.isStream()) {
                    // The title is non-empty in this branch, so a space always separates it from
                    // the stream uri.
                    String prefix = title.length() > 0 ? title + " " : title;
                    shareText = prefix + audio.uri;
                } else {
                    shareText = title;
                }
            } else {
                String uri = audio.uri;
                if (uri != null && uri.length() > 0) {
                    shareText = audio.uri;
                }
            }
        }
        return getString(R.string.listening_to, shareText);
    }

    @Override
    public void onClick(View view) {
        if (view == null)
            return;

        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Play hands this list to the service and starts its current index, or 0 when
                // there is no list.
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                // Tell the service to play the current track.
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Current position or 0
                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                this.startService(playIntent);
                analyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3db8a1602c");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                this.startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            // While the service plays this list, previous and next go to the player; otherwise
            // only the list's cursor moves and the rows redraw.
            if (isPlayingCurrentList()) {
                Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prevIntent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentList()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggle
            Playlist.ShuffleMode mode = getShuffleMode();
            // Any mode other than SEQUENTIAL counts as on, so a tap turns it off.
            if (mode == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            // Loop through these choices
            Playlist.RepeatMode mode = getRepeatMode();
            // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the
            // new mode.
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

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The toast is created once with empty text, then reused with new text for later
            // messages.
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void updatePlayButtons(boolean isPlaying) {
        boolean activePlay = false;

        // The pause button shows only while playback is active on this list; otherwise play shows,
        // so exactly one of them is visible at a time.
        if (isPlaying == true && isPlayingCurrentList())
            activePlay = true;

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (activePlay == true)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (activePlay == true)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            // Shuffle on keeps the current drawable and only takes the accent color; off, or any
            // other mode, restores the shuffle drawable with the control color.
            switch (mode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
                    return;
                case SHUFFLE:
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            // OFF and ALL_TRACKS share one drawable and differ only in color; ONE_TRACK has its
            // own drawable.
            switch (mode) {
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void setTotalTime(String time) {
        // The view is looked up lazily and cached; a missing view makes the call do nothing.
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    /**
     * Recomputes the whole controls bar from the player: the seek bar is enabled only while the
     * service plays this list, and otherwise everything is reset to zero and the no-track title.
     */
    private void updateSeekBar() {
        // Looked up on every call because onStop drops the cached reference.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentList())  {
                seekBar.setEnabled(true);
                boolean inPlayback = audioService.hasTrack();
                if (inPlayback) {
                    seekBar.setMax(audioService.getDuration());
                    String text = null;

                    // The title is rewritten from the player only when the view was dropped or the
                    // status is missing or no_track, so an error message shown earlier stays on
                    // screen.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());

                    int currentPosition = audioService.getPosition();
                    // A position of -1 is shown as 0 and 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        text = TimeFormatter.format(currentPosition);
                        setCurrentTime(text);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        text = TimeFormatter.format(duration);
                        setTotalTime(text);
                    } else {
                        setTotalTime("0:00");
                    }
                    // Starts the once-a-second progress loop while the player is running.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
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
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Only drags by the user seek, and only when the service plays this list;
                        // the time label still follows the drag.
                        if(fromUser && audioService != null) {
                            if (isPlayingCurrentList()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                });
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    // Updates the seek bar and current time once a second while playing.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 1000 ms while the player reports playing, and stops once
            // playback stops or the seek bar reference is dropped in onStop.
            if (audioService != null) {
                int currentPosition = 0;

                if (seekBar != null) {
                    currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    private void loadPlaylist(long maxCacheAge) {
        // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, the second leading to
        // an expansion.
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_3db8a1602c_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_3db8a1602c_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAge);

        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_3db8a1602c_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_3db8a1602c_playlist.json");
        // The current list is stored in the manager before the SAVE request is sent.
        Audioplayer_1592590857_3db8a1602c_PlaylistManager.setPlaylist(playlist);

        startService(intent);
    }

    private void setTrackTitle(String msg) {
        // The text is recorded even when the view is missing, so it can be saved and restored.
        statusText = msg;
        if (titleView == null)
            titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null)
            titleView.setText(msg);
    }

    private void stopBlinking() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            // Forces the time visible again, because the blink may have stopped on its hidden
            // phase.
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void showRefreshItem() {
        // Without a menu item yet, the request is remembered for onCreateOptionsMenu.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void hideRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        // The deferred request is cleared even when the menu has not been built.
        startProgressWhenReady = false;
    }

    private boolean isCachedFilePresent(String fileName) {
        // Requires a bound cache service and a non-empty name, then checks that the file exists at
        // the service's path.
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    // Reconciles the cache states of the playlist's tracks with the files and the player.
    final class PlaylistCacheTask extends AsyncTask {
        Audioplayer_1592590857_3db8a1602c activity;

        @Override
        protected final Object doInBackground(Object[] args) {
            Playlist currentPlaylist = activity.playlist;
            boolean updateCacheList = false;
            if (currentPlaylist != null && activity.cacheService != null) {
                // Whether finished downloads are kept, and whether queued entries should resume
                // downloading.
                boolean keepDownloads = CacheSettings.isEnabled();
                boolean enqueueExisting = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isServicePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // With the service on another list, a placeholder from AudioItem.empty()
                    // stands in for the current item.
                    AudioItem currentItem = isServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    updateCacheList = false;
                    // The loop checks for cancellation between rows, so onStop can stop it partway
                    // through.
                    for (int pos = 0; pos < count && !isCancelled(); pos++) {
                        AudioItem audio = activity.playlist.getItem(pos);
                        if (audio != null) {
                            String uri = audio.uri;
                            boolean isThisPlaying = audio.isSameTrack(currentItem);
                            if (activity.cacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                // A partial entry loses its flag unless downloads are kept and its
                                // file is still on disk.
                                if (cacheItem.partial) {
                                    if (!(keepDownloads && activity.isCachedFilePresent(cacheItem.fileName))) {
                                        activity.cacheService.setFlag(uri, false);
                                        updateCacheList = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepDownloads && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.cacheService.setFlag(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    updateCacheList = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries resume downloading when auto-download is on and
                                // the item is downloadable and not live.
                                if (enqueueExisting && state == CacheItem.CacheState.QUEUED) {
                                    if (audio.isDownloadable() && !audio.type.isLive()) {
                                        activity.cacheService.download(audio.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isServicePlaylist || !isThisPlaying)) {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    updateCacheList = true;
                                }
                            }
                            // The current track takes the player's state, streaming or playing or
                            // paused; in any other player state the row is skipped and left as it
                            // was.
                            if (isServicePlaylist && isThisPlaying) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                                updateCacheList = true;
                            }
                        }
                    }
                } else {
                    // Without a player only the partial and downloaded flags are reconciled, using
                    // the same rules as above.
                    int count = activity.playlist.size();
                    updateCacheList = false;
                    for (int pos = 0; pos < count && !isCancelled(); pos++) {
                        AudioItem audio = activity.playlist.getItem(pos);
                        if (audio != null) {
                            String uri = audio.uri;
                            if (activity.cacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.partial) {
                                    if (keepDownloads && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepDownloads && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.cacheService.setFlag(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                updateCacheList = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            // Boxed to Boolean on return and cast back in onPostExecute.
            return updateCacheList;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean updateCacheList = (Boolean) result;
            // Rows are redrawn only when the pass finished without cancellation and changed
            // something.
            if (!isCancelled() && updateCacheList && activity.recycler != null) {
                RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
