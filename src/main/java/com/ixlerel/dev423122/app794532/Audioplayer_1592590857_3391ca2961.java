/*
 * Shows an audio playlist with transport controls, a seek bar and per-track context actions, and
 * drives playback by binding to AudioService and caching through AudioCacheService. The playlist
 * is either built directly from resource arrays or, when those arrays mark it expandable, loaded
 * or expanded by the playlist manager service, which reports back through local broadcasts handled
 * by PlaylistManagerReceiver. The `playlist` field and the bound `audioService` are the shared
 * state; most UI updates first ask isServicePlaylistCurrent so that controls only reflect playback
 * of this playlist. Binding and receiver registration happen in onStart and are undone in onStop,
 * so UI callbacks only arrive while the activity is started. Track info runs through showDialog,
 * onPrepareDialog, a background task and loadTrackInfo; setting a ringtone runs through the
 * write-settings screen, the storage permission and setAsRingtone.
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
 * The class implements the adapter's item-click and context-menu listeners, so PlaylistAdapter
 * calls onItemClick and onCreateContextMenu with a row position, and that position is what every
 * later action uses to find the AudioItem in `playlist`.
 */
public class Audioplayer_1592590857_3391ca2961 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {
    /**
     * Ids for managed dialogs: showDialog with one of them leads to onCreateDialog once and to
     * onPrepareDialog on every show, until removeDialog discards the cached dialog.
     */
    private static final int SHOW_INFO_DIALOG = 2;
    private static final int SHOW_INFO_IN_PROGRESS_DIALOG = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to continue
     * the ringtone flow.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Context-menu group ids. The group tells onContextItemSelected which action to run, while the
     * item id carries the row position. The ringtone, notification and alarm ids are also reused
     * as runtime-permission request codes, so onRequestPermissionsResult can switch on the same
     * values.
     */
    static final int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
    static final int CONTEXT_MENU_GROUP_SET_NOTIFICATION = 2;
    static final int CONTEXT_MENU_GROUP_SET_ALARM = 3;
    static final int CONTEXT_MENU_GROUP_SHARE = 4;
    static final int CONTEXT_MENU_GROUP_GET_INFO = 6;
    static final int CONTEXT_MENU_GROUP_PLAY_FROM_CACHE = 11;
    static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
    static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
    static final int CONTEXT_MENU_GROUP_PLAY = 14;
    static final int CONTEXT_MENU_GROUP_PLAY_LATEST = 15;
    static final int CONTEXT_MENU_GROUP_PAUSE = 16;
    static final int CONTEXT_MENU_GROUP_STOP = 17;
    static final int CONTEXT_MENU_GROUP_RESTART = 18;
    static final int CONTEXT_MENU_GROUP_DELETE_CACHE = 19;

    /**
     * The two mode keys live in the shared "AudioActivity" preferences file read by getRepeatMode
     * and getShuffleMode; the other three live in this activity's own getPreferences file written
     * by saveListPosition.
     */
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";

    private static boolean enabled = true;
    /**
     * Shared by all instances; isParentReachable asks it whether the parent activity can be
     * reached for the "material" style.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    private int toolbarColor;
    private String statusText;
    /**
     * Set from the binder in onServiceConnected; it stays set after a disconnect and is cleared
     * only in onDestroy, so callers check it for null rather than relying on serviceBound.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * Set both from the return value of bindService in onStart and from the connection callback,
     * and cleared in onStop, so onStart binds at most once per start.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private PlaylistRefreshTask playlistRefreshTask;
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog; captured in onSaveInstanceState and reapplied by
     * onPrepareDialog so a recreated dialog opens where the user left it.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are filled by setTrackInfo, rendered by onPrepareDialog and saved in
     * onSaveInstanceState; an empty or null value hides that section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; non-null means a fetch is in progress. It is saved as a
     * parcelable, and after recreation it both forces an immediate playlist load in onCreate and
     * lets onPrepareDialog restart the fetch.
     */
    AudioItem pendingItem;
    TrackInfoTask infoTask;
    /**
     * hasNewStatus compares a live stream's uri with this value; a match makes onPrepareDialog
     * skip the network fetch and show the info with an empty result.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist that the playlist manager must expand; it
     * decides whether onCreate loads, onRestart refreshes and onStop saves through that service.
     */
    private boolean playlistExpandable;
    /**
     * Set on a fresh launch that did not come from a notification; consumed once by whichever of
     * onServiceConnected and updatePlaylistView first has both a playlist and a service.
     */
    private boolean autoPlayPending;
    private boolean configRetained;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * replays it once the item is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the refresh menu item is kept in the options menu; saved and restored with
     * the instance state.
     */
    private boolean needRefresh;
    /**
     * True while the info dialog should be showing; both dialog buttons clear it, and
     * onPrepareDialog only fills the dialog when it is set.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private MetadataTask cacheSession;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Passed to AppLabels.getLabel to build the last-resort share text.
     */
    int defaultArtId = -1;
    /**
     * The pending pair holds the context-menu group and the row position across permission dialogs
     * and the settings screen; -1 in either means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingPermissionIndex = -1;
    private PlayerType playerMode = PlayerType.STREAM;
    private Toast toast = null;
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound is set by the connection callback, bindingPending as soon as a bind is
     * requested; together they stop onStart from binding twice while a connection is still on its
     * way. Both are reset in onStop.
     */
    private boolean serviceBound = false;
    private boolean bindingPending = false;
    /**
     * These flags gate the ringtone, notification, alarm and share entries in onCreateContextMenu
     * and the matching branches in onContextItemSelected; with all of them false none of those
     * entries is added.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    /**
     * When true, onCreateOptionsMenu keeps the share item and pins it to the toolbar; when false
     * the item is removed.
     */
    private boolean shareInMenu = false;
    private boolean blinkVisible = false;
    /**
     * Created on the thread that constructs the activity, so runnables posted here from task
     * callbacks run on that thread and may touch dialogs and views.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Row to start playing on first launch, from the "AutoPlayTrack" extra; -1 means none. It
     * takes priority over autoPlayPending and is cleared after one attempt.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Connection to AudioService; its callback reconciles this activity's playlist with the
     * service's and performs any pending auto-play.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Controls are refreshed before the playlists are reconciled, so they first show
            // whatever the service is already doing.
            updateControls();
            if (audioService != null && isServicePlaylistCurrent()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            // If the service already holds a non-empty playlist that is the same playlist as ours,
            // its instance is adopted so the activity and the service share one current index and
            // player state; the adapter is re-pointed at it. Otherwise our playlist is handed to
            // the service.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // startPosition 0 with keepPosition false makes the next start begin at
                        // the top of the track rather than resume a kept position.
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        PlaylistAdapter listAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                }
                // Auto-play only starts when the service is stopped, or paused on a different
                // playlist. A paused track of this same playlist is left paused, and a playing
                // service is never interrupted; for example, a service playing another playlist is
                // neither stopped nor paused, so nothing starts.
                final boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                final boolean canAutoPlay = audioService.isStopped() ||
                        audioService.isPaused() && !isSamePlaylist;
                // The explicit index wins over the generic flag. Both flags are cleared even when
                // canAutoPlay is false, so auto-play is tried at most once per launch.
                if (autoPlayTrackIndex >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // On connect the cache service is pointed at its working file and told to start
            // loading the activity's cache file unless that file is known to be missing.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_3391ca2961_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Dropping cacheSession here ties its lifetime to the cache connection.
            cacheServiceBound = false;
            cacheSession = null;
        }
    };

    // Toggles the current time display while playback is paused.
    private BlinkTimer hintBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                // The visibility is applied from the current flag and then the flag is flipped, so
                // successive ticks alternate between shown and hidden.
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service once a second while it plays. It reschedules itself only when isPlaying is
     * true, so pausing or stopping ends the loop on its next tick; updateControls starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 from the service means none is available, so the time text
                    // falls back to "0:00".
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
        }
    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives the playlist manager's results. LOADED and EXPANDED replace the activity's playlist
     * with the one the manager holds statically, NOT_LOADED falls back to expanding from
     * resources, and ERROR only stops the spinner when expansion failed.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3391ca2961.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is swapped: true when the service exists and either
                // has no playlist or holds the same playlist as ours. With no service it is false;
                // with a service holding a different playlist it is false and that playback is
                // left alone.
                boolean wasPlaying = audioService != null && !(audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
                // The modes are read before the swap because getRepeatMode and getShuffleMode fall
                // back to the current playlist; the user's modes are then copied onto the new
                // playlist.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The loaded playlist is passed through a static on the manager, not through the
                // broadcast intent.
                Playlist newPlaylist = Audioplayer_1592590857_3391ca2961_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service is synced before the view is rebuilt so the adapter shows the
                    // current track the service already had; the playlist is then saved back
                    // through the manager.
                    syncServicePlaylist(playlist);
                    updatePlaylistView();
                    updateModeIcons();
                    savePlaylist();
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateControls();
                    // A paused service on this playlist makes the time start blinking again after
                    // the reload.
                    if (audioService != null && isServicePlaylistCurrent()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3391ca2961.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load expands the playlist from the resource arrays instead; the manager
                // answers that with PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3391ca2961.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as for LOADED, without the save, because expandPlaylist already asked
                // the manager to save after expanding; the spinner is stopped even when no
                // playlist came back.
                boolean wasPlaying = audioService != null && !(audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_3391ca2961_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updatePlaylistView();
                    updateModeIcons();
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshProgress();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3391ca2961.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3391ca2961.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra names a PlaylistStatus constant; a missing extra ends handling,
                // and valueOf throws for a name that is not a constant.
                final String statusName = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (statusName == null) {
                    return;
                }

                final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
                // Only a failed expansion changes the UI, by stopping the spinner that
                // expandPlaylist started.
                switch (playlistStatus) {
                    case ERROR_SAVING:
                        break;
                    case ERROR_LOADING:
                        break;
                    case ERROR_EXPANDING:
                        stopRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Applies the service's broadcasts to the controls. Everything is ignored while the service
     * plays a different playlist, so another playlist's playback never moves these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isServicePlaylistCurrent()) {
                return;
            }
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant; valueOf throws otherwise,
                // including when the extra is missing.
                final AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing shows the pause button and the new title, and resets the seek bar
                    // and time to zero before any position arrives.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        updateControls();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // On Stopped the title is blanked unless it already shows the "no track"
                        // text; for example, a title reading the last song becomes "" while "no
                        // track" is kept.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after each state change so the list reflects the new play
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0, which moves the bar to the start.
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the "no track" string. A real text is blanked when the
                // service is stopped and the current title is not "no track", matching the Stopped
                // branch above.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                // A service error message replaces the title; a missing message leaves the title
                // as it was.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Result callback of the info tasks. The task and pending item are cleared at once so a
     * recreation does not restart the fetch; the dialog work is posted to the handler, which drops
     * the progress dialog, fills the info fields, resets the scroll to the top and shows the info
     * dialog.
     */
    void loadTrackInfo(final AudioItem item, final LoadResult result) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(SHOW_INFO_IN_PROGRESS_DIALOG);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(SHOW_INFO_DIALOG);
                    hasNewStatus(item.uri);
                }
            });
        }
    }

    /**
     * Returns false for a null uri or for the uri stored in lastBadHtml, and true otherwise.
     */
    private boolean hasNewStatus(String streamUrl) {
        return streamUrl != null && !streamUrl.equals(lastBadHtml);
    }

    /**
     * Builds each managed dialog once; the activity caches it until removeDialog. The info
     * dialog's inflated view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
     * can reach its fields and scroll view.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            case SHOW_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Both OK and cancel clear showingTrackInfo, so the dialog is not filled
                        // and shown again after a recreation.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case SHOW_INFO_IN_PROGRESS_DIALOG:
                // Indeterminate progress dialog shown while info loads; cancelling it cancels the
                // task and clears pendingItem, so onSaveInstanceState no longer records a fetch to
                // resume.
                ProgressDialog loadingDialog = new ProgressDialog(this);
                dialog = loadingDialog;
                loadingDialog.setMessage(getString(R.string.getting_track_info));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(SHOW_INFO_IN_PROGRESS_DIALOG);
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

    /**
     * Runs on every showDialog, and also when the activity restores a managed dialog after
     * recreation. For the info dialog it copies the saved fields into the views; for the progress
     * dialog it starts the fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case SHOW_INFO_DIALOG:
                // Without showingTrackInfo or an inflated view, nothing is filled and the dialog
                // keeps whatever it showed before.
                if (showingTrackInfo && trackInfoView != null) {
                    final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty title falls back to the "track has no title" string, so the
                        // title row is never blank.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // Each optional section has a heading, a divider line and a text view; all
                    // three are shown when the value is non-empty and all set to GONE otherwise,
                    // so no empty heading remains.
                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

                    // Album, year, stream status and description follow the same show-or-hide
                    // pattern as the artist section.
                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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

                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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

                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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

                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                            // The scroll is posted so it runs after the new description has been
                            // laid out, when the scroll view knows its content height.
                            final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroll != null) {
                                scroll.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scroll.scrollTo(0, trackInfoScrollY);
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
                    return;
                }
                break;
            // Starting the fetch here ties it to the dialog: both the context menu's showDialog
            // and a restored dialog after recreation begin the load from pendingItem.
            case SHOW_INFO_IN_PROGRESS_DIALOG: {
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Live streams are fetched by StreamInfoTask2 only when hasNewStatus allows
                    // it; otherwise the info is shown at once with an empty result.
                    if (item.type.isLive()) {
                        if (hasNewStatus(item.uri)) {
                            pendingItem = item;
                            final StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
                                @Override
                                public void onResult(LoadResult result) {
                                    loadTrackInfo(item, result);
                                }
                            };
                            final StreamInfoTask2 task = new StreamInfoTask2(callback);
                            infoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            loadTrackInfo(item, LoadResult.empty());
                        }
                    } else {
                        pendingItem = item;
                        final StreamInfoTask2.ResultListener infoCallback = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult result) {
                                loadTrackInfo(item, result);
                            }
                        };
                        // Asset items are read through a file descriptor from the APK's assets,
                        // inside the playlist's folder when one is set.
                        if (item.isAsset()) {
                            final AssetInfoTask task = new AssetInfoTask(infoCallback);
                            infoTask = task;
                            try {
                                String itemPath = item.uri;
                                String folderPath = playlist != null ? playlist.folder : null;
                                // For example, folder "music" and uri "a.mp3" give "music/a.mp3";
                                // a null or empty folder gives "a.mp3".
                                String assetPath = folderPath != null && !"".equals(folderPath) ? folderPath + "/" + itemPath : itemPath;
                                AssetFileDescriptor afd = getAssets().openFd(assetPath);

                                task.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(SHOW_INFO_IN_PROGRESS_DIALOG);
                                            setTrackInfo(item, LoadResult.empty());
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(SHOW_INFO_DIALOG);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Non-live, non-asset items are read from their uri by StreamInfoTask.
                            final StreamInfoTask task = new StreamInfoTask(infoCallback);
                            infoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(SHOW_INFO_IN_PROGRESS_DIALOG);
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Return from the system write-settings screen. If the grant was given and a request is
     * pending, the flow moves on to the storage permission with the saved group and row; if not,
     * the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingPermissionIndex != -1) {
                        requestStoragePermission(pendingRequestCode, pendingPermissionIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingPermissionIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The position arrives through pendingPermissionIndex in the permission flow, so a stale value
     * is checked with isValidIndex before use. Live streams cannot become a ringtone, and neither
     * can a ringtone on a device without telephony.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        // External storage must be mounted before SetRingtoneService is asked to copy the track.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                final AudioItem item =
                        playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // The service receives the item, the playlist folder and the
                            // RingtoneManager type; its outcome comes back as a RINGTONE_SET or
                            // ERROR broadcast to SetRingtoneReceiver.
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for the error toasts; any other type
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeText;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeText = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeText = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeText = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeText;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the share message for an item. A title gets the non-empty parts of artist, album and
     * year in parentheses, and a stream also gets its uri; with no title the uri alone is used.
     * For example title "Song", artist "Artist", album "Album" gives "Song (Artist, Album)", and
     * as a stream "Song (Artist, Album) " followed by the uri.
     */
    private String buildShareText(AudioItem item) {
        String shareText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                final String artistText = item.artist;
                final String albumText = item.album;
                final String yearText = item.year;
                final boolean hasArtist = artistText != null &&
                        artistText.length() > 0;
                final boolean hasAlbum = albumText != null &&
                        albumText.length() > 0;
                final boolean hasYear = yearText != null &&
                        yearText.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(title).append(" (");
                    if (hasArtist) {
                        sb.append(artistText);
                        if (hasAlbum) {
                            sb.append(", ").append(albumText);
                        }
                        if (hasYear) {
                            sb.append(", ").append(yearText);
                        }
                    } else if (hasAlbum) {
                        sb.append(albumText);
                        if (hasYear) {
                            sb.append(", ").append(yearText);
                        }
                    } else if (hasYear) {
                        sb.append(yearText);
                    }
                    sb.append(")");
                    title = sb.toString();
                }
                if (item.isStream()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                shareText = title;
            } else {
                final String streamUrl = item.uri;
                if (streamUrl != null && streamUrl.length() > 0) {
                    shareText = item.uri;
                }
            }
        }
        // The result is always passed through the listening_to format, including when the item
        // text is empty.
        shareText = getString(R.string.listening_to, shareText);
        return shareText;
    }

    /**
     * Handles the transport buttons and the two mode indicators.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int viewId = view.getId();
            if (viewId == R.id.play) {
                // Play hands this playlist to the service and starts it at the playlist's current
                // index, even if the service was playing another playlist; index 0 is used when
                // there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    analyticsEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3391ca2961");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When the service plays this playlist, previous and next are sent to the service;
                // otherwise only the local current index moves and the list is redrawn, without
                // starting playback.
                if (isServicePlaylistCurrent()) {
                    Intent intent = new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isServicePlaylistCurrent()) {
                    Intent intent = new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, reading the current mode through
                // the stored preference.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_3391ca2961_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Sets up views, restores saved state, decides how the playlist is obtained and applies theme
     * colors. Services are not bound here; that happens in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1592590857_3391ca2961_activity_title);

        // The controls are inflated from the stub before the buttons are looked up, because the
        // buttons live in the inflated layout.
        ViewStub viewStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps the id declared in its own layout instead of
            // taking one from the stub.
            viewStub.setInflatedId(View.NO_ID);
            View controls = viewStub.inflate();
            if (controls == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Play and pause are kept in fields because updatePlayPauseButtons toggles them often; the
        // other buttons only need their listener.
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        final ImageButton prevButton =
                (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton =
                (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        final ImageButton shuffleIndicator =
                (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        final ImageButton repeatIndicator =
                (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean interruptedFlow = false;
        // These keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means an info fetch was cut off by recreation; the playlist is
            // then loaded immediately so onPrepareDialog can find the item again.
            interruptedFlow = pendingItem != null;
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
            startProgressWhenReady = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent launchingIntent = getIntent();
        boolean fromNotification = false;
        if (launchingIntent != null) {
            // The auto-play row is read only on a fresh creation, so a rotation does not start the
            // track again.
            autoPlayTrackIndex = savedInstanceState == null ? launchingIntent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = launchingIntent.getBooleanExtra("fromNotification", false);
        }

        // Launches from the notification do not auto-play, because the service is already in the
        // state the user left it in.
        autoPlayPending = (savedInstanceState == null) && !fromNotification;

        // If the manager is idle, an expandable playlist is requested from it and a plain one is
        // built here at once. If the manager is busy, its broadcast will deliver the playlist; the
        // flags are recomputed only on a fresh creation, since saved state already carries them.
        if (!Audioplayer_1592590857_3391ca2961_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1592590857_3391ca2961_track_types,
                    R.array.Audioplayer_1592590857_3391ca2961_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // 86400000 ms is 24 hours, the age limit passed to the manager for the saved
                // playlist file.
                long maxAge = 86400000;
                if (showingTrackInfo || interruptedFlow) {
                    maxAge = 0; // Load immediately.
                }
                loadPlaylist(maxAge);
            } else {
                // The plain playlist is built from the track resource arrays with the same id and
                // creator that expandPlaylist uses.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_3391ca2961/playlist_77";
                Playlist.PlaylistExpander tracks = expander.addTracks(
                        this,
                        R.array.Audioplayer_1592590857_3391ca2961_track_files,
                        R.array.Audioplayer_1592590857_3391ca2961_track_titles,
                        R.array.Audioplayer_1592590857_3391ca2961_track_descriptions,
                        R.array.Audioplayer_1592590857_3391ca2961_track_types);
                tracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                tracks.creatorId = getClass().getName();
                playlist = tracks.build();
                updatePlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                needRefresh = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_3391ca2961_track_types,
                        R.array.Audioplayer_1592590857_3391ca2961_track_files);
            }
            // While the manager is expanding, the refresh spinner is shown or remembered until the
            // menu exists.
            if (Audioplayer_1592590857_3391ca2961_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 asks applyControlColors to take the colors from the toolbar theme.
        applyControlColors(-1);
    }

    /**
     * Tints the controls. -1 takes the primary color from the toolbar theme (keeping the previous
     * value when no theme is set), any other value is used as given. The secondary color is
     * derived from the theme and the primary color, or equals the primary without a theme. -1 is
     * also the int value of opaque white, so a white argument selects the theme colors.
     */
    private void applyControlColors(int color) {
        if (color == -1) {
            int themeId;
            themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeId));
            }
        } else {
            primaryColor = color;
        }
        secondaryColor = primaryColor;
        int themeId;
        themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeId), primaryColor);
        }
        ImageView image = (ImageView) this.findViewById(R.id.play);
        if (image != null) {
            image.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        image = (ImageView) this.findViewById(R.id.pause);
        if (image != null) {
            image.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView titleText = (TextView) this.findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(primaryColor);
        }
        final TextView currentTime = (TextView) this.findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(primaryColor);
        }
        image = (ImageView) this.findViewById(R.id.prev);
        if (image != null) {
            image.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        image = (ImageView) this.findViewById(R.id.next);
        if (image != null) {
            image.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        // The mode indicators start with the secondary color; updateShuffleIcon and
        // updateRepeatIcon switch them to the primary color while a mode is on.
        image = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (image != null) {
            image.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        image = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (image != null) {
            image.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView totalTime = (TextView) this.findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(primaryColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        // A swatch color of -1 means the swatch supplied none, and the controls keep their
        // background.
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            final LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        // The swatch's text color becomes the controls' primary tint.
        applyControlColors(textColor);
    }

    /**
     * Returns "audio_event".
     */
    private static String analyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Reads the player type, binds both services and registers the three local receivers. Each
     * step is guarded, so a repeated onStart without onStop binds and registers nothing twice.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindingPending) {
            bindingPending = true;
            // The bind intent carries the START action and player type 0; BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent intent = new Intent(
                    "com.ixlerel.dev423122.app794532.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent,
                    playerConnection,
                    BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound) {
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Receivers are registered through LocalBroadcastManager only while started, so broadcasts
        // sent while the activity is stopped are missed.
        if (audioReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3391ca2961.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3391ca2961.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3391ca2961.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3391ca2961.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3391ca2961.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Controls are synced from the service's current state to cover the broadcasts missed
        // while stopped.
        updateControls();
    }

    /**
     * On return to an expandable playlist, an EXPANDED status triggers a fresh expansion and a
     * SAVED status reloads the file with the 24-hour limit; other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Refresh the playlist asynchronously, if needed.
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status =
                    Audioplayer_1592590857_3391ca2961_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000;
                loadPlaylist(maxAge);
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
     * The list scroll position, player state and current track are saved on every pause so
     * updatePlaylistView can restore the scroll.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        // Reset on every pause; onRetainCustomNonConfigurationInstance sets it again only when the
        // activity is recreated for a configuration change.
        configRetained = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it, then
     * cancels the refresh task, unbinds both services and unregisters the receivers.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Save the playlist.
        if (playlistExpandable &&
                !Audioplayer_1592590857_3391ca2961_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (playlistRefreshTask != null) {
            playlistRefreshTask.cancel(true);
            playlistRefreshTask = null;
        }

        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            // bindingPending is cleared with serviceBound so the next onStart binds again.
            bindingPending = false;
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping the cached title view and seek bar makes the next updateControls look them up
        // again and rewrite the title.
        trackTitleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    /**
     * Cancels a running info fetch and drops the service reference before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys read back in onCreate. The scroll offset is taken from the live dialog only
     * while it is showing; otherwise the last captured value is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        if (pendingItem != null) {
            out.putParcelable("GettingTrackInfo", pendingItem);
        }
        out.putString("LastBad7Html", lastBadHtml);
        out.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                out.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        out.putString("TrackInfoTitle", trackInfoTitle);
        out.putString("TrackInfoAlbum", trackInfoAlbum);
        out.putString("TrackInfoArtist", trackInfoArtist);
        out.putString("TrackInfoYear", trackInfoYear);
        out.putString("TrackInfoShoutcast", trackInfoShoutcast);
        out.putString("TrackInfoDescription", trackInfoDescription);
        out.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        out.putBoolean("NeedRefreshAction", needRefresh);
        out.putBoolean("PlaylistIsExpandable", playlistExpandable);
        out.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Seeds the manager's static current playlist with an empty playlist carrying the id, load
     * mode and modes, then asks the manager service to fill it from the track resource arrays and
     * save it to the JSON file. The result arrives as PLAYLIST_EXPANDED or ERROR, and the spinner
     * runs until then.
     */
    private void expandPlaylist() {
        final Intent expandIntent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3391ca2961.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1592590857_3391ca2961_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_3391ca2961/playlist_77";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = getClass().getName();
        Audioplayer_1592590857_3391ca2961_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1592590857_3391ca2961_track_files);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1592590857_3391ca2961_track_titles);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1592590857_3391ca2961_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1592590857_3391ca2961_track_types);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_3391ca2961_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        startRefreshProgress();
    }

    /**
     * Creates the adapter on first use and afterwards only re-points it at the current playlist,
     * then restores the saved scroll position.
     */
    private void updatePlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter listViewAdapter =
                    new PlaylistAdapter(this, this, this,
                            playlist, R.layout.audio_list_row_audioplayer_1592590857_3391ca2961);
            recyclerView.setAdapter(listViewAdapter);
        } else {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            PlaylistAdapter listAdapter =
                    adapter != null ? (PlaylistAdapter) adapter : null;
            if (listAdapter != null) {
                listAdapter.setPlaylist(playlist);
            }
        }

        // Restore the scroll position.
        restoreListPosition();

        // Same auto-play rule as in onServiceConnected, so whichever of playlist arrival and
        // service connection comes last performs the single auto-play.
        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                final boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        audioService.isPaused() && !isSamePlaylist) {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                final boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        audioService.isPaused() && !isSamePlaylist) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Negative positions, such as a row no longer in the adapter, are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);

        analyticsEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3391ca2961");
    }

    /**
     * Makes the row current, hands the playlist to the service and sends a play intent for that
     * row. The current index is set even when the item or service is missing, so the list still
     * marks the chosen row.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        PlaylistAdapter listAdapter =
                adapter != null ? (PlaylistAdapter) adapter : null;
        // The item is read through the adapter, so a position outside the adapter's data yields no
        // playback.
        final AudioItem item = listAdapter != null ?
                listAdapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);

            final Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
            startService(intent);

            // Clearing the cached title view makes updateControls rewrite the title for the new
            // track.
            trackTitleView = null;
            // If the service is not bound yet, the same intent is used to bind; onServiceConnected
            // then refreshes the controls.
            if (!serviceBound) {
                bindingPending = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else {
                updateControls();
            }
        }
    }

    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences(
                "com.ixlerel.dev423122.app794532.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Applies the repeat mode to the service and the playlist, updates the icon and stores the
     * mode name with a synchronous commit; a null or empty toast text shows nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode,
                               String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        final SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Applies the shuffle mode to our playlist, shuffling it when turned on, and to the service's
     * playlist. The service's list is reshuffled only when its order differs from ours, so a list
     * that already matches our new order is not shuffled a second time.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode,
                                String toastText) {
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
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ?
                    !serviceList.hasSameOrder(playlist) : true)) {
                serviceList.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);
        final SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, shuffleMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * loadRepeatMode returns null only if the preferences object is null; otherwise the stored
     * name, or OFF when none was stored, wins over the playlist's and the service's modes.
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
     * valueOf throws if the stored name is not a RepeatMode constant.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        final SharedPreferences prefs = getAudioPreferences();
        return prefs != null ? Playlist.RepeatMode.valueOf(
                prefs.getString(REPEAT_MODE_KEY,
                        Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * Stored under PLAYLIST_MODE_KEY; SEQUENTIAL when nothing was stored, and valueOf throws for
     * an unknown name.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        final SharedPreferences prefs = getAudioPreferences();
        return prefs != null ? Playlist.ShuffleMode.valueOf(
                prefs.getString(PLAYLIST_MODE_KEY,
                        Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the row saved by saveListPosition, or to the top when nothing was saved.
     */
    private void restoreListPosition() {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt(LIST_INDEX_KEY, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is saved; NO_POSITION, for example an empty list, is
            // stored as 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(LIST_INDEX_KEY, index);
                    if (playlist != null) {
                        editor.putString(PLAYER_STATE_KEY, playlist.playerState.name());
                        editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * The share item is kept only when shareInMenu is set and the refresh item only when
     * needRefresh is set. The refresh item is captured so the spinner can be expanded on it, and a
     * spinner requested before the menu existed is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareInMenu) {
            final MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes each time the
     * menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu subMenu = shuffleMenuItem.getSubMenu();
            if (subMenu != null) {
                MenuItem subItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                final int repeatItem;
                switch (repeatMode) {
                    case ONE_TRACK:
                        repeatItem = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatItem = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatItem = R.id.repeat_mode_off;
                        break;
                }
                MenuItem subItem = subMenu.findItem(repeatItem);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The scroll position is saved before expanding so the rebuilt list can return to it.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                analyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_3391ca2961");
                handled = true;
                break;

            // Only shows a toast with the no_current_track string.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            // Prefers the service's now-playing text, skipping the "no track" string, and appends
            // the uri when the current item is a stream; without a service track the playlist's
            // current item is used through buildShareText.
            case R.id.share: {
                String shareText = "";
                if (audioService != null && audioService.hasTrack()) {
                    final String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }
                    final AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isStream()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = buildShareText(playlist.getCurrentItem());
                }
                // The final fallback is the app label looked up with defaultArtId.
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to,
                            AppLabels.getLabel(this, defaultArtId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                handled = true;
                break;
            }

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            // The repeat entries are handled only when a playlist exists; otherwise handled stays
            // false and the item goes to the superclass.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            null);
                    handled = true;
                }
                break;

            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True only when both the service and a playlist exist and the service holds this same
     * playlist.
     */
    private boolean isServicePlaylistCurrent() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds the per-row menu. The row position is stored as each entry's item id, so
     * onContextItemSelected recovers the row from getItemId and the action from the group id.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(CONTEXT_MENU_GROUP_GET_INFO, position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires telephony, matching the check in setAsRingtone.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CONTEXT_MENU_GROUP_SET_RINGTONE,
                        position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_GROUP_SET_NOTIFICATION,
                        position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_GROUP_SET_ALARM,
                        position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_MENU_GROUP_SHARE, position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on the group id. The setting groups go through the write-settings and storage
     * permission flow, share builds a send intent, the nested switch handles the cache and
     * playback groups, and the info group starts the info dialog. Every handled group returns
     * true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();
        // An item id of -1 carries no row, so the item is passed to the superclass.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        final int groupId = item.getGroupId();
        if (groupId != CONTEXT_MENU_GROUP_GET_INFO) {
            switch (groupId) {
                case CONTEXT_MENU_GROUP_SET_RINGTONE:
                    if (ringtoneEnabled) {
                        // Writing system settings is checked first; without it the user is sent to
                        // the settings screen and the flow resumes in onActivityResult.
                        if (canWriteSettings()) {
                            requestStoragePermission(CONTEXT_MENU_GROUP_SET_RINGTONE, position);
                        } else {
                            requestWriteSettingsPermission(CONTEXT_MENU_GROUP_SET_RINGTONE, position);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_SET_NOTIFICATION:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(CONTEXT_MENU_GROUP_SET_NOTIFICATION, position);
                        } else {
                            requestWriteSettingsPermission(CONTEXT_MENU_GROUP_SET_NOTIFICATION, position);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_SET_ALARM:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(CONTEXT_MENU_GROUP_SET_ALARM, position);
                        } else {
                            requestWriteSettingsPermission(CONTEXT_MENU_GROUP_SET_ALARM, position);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_SHARE:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String shareText = buildShareText(audioItem);
                                // A share text that came back empty falls back to the app label
                                // through defaultArtId.
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            AppLabels.getLabel(this, defaultArtId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    switch (groupId) {
                        case CONTEXT_MENU_GROUP_PLAY_FROM_CACHE:
                            if (playlist != null) {
                                final AudioItem audioItem = playlist.getItem(position);
                                // Playing from cache queues a download that starts playback when
                                // done. The play request is wrapped in a PendingIntent that
                                // carries the row, the playlist id, the manager's action prefix,
                                // the title and a PendingIntent that reloads the saved playlist
                                // file, so the service can play even if this activity is gone.
                                if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                                    // Fresh request codes keep each PendingIntent distinct, so a
                                    // later request does not reuse or replace an earlier one.
                                    final int requestCode = RequestCodes.next();
                                    final Playlist actionsPlaylist = playlist;
                                    final String audioItemTitle = audioItem.title;
                                    final Intent playIntent = new Intent(
                                            "com.ixlerel.dev423122.app794532.audio.action.PLAY",
                                            null,
                                            this,
                                            AudioService.class);
                                    playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                                    playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                                    if (actionsPlaylist != null) {
                                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID",
                                                actionsPlaylist.id);
                                    }
                                    playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                            Audioplayer_1592590857_3391ca2961_PlaylistManager.getActionPrefix());
                                    if (audioItemTitle != null && !audioItemTitle.isEmpty()) {
                                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", audioItemTitle);
                                    }

                                    final Intent reloadIntent = Audioplayer_1592590857_3391ca2961_PlaylistManager.createLoadIntent(
                                            this, "Audioplayer_1592590857_3391ca2961_playlist.json");
                                    playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                                            PendingIntent.getService(this, RequestCodes.next(), reloadIntent, 0));

                                    final PendingIntent playPendingIntent = PendingIntent.getService(this,
                                            requestCode,
                                            playIntent,
                                            0);
                                    if (playPendingIntent != null) {
                                        // A bound cache service is called directly; otherwise the
                                        // same download with autoplay is sent as a service intent.
                                        if (audioCacheService != null) {
                                            audioCacheService.enqueueDownload(audioItem.uri,
                                                    false,
                                                    true,
                                                    playPendingIntent);
                                        } else {
                                            final Intent cacheIntent = new Intent(
                                                    "com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class);
                                            cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI",
                                                    audioItem.uri);
                                            cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                            cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT",
                                                    playPendingIntent);
                                            startService(cacheIntent);
                                        }

                                        analyticsEventName();
                                        getActivityTitleForAnalytics();
                                        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3391ca2961");
                                    } else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            break;
                        case CONTEXT_MENU_GROUP_DOWNLOAD:
                            if (playlist != null) {
                                final AudioItem audioItem = playlist.getItem(position);
                                // Only downloadable, non-live items are downloaded, through the
                                // bound cache service if there is one or a start intent otherwise.
                                if (audioItem != null && audioItem.isDownloadable() &&
                                        !audioItem.type.isLive()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.uri);
                                    } else {
                                        final Intent intent = new Intent(
                                                "com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI",
                                                audioItem.uri);
                                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                            break;
                        case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
                            // Cancelling needs the bound cache service; without it the choice does
                            // nothing.
                            if (playlist != null && audioCacheService != null) {
                                final AudioItem audioItem = playlist.getItem(position);
                                if (audioItem != null) {
                                    audioCacheService.cancelDownload(audioItem.uri);
                                }
                            }
                            break;
                        case CONTEXT_MENU_GROUP_PLAY:
                            playTrack(position);

                            analyticsEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3391ca2961");
                            break;
                        case CONTEXT_MENU_GROUP_PLAY_LATEST:
                            playTrack(position);

                            analyticsEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3391ca2961");
                            break;
                        case CONTEXT_MENU_GROUP_PAUSE:
                            // Pause and stop act only when the row is the service's current track
                            // of this playlist; any other row is ignored.
                            if (audioService != null &&
                                    playlist != null &&
                                    (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                            playlist.isCurrentIndex(position))) {
                                audioService.startPosition = 0;
                                audioService.setKeepPosition(false);
                                Intent intent = new Intent(
                                        audioService.getPauseAction(),
                                        null,
                                        this,
                                        audioService.getClass());
                                startService(intent);
                            }
                            break;
                        case CONTEXT_MENU_GROUP_STOP:
                            if (audioService != null &&
                                    playlist != null &&
                                    (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                            playlist.isCurrentIndex(position))) {
                                audioService.startPosition = 0;
                                audioService.setKeepPosition(false);
                                Intent intent = new Intent(
                                        audioService.getStopAction(),
                                        null,
                                        this,
                                        audioService.getClass());
                                startService(intent);
                            }
                            break;
                        case CONTEXT_MENU_GROUP_RESTART:
                            if (audioService != null &&
                                    playlist != null) {
                                // Restart on the playing row seeks to 0 and clears the cached
                                // progress; on another row only the cached progress is cleared,
                                // which needs the cache service. The list is redrawn only if
                                // something changed.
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
                                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            break;
                        case CONTEXT_MENU_GROUP_DELETE_CACHE:
                            // The cached copy is deleted through the bound cache service or
                            // through a DELETE intent when it is not bound.
                            if (playlist != null) {
                                final AudioItem audioItem = playlist.getItem(position);
                                if (audioItem != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.deleteCached(
                                                audioItem.uri);
                                    } else {
                                        final Intent intent = new Intent(
                                                "com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI",
                                                audioItem.uri);
                                        startService(intent);
                                    }
                                }
                            }
                            break;
                        default:
                            return super.onContextItemSelected(item);
                    }
                    break;
            }
        } else {
            if (playlist != null) {
                final AudioItem audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    // The item is stored before showDialog because onPrepareDialog reads
                    // pendingItem to start the fetch.
                    pendingItem = audioItem;
                    showDialog(SHOW_INFO_IN_PROGRESS_DIALOG);
                }
            }
        }

        return true;
    }

    /**
     * The second argument is a row position, stored in pendingPermissionIndex. It is reused when
     * the grant arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermission(int requestCode,
                                          int position) {
        // The pending pair is stored first so the rationale dialog and onRequestPermissionsResult
        // can recover the group and row.
        pendingRequestCode = requestCode;
        pendingPermissionIndex = position;
        final int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission already granted the action runs at once and the pending pair is
        // cleared; otherwise the system request uses the group id as its request code.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK requests the permission; the negative button and any other
                                // choice drop the pending request.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1592590857_3391ca2961.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode
                                        );
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingPermissionIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingPermissionIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode
                );
            }
        } else {
            // The group id selects the RingtoneManager type; other codes do nothing.
            switch (requestCode) {
                case CONTEXT_MENU_GROUP_SET_RINGTONE:
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case CONTEXT_MENU_GROUP_SET_NOTIFICATION:
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CONTEXT_MENU_GROUP_SET_ALARM:
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingPermissionIndex = -1;
        }
    }

    /**
     * The same listener handles OK and Cancel; it tells them apart by `which`.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener okClickListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).
                setMessage(message).
                setPositiveButton(android.R.string.ok, okClickListener).
                setNegativeButton(android.R.string.cancel, okClickListener).
                setOnCancelListener(cancelListener).
                create().show();
    }

    /**
     * A grant runs setAsRingtone with the stored row for the matching group; a denial or empty
     * result does nothing. The pending pair is cleared afterwards for every request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CONTEXT_MENU_GROUP_SET_RINGTONE:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_MENU_GROUP_SET_NOTIFICATION:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_MENU_GROUP_SET_ALARM:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingPermissionIndex = -1;
    }

    /**
     * Asks the user before opening the system write-settings screen for this package; the answer
     * returns through onActivityResult with REQUEST_WRITE_SETTINGS.
     */
    private void requestWriteSettingsPermission(int requestCode,
                                                int position) {
        pendingRequestCode = requestCode;
        pendingPermissionIndex = position;
        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingPermissionIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingPermissionIndex = -1;
                    }
                });
    }

    /**
     * Below Android M there is no runtime grant for system settings, so the result is true.
     */
    private boolean canWriteSettings() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    /**
     * With the refresh item present its action view is expanded at once; otherwise the request is
     * remembered for onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
            return;
        }
        startProgressWhenReady = true;
    }

    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Looks the seek bar up on every call. When the service plays this playlist the bar is
     * enabled, sized to the duration and set to the position, the title is filled if missing, and
     * the updater starts while playing. Otherwise everything is reset to zero and "no track",
     * blinking stops and the list is redrawn.
     */
    private void updateControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isServicePlaylistCurrent()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is rewritten only when no view is cached, no text is known or it
                    // shows "no track", so a message set by a broadcast is not overwritten.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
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
                    int duration = audioService.getDuration();
                    // A duration of -1 means none is known and shows as "0:00".
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // Only user drags seek, and only while the service still plays this
                        // playlist; the time text follows the thumb either way.
                        if (fromUser && audioService != null) {
                            if (isServicePlaylistCurrent()) {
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
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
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

    /**
     * Asks the manager to load the saved JSON playlist if it is no older than maxAge; the result
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3391ca2961.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1592590857_3391ca2961_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_3391ca2961_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3391ca2961.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1592590857_3391ca2961_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_3391ca2961_playlist.json");
        // The playlist is handed to the manager's static slot before the service starts, since the
        // SAVE intent carries only the file name.
        Audioplayer_1592590857_3391ca2961_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Exactly one of play and pause is visible; pause shows only when playing is true and the
     * service holds this playlist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        final boolean showPause = playing && isServicePlaylistCurrent();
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
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sequential shows the shuffle icon in the secondary color; shuffle keeps the current drawable
     * and tints it with the primary color.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                case SHUFFLE:
                    button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Off uses the plain icon in the secondary color; one-track uses the repeat-one icon and
     * all-tracks the plain icon, both ending tinted with the primary color.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One Toast is reused, so quick mode changes replace the text of the visible toast instead of
     * queueing new ones.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The view is looked up lazily and cached; a missing view makes the call a no-op.
     */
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

    /**
     * statusText is updated even when the view is missing; it is saved with the instance state and
     * compared with the "no track" string elsewhere.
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
     * Blinking may have left the time hidden, so stopping makes it visible again; nothing happens
     * before the time view has been found.
     */
    private void stopBlinking() {
        if (hintBlinker != null && currentTimeView != null) {
            hintBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (hintBlinker != null) {
            hintBlinker.start();
        }
    }

    /**
     * True only with a bound cache service, a non-empty path and an existing file at the path the
     * cache service maps it to.
     */
    private boolean isCachedFileAvailable(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * With a stream result the title becomes the item title, a blank line and the song title, and
     * the stream block lists status, listeners, peak, maximum and bitrate on separate lines.
     * Without one the plain title is used and the stream section is hidden. Artist, album and year
     * are always emptied, so those sections are hidden.
     */
    private void setTrackInfo(AudioItem item, LoadResult result) {
        if (result != null && result != LoadResult.empty()) {
            String sep = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                // For example item title "Radio" and song title "Tune" give "Radio", an empty
                // line, then "Tune".
                trackInfoTitle = item.title + sep + sep + result.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(getString(result.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(sep)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners))).append(sep)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(result.peakListeners))).append(sep)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(result.maxListeners))).append(sep)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(result.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Finds the seek bar if it was dropped in onStop, then zeroes it and the time text.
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

    // Hands the newly loaded playlist to the service, keeping its current track.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // With no service or no new playlist nothing happens; a service without a playlist simply
        // receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist existingPlaylist = audioService.getPlaylist();
            if (existingPlaylist != null) {
                Playlist.isLoggingEnabled();
                // When the service still holds another instance of the same playlist, the track it
                // is on is located in the new instance; a different playlist makes the method
                // return without replacing the service's playlist.
                if (!existingPlaylist.isSameInstance(playlist)) {
                    if (!existingPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentTrackIndex = existingPlaylist.getCurrentIndex();
                    // The old index is kept only if it still points at the service's current item;
                    // otherwise the item is searched for, then its uri. For example an item at
                    // index 3 of the old list that sits at index 5 of the reordered list gives 5.
                    if (currentTrackIndex == -1
                            || !AudioItem.areSame(existingPlaylist.getItem(currentTrackIndex),
                            audioService.getCurrentItem())) {
                        final AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            currentTrackIndex = newPlaylist.indexOf(serviceItem);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOfUri(serviceItem.uri);
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }
                    // An index that is not valid for the new playlist, such as -1 when the item is
                    // gone, leaves its current index unchanged.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // The new playlist takes the service's playback state so the list shows the same
                // state.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Icons follow the modes as getShuffleMode and getRepeatMode resolve them, which reads the
     * stored preference first.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    // Brings the cache states of the playlist items in line with the player.
    final class PlaylistRefreshTask extends AsyncTask {
        Audioplayer_1592590857_3391ca2961 activity;

        @Override
        protected final void onPostExecute(Object result) {
            // The background result is a Boolean; only a true value with a live list triggers a
            // redraw.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // Cache reading and automatic downloading are read once per run from
                // CacheSettings.
                boolean canReadCache = CacheSettings.isEnabled();
                boolean canDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isServicePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist, an empty item stands in for the
                    // current one so no row counts as current.
                    AudioItem currentItem = isServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrent = track.isSameTrack(currentItem);
                            // Only rows the cache service already tracks are corrected. A partial
                            // file whose data cannot be read loses its flag; a downloaded file
                            // gets its flag set when present or its state reset to NONE when gone.
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.partial) {
                                    if (!(canReadCache && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (canReadCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued rows start downloading when auto-download is on and the
                                // item is downloadable and not live. Rows marked playing or
                                // streaming that are not the service's current track are set to
                                // STOPPED.
                                if (canDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isLive()) {
                                        activity.audioCacheService.download(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isServicePlaylist || !isCurrent)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row mirrors the service: streaming or playing while it
                            // plays, paused while paused. In any other state it is skipped and not
                            // counted as a change.
                            if (isServicePlaylist && isCurrent) {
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
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run; no play states are changed.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.partial) {
                                    // A readable partial file is left alone; for a full file only
                                    // the DOWNLOADED state is checked, and every correction counts
                                    // as a change.
                                    if (canReadCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (canReadCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
