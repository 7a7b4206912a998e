package com.ixlerel.dev423122.app794532;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the current playlist through a MediaPlayer: an asset of the app (under the playlist's
 * folder), a local file (a track in the audio cache) or a stream URL. It is started with the
 * actions below and bound by the pages (through {@link ServiceBinder}); it keeps playing with the
 * page closed, in the foreground with a notification while playing, and tells the pages about its
 * state through local broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /** Playback states, sent by name in the state broadcast. */
    public enum PlaybackState {
        Stopped, Preparing, Playing, Paused
    }

    private static final String PREFIX = "com.ixlerel.dev423122.app794532.";

    public static final String ACTION_START = PREFIX + "audio.action.START";
    public static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    public static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    public static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    public static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    public static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";

    public static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    public static final String EXTRA_STATE = PREFIX + "extra.STATE";
    public static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    public static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    public static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    public static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    public static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    public static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    public static final String EXTRA_TITLE = PREFIX + "extra.TITLE";

    /** Extra of the notification's content intent, read by the page it opens. */
    public static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

    /** The audio cache's index that all pages share (they set it as the cache's index file). */
    static final String CACHE_INDEX_FILE = "audio_cache.dat";

    static final int NOTIFICATION_ID = 4401;
    static final String CHANNEL_ID = "playback";

    /**
     * Playlists the playlist managers have loaded, by id. A play request for a playlist the service
     * does not hold (a download's play intent, after the service was gone) takes it from here.
     */
    private static final Map<String, Playlist> loadedPlaylists = new HashMap<String, Playlist>();

    /** The running service, for the managers' hooks. Main thread only. */
    private static AudioService instance;

    /**
     * Bound to the main looper, so work posted from a playlist manager's worker thread runs on the
     * thread where instance and the playback fields are read and written.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Position (ms) at which the next track started by a play action begins. It applies to one
     * start and is then back to 0.
     */
    public int startPosition;

    /**
     * When true (the default), a play action for the track the service already holds goes on from
     * where that track is (resumes it when paused); when false it starts it again at
     * {@link #startPosition}. It applies to one play action and is then back to true.
     */
    private boolean keepPosition = true;

    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    private Playlist playlist;
    private AudioItem currentItem;
    private boolean streaming;
    /** Where the track being prepared begins (ms). */
    private int preparedStart;
    private String nowPlayingText = "";
    private int playerType;
    private Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

    /** A play request that waits for its playlist to be loaded. */
    private String pendingPlaylistId;
    private int pendingTrackIndex = -1;

    private LocalBroadcastManager broadcastManager;
    private NotificationManager notificationManager;
    private boolean foreground;

    /** Called by a playlist manager, on its worker thread, when a playlist has been loaded. */
    static void onPlaylistLoaded(final Playlist playlist) {
        if ((playlist == null) || (playlist.id == null)) {
            return;
        }
        // The map is filled on worker threads and read on the main thread, so every access holds
        // its lock.
        synchronized (loadedPlaylists) {
            loadedPlaylists.put(playlist.id, playlist);
        }
        // The pending request is matched on the main thread; with no service running, the playlist
        // only waits in the map for a later play action.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (instance != null) {
                    instance.playPendingRequest(playlist);
                }
            }
        });
    }

    /**
     * Called by a playlist manager, on its worker thread, when a playlist has been expanded. It gets
     * the expanded playlist: a loaded copy of the playlist is out of date now.
     */
    static void onPlaylistExpanded(Playlist playlist) {
        if ((playlist == null) || (playlist.id == null)) {
            return;
        }
        synchronized (loadedPlaylists) {
            loadedPlaylists.remove(playlist.id);
        }
    }

    private static Playlist findLoadedPlaylist(String id) {
        synchronized (loadedPlaylists) {
            return loadedPlaylists.get(id);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent arrives, so onPlaylistLoaded can reach a service that is still
        // waiting for its playlist.
        instance = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent runs no action and keeps the player type; with nothing playing, the
        // service then stops.
        String action = (intent != null) ? intent.getAction() : null;
        if (intent != null) {
            // The player type is kept from the last start intent that carried it, and it goes out
            // with every state broadcast.
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        }

        if (ACTION_PLAY.equals(action)) {
            handlePlay(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            next();
        } else if (ACTION_PREVIOUS.equals(action)) {
            previous();
        }

        if (state == PlaybackState.Stopped && pendingPlaylistId == null) {
            // nothing to play: the service lives on only while a page is bound to it
            stopSelf(startId);
        }
        // The system does not restart the service after its process is killed, so playback does
        // not come back by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        leaveForeground();
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        // Clears the reference only if no newer service has taken it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    // ---- actions ----

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    private void handlePlay(Intent intent) {
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);

        // The lookup runs only for a playlist id other than the one held; a request for the held
        // playlist goes straight to play.
        if ((playlistId != null) && ((playlist == null) || (!playlistId.equals(playlist.id)))) {
            Playlist loaded = findLoadedPlaylist(playlistId);
            if (loaded != null) {
                setPlaylist(loaded);
            } else {
                // With no loaded copy and no load intent, the request falls through and plays the
                // index in the playlist already held.
                PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
                if (loadIntent != null) {
                    // play once the playlist manager has loaded the playlist (onPlaylistLoaded)
                    pendingPlaylistId = playlistId;
                    pendingTrackIndex = index;
                    String title = intent.getStringExtra(EXTRA_TITLE);
                    if (title != null) {
                        setNowPlayingText(title);
                    }
                    try {
                        loadIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        // A cancelled load intent drops the request; back in onStartCommand, with
                        // nothing playing, the service stops.
                        pendingPlaylistId = null;
                        pendingTrackIndex = -1;
                    }
                    // The pending id keeps onStartCommand from stopping the service while the load
                    // runs.
                    return;
                }
            }
        }

        play(index);
    }

    private void playPendingRequest(Playlist loaded) {
        // Loads of other playlists, and loads after stop dropped the request, are ignored.
        if ((pendingPlaylistId != null) && pendingPlaylistId.equals(loaded.id)) {
            int index = pendingTrackIndex;
            pendingPlaylistId = null;
            pendingTrackIndex = -1;
            setPlaylist(loaded);
            play(index);
            // onStartCommand's stop check passed while the request was pending, so the service
            // stops here if play started nothing, as with an empty playlist.
            if (state == PlaybackState.Stopped) {
                stopSelf();
            }
        }
    }

    /** Plays the track at {@code index} of the playlist (its current track for -1). */
    private void play(int index) {
        // Both one-shot values are read and reset before any early return, so they never carry
        // over to a later play action.
        boolean keep = keepPosition;
        int start = startPosition;
        keepPosition = true;
        startPosition = 0;

        if ((playlist == null) || (playlist.size() == 0)) {
            return;
        }
        // Any negative index means the playlist's current track.
        if (index < 0) {
            index = playlist.getCurrentIndex();
        }
        // An index out of range falls back to the first track; for example, index 7 in a 5-track
        // list plays track 0.
        if (!playlist.isValidIndex(index)) {
            index = 0;
        }
        AudioItem item = playlist.getItem(index);
        playlist.setCurrentIndex(index);

        if (keep && (state != PlaybackState.Stopped) && AudioItem.areSame(item, currentItem)) {
            if (state == PlaybackState.Paused) {
                player.start();
                setState(PlaybackState.Playing);
            }
            return;
        }
        startTrack(item, start);
    }

    private void pause() {
        // A track that is still preparing cannot be paused, so the request is ignored.
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        pendingPlaylistId = null;
        pendingTrackIndex = -1;
        // State and text are broadcast only on a real change, but the service is asked to stop
        // either way; a bound page keeps it alive.
        if (state != PlaybackState.Stopped) {
            releasePlayer();
            setState(PlaybackState.Stopped);
            setNowPlayingText("");
        }
        stopSelf();
    }

    /** Moves to the next track, as the user asks it; at the end it obeys the repeat mode. */
    private void next() {
        if ((playlist == null) || (playlist.size() == 0)) {
            return;
        }
        advance(Playlist.AdvanceReason.MANUAL);
    }

    private void previous() {
        if ((playlist == null) || (playlist.size() == 0)) {
            return;
        }
        int index = playlist.previous();
        if (index == -1) {
            // at the start of a list that does not repeat: the current track starts again
            index = playlist.getCurrentIndex();
        }
        startTrack(playlist.getItem(index), 0);
    }

    private void advance(Playlist.AdvanceReason reason) {
        // -1 means the end of a list that does not repeat, and playback stops.
        int index = playlist.next(reason);
        if (index == -1) {
            stop();
            return;
        }
        startTrack(playlist.getItem(index), 0);
    }

    // ---- the player ----

    private void startTrack(AudioItem item, int position) {
        // The old player is released first, and the listeners ignore any player but the one held,
        // so the old track's callbacks cannot act on the new one.
        releasePlayer();
        currentItem = item;
        // Stored before the null check, so a null item also clears any start position.
        preparedStart = position;
        if (item == null) {
            setState(PlaybackState.Stopped);
            return;
        }

        // The pages learn of the new track before its source is opened, so they update even when
        // opening fails.
        setNowPlayingText(item.toString());
        sendTrackChanged();

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Keeps the CPU running while playing with the screen off; this needs the WAKE_LOCK
        // permission.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            setDataSource(player, item);
        } catch (IOException | RuntimeException e) {
            failed(item);
            return;
        }
        // Preparing is broadcast before prepareAsync, so the Playing from onPrepared comes after
        // it.
        setState(PlaybackState.Preparing);
        player.prepareAsync();
    }

    private void setDataSource(MediaPlayer mp, AudioItem item) throws IOException {
        // Reset for each track; only a track that is neither an asset nor a local file counts as
        // streaming.
        streaming = false;
        if (item.isAsset()) {
            AssetFileDescriptor afd = getAssets().openFd(getAssetPath(playlist, item));
            try {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The player no longer needs the descriptor once setDataSource returns, so it is
                // closed even when the call throws.
                afd.close();
            }
            return;
        }
        File file = getLocalFile(item);
        if (file != null) {
            mp.setDataSource(file.getAbsolutePath());
            return;
        }
        streaming = true;
        // The Context overload takes http(s) and content: uris as well as plain paths.
        mp.setDataSource(this, Uri.parse(item.uri));
    }

    /** The asset path of an asset track: its uri under the playlist's folder. */
    static String getAssetPath(Playlist playlist, AudioItem item) {
        String folder = (playlist != null) ? playlist.folder : null;
        return getAssetPath(folder, item);
    }

    /** The asset path of an asset track: its uri under {@code folder} (none for null or empty). */
    static String getAssetPath(String folder, AudioItem item) {
        if ((folder == null) || (folder.length() == 0)) {
            return item.uri;
        }
        // Example: folder "music" or "music/" with uri "a.mp3" both give "music/a.mp3".
        return folder.endsWith("/") ? folder + item.uri : folder + "/" + item.uri;
    }

    /**
     * The file a track plays from on this device: a local path or file: uri, or the track's
     * download in the audio cache; null for a stream that is not in the cache.
     */
    static File getLocalFile(AudioItem item) {
        String uri = item.uri;
        if (uri.startsWith("file://")) {
            // Taking the path through Uri decodes escapes such as %20 in the file name.
            return new File(Uri.parse(uri).getPath());
        }
        if (uri.startsWith("/")) {
            return new File(uri);
        }
        // The index may not be loaded; then only local paths count, and the track streams.
        AudioCacheMap cache = AudioCacheService.getMap(CACHE_INDEX_FILE);
        if ((cache != null) && cache.isDownloaded(uri)) {
            File file = new File(cache.getPath(uri));
            // The index can list a download whose file is gone; such a track streams from its uri.
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a callback from a player this service no longer holds.
        if (mp != player) {
            return;
        }
        // The seek comes before start, so playback begins at the saved position; 0 starts from the
        // top.
        if (preparedStart > 0) {
            mp.seekTo(preparedStart);
        }
        mp.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        if ((playlist == null) || (playlist.size() == 0)) {
            stop();
            return;
        }
        advance(Playlist.AdvanceReason.COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            failed(currentItem);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void failed(AudioItem item) {
        releasePlayer();
        setState(PlaybackState.Stopped);
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.playback_error_cannot_play,
                (item != null) ? item.toString() : ""));
        broadcastManager.sendBroadcast(intent);
        // Asks the service to stop; a bound page keeps it alive.
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    // ---- state, for the pages ----

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** True while a track is being made ready to play (page 4a4f48cd65's auto-play asks this). */
    public boolean isPreparing() {
        return state == PlaybackState.Preparing;
    }

    /** True while a track is ready (playing or paused): it has a position and a duration. */
    public boolean hasTrack() {
        return (state == PlaybackState.Playing) || (state == PlaybackState.Paused);
    }

    /** True when the current track plays from a network stream (not an asset or a local file). */
    public boolean isStreaming() {
        // The flag outlives its track, so it counts only while a track is loaded.
        return streaming && (state != PlaybackState.Stopped);
    }

    /** The position in the current track (ms), -1 when no track is ready. */
    public int getPosition() {
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    /** The length of the current track (ms), -1 when no track is ready or it has none. */
    public int getDuration() {
        if (!hasTrack()) {
            return -1;
        }
        int duration = player.getDuration();
        // A stream of unknown length reports 0 or less, which becomes -1.
        return (duration > 0) ? duration : -1;
    }

    public void seekTo(int position) {
        if (hasTrack()) {
            // The broadcast carries the requested position, not where the player actually lands.
            player.seekTo(position);
            Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, position);
            broadcastManager.sendBroadcast(intent);
        }
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Gives the service the playlist it plays from; the track playing now goes on. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null) {
            // A newly set playlist takes on the service's current state.
            playlist.playerState = state;
        }
    }

    /** The track the service plays (or played last), null before the first. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** The text that names what is playing, "" when nothing is. */
    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public void setKeepPosition(boolean keepPosition) {
        this.keepPosition = keepPosition;
    }

    public Playlist.RepeatMode getRepeatMode() {
        // The field answers only while no playlist is held; setPlaylist does not copy it into a
        // playlist set later.
        return (playlist != null) ? playlist.repeatMode : repeatMode;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        repeatMode = mode;
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return (playlist != null) ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    // ---- broadcasts and notification ----

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.playerState = newState;
        }
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        broadcastManager.sendBroadcast(intent);
        updateNotification();
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = (text != null) ? text : "";
        Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendTrackChanged() {
        Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
        intent.putExtra(EXTRA_TRACK_INDEX, (playlist != null) ? playlist.getCurrentIndex() : -1);
        broadcastManager.sendBroadcast(intent);
    }

    private void updateNotification() {
        if (state == PlaybackState.Stopped) {
            leaveForeground();
            // Cancelled after leaving the foreground, because stopForeground(false) leaves the
            // notification up.
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        Notification notification = buildNotification();
        // Paused leaves the foreground but keeps a notification the user can dismiss; Preparing
        // and Playing run in the foreground.
        if (state == PlaybackState.Paused) {
            leaveForeground();
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            startForeground(NOTIFICATION_ID, notification);
            // Tracked so that leaveForeground calls stopForeground only once.
            foreground = true;
        }
    }

    private void leaveForeground() {
        if (foreground) {
            stopForeground(false);
            foreground = false;
        }
    }

    Notification buildNotification() {
        // Channels exist only from Android O; creating one that already exists again does not
        // change the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_channel_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        // Preparing counts as playing here: the notification offers pause and stays ongoing.
        boolean playing = state != PlaybackState.Paused;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(nowPlayingText)
                .setContentIntent(getPageIntent())
                .setOngoing(playing)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.playback_previous),
                        getActionIntent(ACTION_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(playing ? R.string.playback_pause : R.string.playback_play),
                        getActionIntent(playing ? ACTION_PAUSE : ACTION_PLAY))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.playback_next),
                        getActionIntent(ACTION_NEXT))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.playback_stop),
                        getActionIntent(ACTION_STOP));
        if ((playlist != null) && (playlist.title != null)) {
            builder.setContentText(playlist.title);
        }
        return builder.build();
    }

    private PendingIntent getActionIntent(String action) {
        Intent intent = new Intent(action, null, this, AudioService.class);
        // The action's hash as request code gives each button its own pending intent, and
        // FLAG_UPDATE_CURRENT refreshes it on every build.
        return PendingIntent.getService(this, action.hashCode(), intent, pendingIntentFlags());
    }

    /**
     * Opens the page that plays: the playlist's creator, or the page its id names ("page/playlist_N");
     * the app's start when neither is there. The page reads {@link #EXTRA_FROM_NOTIFICATION} and
     * then starts nothing by itself.
     */
    private PendingIntent getPageIntent() {
        Intent intent = null;
        String page = null;
        if (playlist != null) {
            // creatorId is taken as the name of an activity class of this app.
            if ((playlist.creatorId != null) && (playlist.creatorId.length() > 0)) {
                page = playlist.creatorId;
            } else if ((playlist.id != null) && (playlist.id.indexOf('/') > 0)) {
                page = getPackageName() + "." + playlist.id.substring(0, playlist.id.indexOf('/'));
            }
        }
        if (page != null) {
            Intent pageIntent = new Intent().setComponent(new ComponentName(this, page));
            // Only a name that resolves to an activity is used; any other name falls back to the
            // app's launch intent.
            if (pageIntent.resolveActivity(getPackageManager()) != null) {
                intent = pageIntent;
            }
        }
        if (intent == null) {
            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }
        if (intent == null) {
            intent = new Intent();
        }
        // SINGLE_TOP reuses the page when it is already on top instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_FROM_NOTIFICATION, true);
        // Request code 0 keeps a single content intent, replaced with the current target on each
        // build.
        return PendingIntent.getActivity(this, 0, intent, pendingIntentFlags());
    }

    private static int pendingIntentFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from Android M; Android S and later require a mutability flag
            // on every pending intent.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
