/*
 * Shows a list of audio tracks with play, pause, previous, next, shuffle and repeat controls and a
 * seek bar, and drives a bound AudioService by starting it with action intents. The UI follows the
 * service through local broadcasts, which AudioServiceReceiver handles. The playlist is either
 * built at once from resource arrays or, when the track resources need expanding, loaded or
 * expanded by the playlist manager service; PlaylistManagerReceiver then swaps in the manager's
 * playlist and syncs it into the audio service. A second bound service, AudioCacheService, tracks
 * cached downloads, and row context menus queue downloads, set a track as a system sound after
 * permission steps, or open a track-info dialog filled by background metadata tasks. Bindings and
 * receivers made in onStart are undone in onStop; shuffle and repeat modes persist in shared
 * preferences across launches.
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
 * The activity is its own click listener for the control buttons and its own row-click and
 * context-menu listener; setupAdapter passes this instance to PlaylistAdapter in both listener
 * roles.
 */
public class Audioplayer_1592590857_f9b346be7c extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean initialFlag = true;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it with the "material" key.
     */
    private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();
    /**
     * Registered in onStart for the two SetRingtoneService actions and unregistered in onStop, so
     * results sent while the activity is stopped are never received here.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Both results are currently ignored.
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }
    /**
     * Handles the audio service's state, position, now-playing text, track and error broadcasts
     * while the activity is started, and turns each into seek bar, time, title and button updates.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // This check covers every action, errors included: while the service plays some other
            // playlist, none of its broadcasts touch these controls.
            if (!isPlayingThisPlaylist()) return;
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                // valueOf needs the extra to hold the exact name of a PlaybackState constant; if
                // the extra is missing, state is null and valueOf throws NullPointerException, and
                // an unknown name throws IllegalArgumentException.
                String state = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // A new track is starting, so the pause button is shown, any paused blinking
                    // stops, and progress and elapsed time are reset to zero before the first
                    // position broadcast arrives.
                    case Preparing:
                        if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
                        setPlaybackButtons(true);
                        stopBlinking();
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        refreshPlaybackState();
                        setPlaybackButtons(true);
                        stopBlinking();
                        break;
                    // Shows the play button and starts the blink timer, whose runnable makes the
                    // elapsed-time text flash while playback is paused.
                    case Paused:
                        setPlaybackButtons(false);
                        if (blinkTimer != null) blinkTimer.start();
                        break;
                    case Stopped:
                        // onStop sets seekBar to null, so a Stopped broadcast that arrives before
                        // refreshPlaybackState runs again looks the view up here.
                        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        setPlaybackButtons(false);
                        stopBlinking();
                        // The title is cleared only if it is not already the no-track placeholder,
                        // so a stopped player with no track keeps that placeholder instead of
                        // going blank.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Rows draw their play state from the service, so the whole list is redrawn after
                // every state broadcast; recyclerView is assigned in onCreate and this receiver
                // exists only after onStart.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position defaults to 0 when the extra is missing. It feeds both the bar
                    // and the time text, so it is in the same unit as audioService.getDuration,
                    // which refreshPlaybackState uses as the bar's maximum.
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no-track placeholder. A non-empty text is blanked when
                // the service is stopped and the title already shows something else, so a stopped
                // player does not show the name of its last track.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do for a track change.
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title unchanged.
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
    /**
     * Receives the playlist manager's results. Loaded and expanded results replace this activity's
     * playlist with the manager's current one; a missing saved playlist triggers a fresh
     * expansion; an expansion error stops the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9b346be7c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, because the comparison has to be made
                // against the playlist the service may already be playing. It holds only when the
                // service has no playlist or holds this one, so a service playing another playlist
                // is not switched over.
                boolean syncService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // Both modes are captured before the swap and copied onto the new playlist, so a
                // loaded playlist takes on the user's current shuffle and repeat settings rather
                // than whatever was stored with it.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist currentPlaylist = Audioplayer_1592590857_f9b346be7c_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The remapped playlist goes to the service first, and the adapter is then
                    // bound to the same object, so the list and the service agree on the current
                    // index.
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // Writes the loaded playlist back with the modes just applied. The expanded
                    // branch below has no such call because expandPlaylist asks the manager to
                    // save after expanding.
                    requestPlaylistSave();
                    if (syncService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    // refreshPlaybackState only starts the progress updater, so a paused service
                    // would show a steady time; the blink timer is restarted here for that case.
                    refreshPlaybackState();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        AudioService.PlaybackState state = audioService.getState();
                        if (state == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) blinkTimer.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9b346be7c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Playlist not found, so re-expand it...
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9b346be7c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean syncService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist currentPlaylist = Audioplayer_1592590857_f9b346be7c_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (syncService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
               // Runs whether or not the manager returned a playlist, so the spinner started by
               // expandPlaylist stops in every case.
               hideRefreshAction();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9b346be7c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Don't care...
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9b346be7c.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // Only ERROR_EXPANDING has a visible effect, stopping the spinner; load and
                    // save errors leave the UI as it is. valueOf throws if the status extra is not
                    // a constant name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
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
     * In-process broadcast manager, set in onCreate; every receiver below is registered with it in
     * onStart and removed in onStop.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * A non-null receiver field means that receiver is currently registered; onStart registers
     * only when the field is null, and onStop unregisters and sets it back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Evaluates to "audio_event".
     */
    private static final String EVENT_NAME = "Audio".toLowerCase() + "_event";
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }
    /**
     * True on a fresh launch that did not come from a notification. The first of
     * onServiceConnected or setupAdapter that has both a playlist and a service plays track 0 if
     * the service is idle, then clears it.
     */
    private boolean autoPlayPending;
    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared again in the next onPause.
     */
    private boolean configRetained;
    /**
     * Bundle key under which lastBadHtml is saved and restored.
     */
    private static final String LAST_BAD_7HTML = "LastBad7Html";
    /**
     * Inflated each time the track-info dialog is created; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    /**
     * True from showTrackInfo until the track-info dialog's OK button or cancel; saved in the
     * bundle so onPrepareDialog knows to refill the dialog after recreation.
     */
    boolean showingTrackInfo;
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    /**
     * Track whose info is being fetched. It is saved as a parcelable, so a recreated activity that
     * restores it treats the details as showing and passes a max age of 0 to the playlist load.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task; the progress dialog's cancel listener and onDestroy cancel it, and
     * showTrackInfo clears it when the result arrives.
     */
    TrackInfoTask pendingTask;
    /**
     * Vertical scroll of the track-info dialog. It is read from the view in onSaveInstanceState,
     * restored in onCreate and reapplied by a posted scrollTo in onPrepareDialog; showTrackInfo
     * resets it to 0 for a new track.
     */
    int trackInfoScrollY;
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    /**
     * This string and the four below hold the dialog text built by showTrackInfo. They live in
     * fields and in the bundle so onPrepareDialog can redraw the same dialog after recreation
     * without fetching again.
     */
    String trackInfoTitle;
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    String trackInfoAlbum;
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    String trackInfoArtist;
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    String trackInfoYear;
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    String trackInfoShoutcast;
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    String trackInfoDescription;
    /**
     * Background pass that reconciles the cache service's entries for every playlist track with
     * the files on disk and with the audio service's playback state, then redraws the list if
     * anything was written. The activity field must be set before execute, since every step reads
     * through it.
     */
    final class CacheUpdateTask extends AsyncTask<Void, Void, Boolean> {
        Audioplayer_1592590857_f9b346be7c activity;
        @Override
        protected void onCancelled() {
        }
        @Override
        protected void onPostExecute(Boolean updated) {
            // A cancelled run returns without redrawing, even if it had already changed some cache
            // entries.
            if (!isCancelled()) {
                if (updated) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            // Set whenever the loop writes a flag or state, even one equal to the old value; a
            // DOWNLOADED entry whose file still exists is re-flagged true and still counts as a
            // change, so such a playlist always triggers a redraw.
            boolean changed = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                // Read once per run, so toggling the settings mid-run does not affect tracks
                // already checked.
                boolean cacheEnabled = CacheSettings.isEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isSamePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service is on another playlist, an empty item is compared instead;
                    // the playback-state updates further down are reached only when isSamePlaylist
                    // is true, so this value is used there only for this playlist.
                    AudioItem currentTrack = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    boolean upToDate;
                    // The cancellation check in the loop condition lets onStop's cancel(true) end
                    // a long pass between tracks.
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrentTrack = track.isSameTrack(currentTrack);
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A partial entry stays flagged only while caching is enabled and
                                // its named file still exists; with caching disabled or the file
                                // gone, the flag is cleared.
                                if (cacheItem.partial) {
                                    upToDate = cacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (!upToDate) {
                                        activity.audioCacheService.setFlag(uri, false);
                                        changed = true;
                                    }
                                } else {
                                    // A completed download whose file has vanished, or with
                                    // caching disabled, is reset to NONE so it can be downloaded
                                    // again; otherwise its flag is set true.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        upToDate = cacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                        boolean cacheNeedsRepair = !upToDate;
                                        if (cacheNeedsRepair) {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        } else {
                                            activity.audioCacheService.setFlag(uri, true);
                                        }
                                        changed = true;
                                    }
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, a QUEUED track starts downloading here,
                                // but only if it is downloadable and not a live stream.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable()) {
                                        if (!track.type.isLive()) {
                                            activity.audioCacheService.download(track.uri);
                                        }
                                    }
                                } else {
                                    // PLAYING or STREAMING left on a track the service is not
                                    // currently playing from this playlist is reset to STOPPED, so
                                    // a stale indicator does not linger in the list.
                                    if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                        if (!isSamePlaylist || !isCurrentTrack) {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                            changed = true;
                                        }
                                    }
                                }
                            }
                            // The service's current track then gets its live state: STREAMING or
                            // PLAYING while playing, PAUSED while paused. A stopped service writes
                            // nothing for it.
                            if (isSamePlaylist) {
                                if (isCurrentTrack) {
                                    if (activity.audioService.isPlaying()) {
                                        if (activity.audioService.isStreaming()) {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                        } else {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                        }
                                        changed = true;
                                    } else {
                                        if (activity.audioService.isPaused()) {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                            changed = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With no audio service bound, only the file checks run; playback states are
                    // left untouched since there is nothing to compare them with.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.partial) {
                                    boolean cacheOk = cacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (!cacheOk) {
                                        activity.audioCacheService.setFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cacheOk = cacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (cacheOk) {
                                        activity.audioCacheService.setFlag(uri, true);
                                        changed = true;
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (activity.playlist != null) {
                    AudioCacheService cacheService = activity.audioCacheService;
                }
            }
            return changed;
        }
    }
    /**
     * -1 until set; the share paths pass it to AppLabels.getLabel for the fallback "listening to"
     * text.
     */
    int shareResId;
    /**
     * These two carry the requested sound type and row across the rationale dialog, the system
     * permission prompt and the write-settings screen. Every path that finishes or declines sets
     * both back to -1.
     */
    private int pendingPermissionType;
    private int pendingPermissionTrack;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Replaced by applyThemeColors: the accent tints the play, pause, previous and next buttons,
     * the times and the title, and the secondary color tints the inactive shuffle and repeat
     * icons.
     */
    private int accentColor;
    private int secondaryColor;
    /**
     * serviceBound is true once the audio service is connected; serviceBinding is true from the
     * bind request on. onStart binds only when both are false, so a pending bind is not repeated.
     */
    private boolean serviceBound;
    private boolean serviceBinding;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * Holds bindService's return value, so it is true as soon as the bind request is accepted,
     * before onServiceConnected has run and set audioCacheService.
     */
    private boolean cacheBound;
    private MetadataTask metadataTask;
    /**
     * These four gate the ringtone, notification, alarm and share entries of the row context menu,
     * and onContextItemSelected checks them again when an entry is chosen.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    /**
     * Decides in onCreateOptionsMenu whether the share item stays in the toolbar.
     */
    private boolean shareMenuVisible;
    /**
     * True when the track resources must be expanded by the playlist manager; it decides whether
     * onRestart reloads or re-expands and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Flipped on each blink tick; the next tick shows the time if it is true and hides it
     * otherwise.
     */
    private boolean blinkVisible;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * activity, the main thread.
     */
    private final Handler handler;
    /**
     * Posted through the seek bar; each run reposts itself after 1000 ms only while the service is
     * playing.
     */
    private Runnable progressUpdater;
    /**
     * Null until onCreateOptionsMenu keeps the refresh item, and null again when needRefreshAction
     * is false.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    /**
     * Records a spinner request made before the menu existed; onCreateOptionsMenu starts the
     * spinner when it sees it.
     */
    private boolean startProgressWhenReady;
    private CacheUpdateTask cacheUpdateTask;
    /**
     * Display rotation taken in onCreate; stays -1 if no default display was returned.
     */
    private int rotation;
    /**
     * Track index from the launching intent's AutoPlayTrack extra on a fresh start only; -1 means
     * no track was asked for.
     */
    private int autoPlayTrack;
    /**
     * Preference file for the shuffle and repeat modes; the list scroll position goes to the
     * activity's own getPreferences file instead.
     */
    private static final String PREFS_KEY = "com.ixlerel.dev423122.app794532.AudioActivity";
    private static final String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";
    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
    private static final String LAST_TRACK_INDEX = "currentTrack";
    private static final String LAST_LIST_INDEX = "listIndex";
    private static final String LAST_PLAYER_STATE = "playerState";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    /**
     * These request codes double as the sound-type values, so onRequestPermissionsResult can tell
     * from the request code alone which sound to set.
     */
    private static final int PERMISSION_RINGTONE = 1;
    private static final int PERMISSION_NOTIFICATION = 2;
    private static final int PERMISSION_ALARM = 3;
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;
    private Playlist playlist;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Mirror of the title text, kept even when the view is missing; several checks compare it with
     * the no-track placeholder string.
     */
    private String statusText;
    /**
     * One toast reused for every status message, so a new message replaces the one on screen
     * instead of queueing behind it.
     */
    private Toast statusToast;
    /**
     * Cache data file handed to the cache service when it connects.
     */
    private static final String CACHE_FILE = "Audioplayer_1592590857_f9b346be7c_cache.dat";
    /**
     * File name the playlist manager loads, expands into and saves for this activity.
     */
    private static final String PLAYLIST_FILE = "Audioplayer_1592590857_f9b346be7c_playlist.json";
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    private ServiceConnection playlistConnection;
    private ServiceConnection cacheConnection;
    private BlinkTimer blinkTimer;

    /**
     * Every -1 here means "none": no share label, no pending permission request, no known
     * rotation and no track to auto-play.
     */
    public Audioplayer_1592590857_f9b346be7c() {
        shareResId = -1;
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
        playerType = PlayerType.STREAM;
        accentColor = -536870913;
        secondaryColor = -536870913;
        serviceBound = false;
        serviceBinding = false;
        ringtoneAllowed = false;
        notificationAllowed = false;
        alarmAllowed = false;
        shareAllowed = false;
        shareMenuVisible = false;
        blinkVisible = false;
        handler = new Handler();
        rotation = -1;
        autoPlayTrack = -1;
        // On connect: take the service's playlist object if it holds this same playlist, otherwise
        // give it ours if it has none, then run any pending auto-play. Later steps check
        // audioService for null before use.
        playlistConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
                serviceBound = true;
                // Runs before the playlist reconcile, so the controls show the service's state as
                // it was on connect.
                refreshPlaybackState();
                if (audioService != null && isPlayingThisPlaylist()) {
                    AudioService.PlaybackState state = audioService.getState();
                    if (state == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) blinkTimer.start();
                    }
                }
                if (playlist != null && audioService != null) {
                    Playlist theirPlaylist = audioService.getPlaylist();
                    // A non-empty service playlist that is this playlist becomes our object too,
                    // so the list, the adapter and the service share one instance with one current
                    // index; an empty or missing one is replaced by ours.
                    if (theirPlaylist != null && theirPlaylist.size() != 0) {
                        if (playlist.isSamePlaylist(theirPlaylist)) {
                            playlist = theirPlaylist;
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(theirPlaylist);
                            }
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                    }
                    // Computed after the reconcile above, so it sees whichever playlist the
                    // service now holds.
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Auto-play starts only when the service is stopped, or is paused on a
                    // different playlist, so a paused track of this playlist is never restarted.
                    // Example: launched with AutoPlayTrack 3 and the service stopped, track 3
                    // plays; both markers are cleared so setupAdapter does not play it again.
                    if (autoPlayTrack >= 0) {
                        if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                            playTrack(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                            playTrack(0);
                        }
                        autoPlayPending = false;
                    }
                }
                // The modes may now fall back to the connected service, so both icons are redrawn.
                updateShuffleIcon(getShuffleMode());
                updateRepeatIcon(getRepeatMode());
            }
            @Override
            public final void onServiceDisconnected(ComponentName name) {
                // Only the flag is cleared; audioService keeps its last reference, and later null
                // checks on it still pass.
                serviceBound = false;
            }
        };
        cacheConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                // On connect the cache service gets its current file set and is asked to load this
                // activity's cache file.
                audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
                cacheBound = true;
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.startLoadIfNotNotFound(CACHE_FILE);
            }
            @Override
            public final void onServiceDisconnected(ComponentName name) {
                cacheBound = false;
                // The pending metadata task is dropped once the connection is lost.
                metadataTask = null;
            }
        };
        // Each tick shows or hides the elapsed time and flips blinkVisible; if the view has not
        // been looked up yet, nothing changes and the flag stays as it is.
        blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if (currentTimeView != null) {
                    if (blinkVisible) {
                        currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        currentTimeView.setVisibility(View.INVISIBLE);
                    }
                    blinkVisible = !blinkVisible;
                }
            }
        });
        // Copies the service position into the bar and time text once a second. A position of -1
        // means unknown; the bar is still given -1, which SeekBar clamps to its minimum, and the
        // text shows 0:00. The loop ends on its own when playback stops.
        progressUpdater = new Runnable() {
            @Override
            public final void run() {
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
    }
    /**
     * A toolbarColor of -1 means no explicit color: the accent then comes from the primary color
     * of the toolbar theme, and keeps its previous value if there is no such theme. The secondary
     * color is derived from the theme and the accent, or equals the accent when there is no theme.
     */
    private void applyThemeColors(int toolbarColor) {
        if (toolbarColor == -1) {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                accentColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            accentColor = toolbarColor;
        }
        secondaryColor = accentColor;
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), accentColor);
        }
        ImageView playButton = (ImageView) this.findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) this.findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) this.findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }
        TextView currentTime = (TextView) this.findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(accentColor);
        }
        ImageView prevButton = (ImageView) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) this.findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(accentColor);
        }
    }
    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    private int controlsColor;
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        // -1 means no swatch color, and the control bar background is left as it is.
        if (swatchColor != -1) {
            controlsColor = swatchColor;
            LinearLayout musicControls = (LinearLayout) this.findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(controlsColor);
            }
        }
        applyThemeColors(textColor);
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
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1592590857_f9b346be7c_activity_title);
        // The stub is inflated with the music_controls layout; with the inflated id set to NO_ID,
        // the inflated view keeps the id from its own layout, which applyThemeColors and
        // onToolbarSwatchReady look up.
        ViewStub musicControlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControls = musicControlsStub.inflate();
            if (musicControls == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }
        // The play and pause buttons are cached in fields because setPlaybackButtons toggles them
        // often; the other buttons only need their click listener.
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
        ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // Later code reads recyclerView without null checks, so the layout must contain this view.
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean showingDetails = false;
        // A saved state restores the dialog and spinner state; a pending info fetch counts as
        // showing details, which lowers the load's max age below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            showingDetails = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7HTML);
            pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingItem != null) {
                showingDetails = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean fromNotification = false;
        Intent intent = this.getIntent();
        if (intent != null) {
            // Read only on a fresh start; after recreation it is -1, so a rotation does not replay
            // the requested track.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1) : -1;
            fromNotification = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        }
        // Notification launches skip auto-play, so tapping a playback notification does not
        // restart a track.
        autoPlayPending = savedInstanceState == null && !fromNotification;
        // When the manager is idle, an expandable playlist is loaded with a max age of 86400000 ms
        // (24 hours); the age drops to 0 while the track-info dialog or its fetch was showing. A
        // non-expandable playlist is built at once and bound.
        if (!Audioplayer_1592590857_f9b346be7c_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_f9b346be7c_track_types,
                    R.array.Audioplayer_1592590857_f9b346be7c_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = 86400000L;
                if (showingTrackInfo || showingDetails) {
                    maxAgeMillis = 0L;
                }
                requestPlaylistLoad(maxAgeMillis);
            } else {
                // The direct build uses the same id string as expandPlaylist and the four track
                // resource arrays, with the saved modes; no manager or broadcast is involved.
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.id = "Audioplayer_1592590857_f9b346be7c/playlist_68";
                Playlist.PlaylistExpander expander = pe.addTracks(this, R.array.Audioplayer_1592590857_f9b346be7c_track_files,
                        R.array.Audioplayer_1592590857_f9b346be7c_track_titles,
                        R.array.Audioplayer_1592590857_f9b346be7c_track_descriptions,
                        R.array.Audioplayer_1592590857_f9b346be7c_track_types);
                expander.loadMode = Playlist.LoadMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.creatorId = this.getClass().getName();
                playlist = expander.build();
                setupAdapter();
            }
        } else {
            // The manager is already busy, so no new request is sent: its result reaches
            // PlaylistManagerReceiver once onStart registers it, and the spinner is shown if an
            // expansion is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_f9b346be7c_track_types,
                        R.array.Audioplayer_1592590857_f9b346be7c_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1592590857_f9b346be7c_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
        // -1 makes applyThemeColors take colors from the toolbar theme; onToolbarSwatchReady later
        // reapplies them with the swatch text color.
        applyThemeColors(-1);
    }
    private static String getEventName() {
        return EVENT_NAME;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_f9b346be7c_activity_title);
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // The bind intent carries the START action and a player type of 0; playTrack can also
            // bind later with its play intent.
            Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            this.bindService(intent, playlistConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // Set from bindService's result, so a refused bind leaves it false and the next
            // onStart tries again.
            cacheBound = this.bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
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
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9b346be7c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9b346be7c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9b346be7c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9b346be7c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9b346be7c.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        refreshPlaybackState();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_f9b346be7c_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L); // max age is 24 hours (in millisecs)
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
        // Saves the scroll position on every pause so setupAdapter can restore it later.
        saveListPosition();
        configRetained = false;
    }
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audioplayer_1592590857_f9b346be7c_PlaylistManager.isSavingOrExpanding(this)) {
                requestPlaylistSave();
            }
        }
        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }
        // serviceBinding is cleared along with serviceBound so the next onStart binds again.
        if (serviceBound) {
            this.unbindService(playlistConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            this.unbindService(cacheConnection);
            cacheBound = false;
            // With audioCacheService null, the context-menu download and delete paths send intents
            // to the cache service instead of calling it directly.
            audioCacheService = null;
        }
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
        // Clearing the cached views makes the next refresh look them up again; a null
        // trackTitleView also makes refreshPlaybackState take the title from the service.
        seekBar = null;
        trackTitleView = null;
        // Hide the spinner if it is still spinning.
        hideRefreshAction();
    }
    @Override
    public void onDestroy() {
        // An info fetch still running is cancelled so its result listener does not reach this
        // destroyed activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }
    @Override
    protected void onUserLeaveHint() {
    }
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(LAST_BAD_7HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    /**
     * Hands the manager an empty playlist shell carrying the id, current modes and creator, then
     * asks it to expand the four track resource arrays into PLAYLIST_FILE and save afterwards. The
     * result arrives as PLAYLIST_EXPANDED or ERROR, which ends the spinner started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9b346be7c.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Audioplayer_1592590857_f9b346be7c_PlaylistManager.class);
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.id = "Audioplayer_1592590857_f9b346be7c/playlist_68";
        pe.loadMode = Playlist.LoadMode.AUTOMATIC;
        pe.shuffleMode = getShuffleMode();
        pe.repeatMode = getRepeatMode();
        pe.creatorId = this.getClass().getName();
        Audioplayer_1592590857_f9b346be7c_PlaylistManager.setCurrentPlaylist(pe.build());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_f9b346be7c_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_f9b346be7c_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_f9b346be7c_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_f9b346be7c_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        showRefreshAction();
    }
    /**
     * Creates the adapter once and afterwards only swaps its playlist, then restores the scroll
     * position and runs pending auto-play under the same idle-service rule as onServiceConnected.
     */
    private void setupAdapter() {
        if (recyclerView == null) return;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            recyclerView.setAdapter(adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_f9b346be7c));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        // Restored on every call, so each newly loaded playlist reopens at the saved scroll
        // position.
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // If the service is not connected yet, nothing here clears the markers, and
            // onServiceConnected runs the auto-play instead.
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            } else {
                // Nothing was pending, so autoPlayPending is left as it is.
                return;
            }
            autoPlayPending = false;
        }
    }
    @Override
    public final void onItemClick(int trackIndex) {
        // Negative indexes from the adapter are ignored.
        if (trackIndex < 0) return;
        playTrack(trackIndex);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f9b346be7c");
    }
    /**
     * A URL compared in isNewHtml: a live track whose URI equals it gets an empty info result
     * instead of a stream query. It is saved and restored under LAST_BAD_7HTML.
     */
    volatile String lastBadHtml;
    private void playTrack(int trackIndex) {
        // The playlist's current index is set before the service gets the playlist, so the service
        // and the list agree on which row is playing.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem track = null;
        // The track comes from the adapter, so this needs recyclerView and a bound adapter; with
        // no adapter or no item at that index, nothing is started.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            track = adapter.getItem(trackIndex);
        }
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                audioService.setKeepPosition(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", trackIndex);
                this.startService(intent);
                // Dropping the cached title view makes refreshPlaybackState take the new
                // now-playing text from the service.
                trackTitleView = null;
                // If the service is not bound yet, the play intent itself is used for the bind,
                // and onServiceConnected refreshes the controls once it connects.
                if (!serviceBound) {
                    serviceBinding = true;
                    this.bindService(intent, playlistConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackState();
                }
            }
        }
    }
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    }
    private Playlist.RepeatMode getRepeatMode() {
        // The saved mode wins. Because the stored default is OFF, readSavedRepeatMode returns null
        // only when the preferences object is null, so the fallback chain is otherwise never
        // reached.
        Playlist.RepeatMode repeat = readSavedRepeatMode();
        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.repeatMode;
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = Playlist.RepeatMode.OFF;
            }
        }
        return repeat;
    }
    private Playlist.RepeatMode readSavedRepeatMode() {
        SharedPreferences prefs = getAudioPreferences();
        // valueOf throws if the stored string is not a RepeatMode constant name.
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name())) : null;
    }
    /**
     * Applies the mode to the service and the playlist, redraws the icon and stores it with
     * commit, which writes synchronously, before any toast is shown.
     */
    private void setRepeatMode(Playlist.RepeatMode repeat, String message) {
        if (audioService != null) audioService.setRepeatMode(repeat);
        if (playlist != null) playlist.repeatMode = repeat;
        updateRepeatIcon(repeat);
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeat.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }
    private Playlist.ShuffleMode getShuffleMode() {
        // Same order as getRepeatMode: stored value first, whose default SEQUENTIAL makes the
        // fallbacks reachable only without a preferences object.
        Playlist.ShuffleMode mode = readSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }
    private Playlist.ShuffleMode readSavedShuffleMode() {
        SharedPreferences prefs = getAudioPreferences();
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }
    /**
     * Switching to SHUFFLE reshuffles our playlist; switching to SEQUENTIAL only sets the mode
     * field, and nothing in this method restores the original order.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist theirPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (theirPlaylist != null) {
            theirPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's playlist is shuffled only when its order differs from ours, or
                // when we have no playlist at all.
                boolean different = playlist != null ? !theirPlaylist.hasSameOrder(playlist) : true;
                if (different) {
                    theirPlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }
    private void restoreListPosition() {
        // Uses the activity's own preferences; without a saved value the list scrolls to row 0.
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int lastList = prefs.getInt(LAST_LIST_INDEX, 0);
            if (layoutManager != null) layoutManager.scrollToPosition(lastList);
        }
    }
    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is stored; NO_POSITION, as with an empty list, is stored
            // as 0.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) listIndex = 0;
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(LAST_LIST_INDEX, listIndex);
                    // The player state and current index are stored next to the scroll position
                    // under their own keys.
                    if (playlist != null) editor.putString(LAST_PLAYER_STATE, playlist.playerState.name());
                    if (playlist != null) editor.putInt(LAST_TRACK_INDEX, playlist.getCurrentIndex());
                    editor.commit();
                }
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is kept only when shareMenuVisible is set; otherwise it is removed from
        // the inflated menu.
        if (shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only for expandable playlists. A spinner asked for before the
        // menu existed is started now, through showRefreshAction.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) showRefreshAction();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches the current mode; any shuffle mode other than
        // SEQUENTIAL checks the "on" entry.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
            if (shuffleSubMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int shuffleOptionId;
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleOptionId = R.id.shuffle_mode_off;
                } else {
                    shuffleOptionId = R.id.shuffle_mode_on;
                }
                MenuItem subMenuItem = shuffleSubMenu.findItem(shuffleOptionId);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int repeatOptionId;
                // An unrecognised repeat mode checks the "off" entry, matching how
                // updateRepeatIcon draws it.
                switch (repeatMode) {
                    case OFF:
                        repeatOptionId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatOptionId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatOptionId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatOptionId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem subMenuItem = repeatSubMenu.findItem(repeatOptionId);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            // The shuffle entries leave handled false, so super.onOptionsItemSelected is also
            // called for them.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat entries act only once a playlist exists; without one the item falls
                // through to super.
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
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so the list can return to it once the
                // expanded playlist is bound.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_f9b346be7c");
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
                String messageText = "";
                // With a track in the service, the text uses its now-playing title, skipping the
                // no-track placeholder, and appends the stream URI for streams; otherwise the
                // playlist's current item is formatted by buildShareText.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        messageText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.isStream()) {
                            if (messageText.length() > 0) messageText += " ";
                            messageText += currentItem.uri;
                        }
                    }
                } else if (playlist != null) {
                    int trackIndex = playlist.getCurrentIndex();
                    // -1 means the playlist has no current track, and the fallback text below is
                    // used.
                    if (trackIndex != -1) {
                        messageText = buildShareText(playlist.getCurrentItem());
                    }
                }
                // Falls back to a generic "listening to" message naming the label for
                // shareResId.
                if (messageText.length() == 0) {
                    messageText = getString(R.string.listening_to, AppLabels.getLabel(this, shareResId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
                startActivity(shareIntent);
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }
    /**
     * True only when a service is connected, a playlist exists and the service holds this same
     * playlist.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    // Hands the loaded playlist to the audio service, keeping the track it is currently on.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // If the service already holds our current playlist object, no index remapping is
                // needed. A service on another playlist is left untouched, because this method
                // returns before setPlaylist.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Finds where the service's track sits in the new playlist. If the service's
                    // index no longer names its current item, the item is searched for, first as
                    // an item and then by URI. Example: the service plays item X at index 2, and X
                    // sits at index 5 in the new list, so the new current index is set to 5.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null) {
                            trackIndex = newPlaylist.indexOf(track);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(track.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index not found, -1, is not valid, so the new playlist keeps its own
                    // current index.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist records the service's state, and the service then takes it and
                // starts the new track from position 0.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int itemIndex) {
        // The row index is the menu item id and the group id selects the action, so
        // onContextItemSelected needs no extra state to know which row and action were chosen.
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem item = playlist.getItem(itemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, itemIndex, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed) {
                // The ringtone entry also requires telephony, since a phone-less device cannot
                // ring.
                if (isPhoneAvailable()) {
                    menu.add(1, itemIndex, Menu.NONE, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationAllowed) {
                menu.add(2, itemIndex, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, itemIndex, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, itemIndex, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemIndex = item.getItemId();
        if (itemIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        // Sound entries first need the write-settings permission and then storage
                        // permission; the row and sound type are carried through both steps in the
                        // pending fields.
                        if (canWriteSettings()) {
                            requestStoragePermission(PERMISSION_RINGTONE, itemIndex);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_RINGTONE, itemIndex);
                        }
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(PERMISSION_NOTIFICATION, itemIndex);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_NOTIFICATION, itemIndex);
                        }
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(PERMISSION_ALARM, itemIndex);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_ALARM, itemIndex);
                        }
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(itemIndex);
                            if (selectedItem != null) {
                                String messageText = buildShareText(selectedItem);
                                if (messageText.length() == 0) {
                                    messageText = getString(R.string.listening_to, AppLabels.getLabel(this, shareResId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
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
                        AudioItem selectedItem = playlist.getItem(itemIndex);
                        if (selectedItem != null) {
                            pendingItem = selectedItem;
                            // onPrepareDialog reads pendingItem when this progress dialog is shown
                            // and starts the fetch there.
                            showDialog(DIALOG_METADATA);
                        }
                    }
                    break;
                default:
                    switch (item.getGroupId()) {
                        case 11:
                            if (playlist != null) {
                                AudioItem selectedItem = playlist.getItem(itemIndex);
                                if (selectedItem != null) {
                                    if (selectedItem.isDownloadable()) {
                                        if (!selectedItem.type.isLive()) {
                                            // Generate a unique request code
                                            int requestCode = RequestCodes.next();
                                            // Launch the service to download the file
                                            {
                                                Playlist currentPlaylist = playlist;
                                                String uri = selectedItem.uri;
                                                String title = selectedItem.title;
                                                // Describes playback of this row after the download:
                                                // the PLAY action with its index, player type 0, the
                                                // playlist id, the manager's action prefix, the
                                                // title when present, and a pending intent that
                                                // loads PLAYLIST_FILE.
                                                Intent autoplayIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                                                autoplayIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", itemIndex);
                                                autoplayIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                                                if (currentPlaylist != null) {
                                                    autoplayIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", currentPlaylist.id);
                                                }
                                                autoplayIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_f9b346be7c_PlaylistManager.getActionPrefix());
                                                if (title != null && !title.isEmpty()) {
                                                    autoplayIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                                                }
                                                Intent loadPlaylistIntent = Audioplayer_1592590857_f9b346be7c_PlaylistManager.createLoadIntent(this, PLAYLIST_FILE);
                                                autoplayIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0));
                                                PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, autoplayIntent, 0);
                                                if (pendingIntent != null) {
                                                    // A bound cache service is called directly;
                                                    // otherwise the same request is sent to it as a
                                                    // DOWNLOAD intent with the autoplay intent attached.
                                                    if (audioCacheService != null) {
                                                        audioCacheService.enqueueDownload(uri, false, true, pendingIntent);
                                                    } else {
                                                        Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", uri);
                                                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingIntent);
                                                        this.startService(intent);
                                                    }
                                                    getEventName();
                                                    getActivityTitleForAnalytics();
                                                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f9b346be7c");
                                                } else {
                                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case 12:
                            if (playlist != null) {
                                AudioItem selectedItem = playlist.getItem(itemIndex);
                                if (selectedItem != null) {
                                    if (selectedItem.isDownloadable()) {
                                        if (!selectedItem.type.isLive()) {
                                            if (audioCacheService != null) {
                                                // Downloads without autoplay, and only non-live
                                                // downloadable tracks.
                                                audioCacheService.download(selectedItem.uri);
                                            } else {
                                                Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                                this.startService(intent);
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case 13:
                            if (playlist != null) {
                                if (audioCacheService != null) {
                                    AudioItem selectedItem = playlist.getItem(itemIndex);
                                    if (selectedItem != null) {
                                        audioCacheService.cancelDownload(selectedItem.uri);
                                    }
                                }
                            }
                            break;
                        case 14:
                            playTrack(itemIndex);
                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f9b346be7c");
                            break;
                        case 15:
                            playTrack(itemIndex);
                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f9b346be7c");
                            break;
                        case 16:
                            {
                                boolean handled = false;
                                if (audioService != null && playlist != null) {
                                    // Pause, stop and restart act on the service only when this
                                    // row is its current track in this playlist; otherwise pause
                                    // and stop do nothing.
                                    handled = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                                    if (handled) {
                                        audioService.startPosition = 0;
                                        audioService.setKeepPosition(false);
                                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                        this.startService(intent);
                                    }
                                }
                                break;
                            }
                        case 17:
                            {
                                boolean handled = false;
                                if (audioService != null && playlist != null) {
                                    handled = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                                    if (handled) {
                                        audioService.startPosition = 0;
                                        audioService.setKeepPosition(false);
                                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                        this.startService(intent);
                                    }
                                }
                                break;
                            }
                        case 18:
                            {
                                boolean handled = false;
                                if (audioService != null && playlist != null) {
                                    handled = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                                    if (handled) {
                                        audioService.startPosition = 0;
                                        audioService.setKeepPosition(false);
                                        // The current track is sought to 0 and its stored cache
                                        // progress reset; any other track only has its stored
                                        // progress reset, which needs the cache service. The list
                                        // is redrawn only if one of these happened.
                                        audioService.seekTo(0);
                                        if (audioCacheService != null) {
                                            audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
                                        }
                                    } else {
                                        if (audioCacheService != null) {
                                            audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
                                            handled = true;
                                        }
                                    }
                                    if (handled) {
                                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                        if (adapter != null) adapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            }
                        case 19:
                            if (playlist != null) {
                                AudioItem selectedItem = playlist.getItem(itemIndex);
                                if (selectedItem != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.deleteCached(selectedItem.uri);
                                    } else {
                                        Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                                        this.startService(intent);
                                    }
                                }
                            }
                            break;
                        default:
                            // Unknown groups go to super, while every handled group returns true
                            // below.
                            return super.onContextItemSelected(item);
                    }
                    break;
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }
    private void requestStoragePermission(int permissionType, int itemIndex) {
        // The request is recorded before anything else because the rationale dialog and the system
        // prompt answer later, in other callbacks.
        pendingPermissionType = permissionType;
        pendingPermissionTrack = itemIndex;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the storage permission, a rationale dialog is shown when the system says one is
        // due, otherwise the permission is requested at once, using the sound type as the request
        // code.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_f9b346be7c.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionType = -1;
                                        pendingPermissionTrack = -1;
                                        break;
                                    default:
                                        pendingPermissionType = -1;
                                        pendingPermissionTrack = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionType);
            }
        } else {
            // With the permission already granted, the sound is set at once and the pending
            // request is cleared.
            switch (permissionType) {
                case PERMISSION_RINGTONE:
                    setAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_NOTIFICATION:
                    setAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_ALARM:
                    setAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionTrack = -1;
        }
    }
    /**
     * The same click listener serves both buttons and tells them apart by the button id;
     * dismissing the dialog goes to the cancel listener.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(android.R.string.ok, listener);
        alertBuilder.setNegativeButton(android.R.string.cancel, listener);
        alertBuilder.setOnCancelListener(cancelListener);
        android.support.v7.app.AlertDialog alert = alertBuilder.create();
        alert.show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The row comes from pendingPermissionTrack, since the request code carries only the sound
        // type. An empty result array, as when the prompt is interrupted, is treated as a denial.
        switch (requestCode) {
            case PERMISSION_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case PERMISSION_NOTIFICATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case PERMISSION_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // Cleared after every result, granted or not.
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }
    private void requestWriteSettingsPermission(int permissionType, int itemIndex) {
        pendingPermissionType = permissionType;
        pendingPermissionTrack = itemIndex;
        showPermissionRationale(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Opens the system screen that lets the user allow this app to
                                // modify system settings; the answer is handled by
                                // onActivityResult under REQUEST_CODE_WRITE_SETTINGS.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI must name this app's package, or the screen
                                // shows the wrong app.
                                intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                                Audioplayer_1592590857_f9b346be7c.this.startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                }
        );
    }
    private boolean canWriteSettings() {
        // Before Android M, write-settings access needed no runtime grant, so it counts as
        // allowed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(this) : true;
    }
    private void showTrackInfo(final AudioItem item, final LoadResult result) {
        // The fetch is finished, so the pending markers are cleared before the UI work is posted.
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            // The dialog work is posted to the handler so it runs on the main thread whatever
            // thread delivers the result.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_METADATA);
                    final String lineSeparator = System.getProperty("line.separator");
                    // A usable result puts the song title two line breaks below the track title
                    // and fills the stream section with status, listeners, peak, maximum and
                    // bitrate lines; otherwise only the track title is shown and the stream
                    // section stays empty.
                    if (result != null && result != LoadResult.empty()) {
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        trackInfoShoutcast = getString(result.status != 0 ? R.string.metadata_status_online :
                                R.string.metadata_status_offline) + lineSeparator +
                                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSeparator +
                                getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSeparator +
                                getString(R.string.metadata_max_listeners, result.maxListeners) + lineSeparator +
                                getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are blanked, so onPrepareDialog hides those sections
                    // for every track shown through this path.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }
    private boolean isNewHtml(String urlString) {
        return urlString != null && !urlString.equals(lastBadHtml);
    }
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_METADATA = 3;
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.audio_context_menu_track_info);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;
            case DIALOG_METADATA:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog aborts the fetch and removes the dialog, so the
                // next showDialog builds a new one.
                DialogInterface.OnCancelListener metadataCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_METADATA);
                        }
                    }
                };
                progressDialog.setOnCancelListener(metadataCancelListener);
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
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (titleText != null) {
                            // A missing or empty title shows the no-title string; each section
                            // below is hidden with its heading and divider when its text is empty.
                            String titleString = trackInfoTitle;
                            if (titleString != null && titleString.length() > 0) {
                                titleText.setText(titleString);
                            } else {
                                titleText.setText(getString(R.string.track_has_no_title));
                            }
                        }
                        View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                        View artistLine = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (artistHeader != null) artistHeader.setVisibility(View.VISIBLE);
                            if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                            if (artistText != null) {
                                artistText.setText(trackInfoArtist);
                                artistText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (artistHeader != null) artistHeader.setVisibility(View.GONE);
                            if (artistLine != null) artistLine.setVisibility(View.GONE);
                            if (artistText != null) artistText.setVisibility(View.GONE);
                        }
                        View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                        View albumLine = trackInfoView.findViewById(R.id.album_line);
                        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (albumHeader != null) albumHeader.setVisibility(View.VISIBLE);
                            if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                            if (albumText != null) {
                                albumText.setText(trackInfoAlbum);
                                albumText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (albumHeader != null) albumHeader.setVisibility(View.GONE);
                            if (albumLine != null) albumLine.setVisibility(View.GONE);
                            if (albumText != null) albumText.setVisibility(View.GONE);
                        }
                        View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                        View yearLine = trackInfoView.findViewById(R.id.year_line);
                        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (yearHeader != null) yearHeader.setVisibility(View.VISIBLE);
                            if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                            if (yearText != null) {
                                yearText.setText(trackInfoYear);
                                yearText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (yearHeader != null) yearHeader.setVisibility(View.GONE);
                            if (yearLine != null) yearLine.setVisibility(View.GONE);
                            if (yearText != null) yearText.setVisibility(View.GONE);
                        }
                        View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (shoutcastHeader != null) shoutcastHeader.setVisibility(View.VISIBLE);
                            if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                            if (shoutcastText != null) {
                                shoutcastText.setText(trackInfoShoutcast);
                                shoutcastText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (shoutcastHeader != null) shoutcastHeader.setVisibility(View.GONE);
                            if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                            if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                        }
                        View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (descriptionHeader != null) descriptionHeader.setVisibility(View.VISIBLE);
                            if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                            if (descriptionText != null) {
                                descriptionText.setText(trackInfoDescription);
                                descriptionText.setVisibility(View.VISIBLE);
                                // The scroll is posted so it runs after layout. It sits inside the
                                // description branch, so a dialog without a description does not
                                // restore its scroll.
                                final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (descriptionHeader != null) descriptionHeader.setVisibility(View.GONE);
                            if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                            if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_METADATA:
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Live tracks are queried with StreamInfoTask2 unless their URI equals
                    // lastBadHtml, which shows an empty result instead; assets use AssetInfoTask
                    // and other tracks StreamInfoTask.
                    if (item.type.isLive()) {
                        if (isNewHtml(item.uri)) {
                            pendingItem = item;
                            StreamInfoTask2.ResultListener loadResultListener = new StreamInfoTask2.ResultListener() {
                                @Override
                                public void onResult(LoadResult loadResult) {
                                    showTrackInfo(item, loadResult);
                                }
                            };
                            StreamInfoTask2 streamInfoTask2 = new StreamInfoTask2(loadResultListener);
                            pendingTask = streamInfoTask2;
                            streamInfoTask2.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, LoadResult.empty());
                        }
                    } else {
                        pendingItem = item;
                        StreamInfoTask2.ResultListener loadResultListener = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult loadResult) {
                                showTrackInfo(item, loadResult);
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(loadResultListener);
                            pendingTask = assetInfoTask;
                            try {
                                String assetPath = item.uri;
                                // Asset paths are relative to the playlist folder when it is set;
                                // for example folder "music" and URI "a.mp3" open "music/a.mp3".
                                String playlistFolder = playlist != null ? playlist.folder : null;
                                if (playlistFolder != null && !"".equals(playlistFolder)) {
                                    assetPath = playlistFolder + "/" + assetPath;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(assetPath);
                                assetInfoTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            Toast.makeText(
                                                    Audioplayer_1592590857_f9b346be7c.this,
                                                    getString(R.string.error_getting_info_for_track,
                                                            item.title), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        } else {
                            StreamInfoTask streamInfoTask = new StreamInfoTask(loadResultListener);
                            pendingTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // No pending item means there is nothing to fetch info for, so only an error
                    // toast is shown.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                Toast.makeText(
                                        Audioplayer_1592590857_f9b346be7c.this,
                                        getString(R.string.error_generic, "No items in playlist!"), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS:
                // Back from the settings screen: if writing is now allowed and a request is
                // pending, the flow continues to the storage permission step; otherwise the
                // pending request is dropped.
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1) {
                        if (pendingPermissionTrack != -1) {
                            requestStoragePermission(pendingPermissionType, pendingPermissionTrack);
                        }
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingPermissionTrack = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private boolean isPhoneAvailable() {
        TelephonyManager manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone being present; only a reported
        // PHONE_TYPE_NONE hides phone features.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    /**
     * Checks in order: external storage mounted, a playlist, a valid row, not a live stream, and
     * telephony when a ringtone is asked for. Only then is SetRingtoneService started with the
     * item, the playlist folder and the sound type; its result comes back as a broadcast to
     * SetRingtoneReceiver.
     */
    private void setAsSound(int itemIndex, int ringtoneType) {
        boolean externalWritable = isExternalStorageWritable();
        if (externalWritable) {
            Playlist currentPlaylist = playlist;
            if (currentPlaylist != null) {
                AudioItem selectedItem = null;
                if (currentPlaylist.isValidIndex(itemIndex)) {
                    selectedItem = currentPlaylist.getItem(itemIndex);
                }
                if (selectedItem != null) {
                    if (selectedItem.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            this.startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                // Every caller in this class passes one of the three RingtoneManager types, so
                // this branch is reached only by new callers.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }
    private static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    /**
     * Builds "title (artist, album, year)" with only the parts present, then appends the URI for
     * streams. Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)".
     * Without a title the URI alone is used; the result is always wrapped in the listening_to
     * string.
     */
    private String buildShareText(AudioItem selectedItem) {
        String shareText = "";
        if (selectedItem != null) {
            String trackTitle = selectedItem.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                String artist = selectedItem.artist;
                String album = selectedItem.album;
                String year = selectedItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    trackTitle = trackTitle + " " + "(";
                    if (hasArtist) {
                        trackTitle = trackTitle + artist;
                        if (hasAlbum) {
                            trackTitle = trackTitle + ", " + album;
                        }
                        if (hasYear) {
                            trackTitle = trackTitle + ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            trackTitle = trackTitle + album;
                            if (hasYear) {
                                trackTitle = trackTitle + ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                trackTitle = trackTitle + year;
                            }
                        }
                    }
                    trackTitle = trackTitle + ")";
                }
                if (selectedItem.isStream()) {
                    if (trackTitle.length() > 0) {
                        trackTitle = trackTitle + " ";
                    }
                    trackTitle = trackTitle + selectedItem.uri;
                }
                shareText = trackTitle;
            } else {
                String streamUrl = selectedItem.uri;
                if (streamUrl != null && streamUrl.length() > 0) {
                    shareText = selectedItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, shareText);
    }
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f9b346be7c");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    this.startService(intent);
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
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    this.startService(intent);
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
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF to
                // ONE_TRACK to ALL_TRACKS and back to OFF, each with a toast naming the new mode.
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = getRepeatMode();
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
    }
    private void showRefreshAction() {
        // If the menu item exists, the spinner shows now; otherwise the request is remembered for
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }
    private void hideRefreshAction() {
        // The deferred flag is cleared even when there is no menu item, so a later menu creation
        // does not start a spinner that was meant to stop.
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }
    private void refreshPlaybackState() {
        // The seek bar is looked up again on every call because onStop clears the field.
        seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (seekBar != null) {
            // While the service plays this playlist, the bar is enabled with the track duration as
            // its maximum, and the title is taken from the service only when the title view is not
            // cached or still shows the placeholder.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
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
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // The progress loop starts only while playing; progressUpdater stops reposting
                    // once playback stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, so the updater's own setProgress calls do not
                        // seek; the time text follows the drag even when the service is on another
                        // playlist.
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                };
                seekBar.setOnSeekBarChangeListener(seekBarListener);
                setPlaybackButtons(audioService.isPlaying());
            } else {
                // Otherwise every control is reset to the idle look with the no-track title, and
                // the list is redrawn so no row still shows a play state.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlaybackButtons(false);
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
    private void setTotalTime(String totalTime) {
        // The view is looked up once and then cached; a missing view makes the call do nothing.
        if (totalTimeView == null) {
            totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }
    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }
    private void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so later placeholder checks see the
        // latest title.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    private void stopBlinking() {
        if (blinkTimer != null) {
            // Only runs once the time view is known; it is forced visible so a blink stopped
            // mid-cycle does not leave the time hidden.
            if (currentTimeView != null) {
                blinkTimer.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }
    private void requestPlaylistLoad(long maxAgeMillis) {
        // The result comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an
        // expansion.
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9b346be7c.PlaylistManager.action.LOAD", null, this,
                Audioplayer_1592590857_f9b346be7c_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }
    private void requestPlaylistSave() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9b346be7c.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1592590857_f9b346be7c_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        // The intent carries only the file name, so the playlist to save is handed to the
        // manager's static slot before the service starts.
        Audioplayer_1592590857_f9b346be7c_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(intent);
    }
    private void setPlaybackButtons(boolean playing) {
        // The pause button shows only while playing this playlist, and the play button in every
        // other case, so exactly one of the two is visible.
        boolean playingThisPlaylist = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIndicator = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    // SHUFFLE only changes the tint to the accent and keeps the current drawable;
                    // the other modes reset to the plain shuffle icon with the secondary tint.
                    shuffleIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    // default functions as SEQUENTIAL
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    // ONE_TRACK uses the repeat-one drawable, and ALL_TRACKS uses the plain repeat
                    // drawable with the accent tint, which sets it apart from OFF.
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    // default functions as OFF
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }
}
