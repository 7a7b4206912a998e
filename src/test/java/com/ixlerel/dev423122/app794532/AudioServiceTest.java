/*
 * Binds AudioService as a page does and drives it only with the intents a page or its notification
 * sends, reading the results from the service's getters and the local broadcasts collected in
 * received. ShadowMediaPlayer reports every source as 1000 ms long, so playToEnd moves the main
 * looper clock just past one track and lets the service handle its end. send starts the service
 * with startService, and runStartedServices then passes each queued intent to the controller's
 * startCommand with a rising startId, so actions take effect in order before the assertions. The
 * last two tests set a track as alarm sound through SetRingtoneService, once with the write
 * settings permission granted and once without it.
 */
package com.ixlerel.dev423122.app794532;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The playback service as a page drives it (bound through ServiceBinder, actions sent with
 * startService, state read from its broadcasts), and the ringtone service.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * The length of every track as the media player shadow reports it; playToEnd advances 1 ms
     * more than this.
     */
    private static final int TRACK_MS = 1000;
    /**
     * A stream uri that twoTracks records in the cache map as downloaded, so it plays from the
     * local file and isStreaming stays false.
     */
    private static final String CACHED_URI = "http://localhost/cached.mp3";

    private Application app;
    private ServiceController<AudioService> controller;
    private AudioService service;
    private int startId;
    /** What the page's AudioServiceReceiver gets: "STATE_CHANGED Playing", "TRACK_CHANGED 1", … */
    private final List<String> received = new ArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // An animation left running by an earlier test's page must not move the clock on each idle.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));

        IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
        filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
        filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Turns each broadcast into its last action segment plus its main extra. STATE goes
        // through PlaybackState.valueOf, which throws on a name that is not a state. A
        // TRACK_CHANGED without an index shows up as -9. By the filter, the final branch only sees
        // ERROR.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
                if (action.equals("STATE_CHANGED")) {
                    String state = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                    received.add(action + " " + AudioService.PlaybackState.valueOf(state));
                } else if (action.equals("TRACK_CHANGED")) {
                    received.add(action + " " + intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", -9));
                } else if (action.equals("NOW_PLAYING_TEXT_CHANGED")) {
                    received.add(action + " " + intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT"));
                } else {
                    received.add(action + " " + intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE"));
                }
            }
        }, filter);

        bindAsPage();
    }

    /** The page's onStart: bindService with the START intent; the binder's serviceRef is the service. */
    private void bindAsPage() {
        Intent start = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, app, AudioService.class);
        // The service is built with the START intent and its binder is registered, so bindService
        // connects to this instance.
        controller = Robolectric.buildService(AudioService.class, start).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                controller.get().onBind(start));
        final AudioService[] bound = new AudioService[1];
        app.bindService(start, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder's serviceRef gives the service itself; the connection callback runs
                // during the idle below, so bound[0] is read only after that.
                bound[0] = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        idle();
        // Clears anything started during binding, so runStartedServices later replays only what
        // the test sends.
        shadowOf(app).clearStartedServices();
        service = bound[0];
        assertNotNull(service);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the track that plays now run to its end. */
    private static void playToEnd() {
        // Advancing TRACK_MS + 1 ms, i.e. 1001 ms, makes the player's completion fall due within
        // the idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS + 1));
    }

    /** Runs the intents the page (or the notification) started the service with. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        idle();
    }

    private void send(String action, int trackIndex) {
        // A trackIndex below zero adds no TRACK_INDEX extra, as for pause, next, previous and
        // stop.
        Intent intent = new Intent(action, null, app, service.getClass());
        if (trackIndex >= 0) {
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", trackIndex);
        }
        app.startService(intent);
        runStartedServices();
    }

    private static Playlist playlist(String id, String[] files, String[] types) {
        // Titles are "Track 1", "Track 2" and so on by position; the shuffle test passes an empty
        // types array for its stream-only list.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(id, "Test list");
        String[] titles = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            titles[i] = "Track " + (i + 1);
        }
        return expander.expand(files, titles, new String[0], types).build();
    }

    /** Two tracks: the app's asset and a stream whose download is in the audio cache. */
    private Playlist twoTracks() throws Exception {
        // Writes a 3 byte file and registers a cache map under audio_cache.dat that records
        // CACHED_URI as downloaded to that file. The first track is the app's placeholder.wav
        // asset.
        File file = new File(app.getCacheDir(), "cached.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        AudioCacheMap cache = new AudioCacheMap(16, null);
        cache.setPath(CACHED_URI, file.getAbsolutePath());
        cache.setDownloaded(CACHED_URI, true);
        AudioCacheService.registerMap("audio_cache.dat", cache);
        return playlist("HomeActivity/playlist_1", new String[]{"placeholder.wav", CACHED_URI},
                new String[]{"asset", "stream"});
    }

    private List<String> states() {
        List<String> states = new ArrayList<String>();
        for (String line : received) {
            if (line.startsWith("STATE_CHANGED ")) {
                // 14 is the length of "STATE_CHANGED ", so only the state name is kept.
                states.add(line.substring(14));
            }
        }
        return states;
    }

    @Test
    public void playsTwoTracksToTheEndObeyingTheRepeatMode() throws Exception {
        Playlist list = twoTracks();
        service.setPlaylist(list);
        // startPosition 0 with setKeepPosition(false) makes this play start from the beginning of
        // the track.
        service.startPosition = 0;
        service.setKeepPosition(false);
        send(service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());

        // repeat off: the second track follows, and the list stops at its end
        playToEnd();
        assertEquals(1, list.getCurrentIndex());
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());
        playToEnd();
        // With repeat off, the end of the last track stops the list, and the position then reads
        // -1.
        assertTrue(service.isStopped());
        assertEquals("Stopped", states().get(states().size() - 1));
        assertEquals(-1, service.getPosition());

        // all tracks: after the last track the first one plays again
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        // Under ALL_TRACKS, playing index 1 to its end wraps round to index 0.
        send(service.getPlayAction(), 1);
        playToEnd();
        assertTrue(service.isPlaying());
        assertEquals(0, list.getCurrentIndex());

        // one track: the track plays again
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        // Under ONE_TRACK, the end of track 0 starts it again instead of moving on.
        playToEnd();
        assertTrue(service.isPlaying());
        assertEquals(0, list.getCurrentIndex());
        assertTrue(received.contains("TRACK_CHANGED 1"));
    }

    @Test
    public void playPauseNextAndPreviousThroughTheActions() throws Exception {
        Playlist list = twoTracks();
        service.setPlaylist(list);
        send(service.getPlayAction(), 0);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals(TRACK_MS, service.getDuration());
        assertEquals("Track 1", service.getNowPlayingText());

        // 400 of the 1000 ms are played, so the paused position must be above zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        send(service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        int position = service.getPosition();
        assertTrue(position > 0);

        // the play button: the paused track goes on where it was
        send(service.getPlayAction(), list.getCurrentIndex());
        assertTrue(service.isPlaying());
        assertEquals(position, service.getPosition());

        send(service.getNextAction(), -1);
        assertEquals(1, list.getCurrentIndex());
        assertTrue(AudioItem.areSame(list.getItem(1), service.getCurrentItem()));
        assertTrue(service.isPlaying());

        send(service.getPreviousAction(), -1);
        assertEquals(0, list.getCurrentIndex());
        assertEquals("Track 1", service.getNowPlayingText());

        // a row of the list: the track starts again at startPosition
        service.startPosition = 0;
        service.setKeepPosition(false);
        send(service.getPlayAction(), 0);
        assertEquals(0, service.getPosition());

        send(service.getStopAction(), -1);
        assertTrue(service.isStopped());
        // Stop clears the now-playing text and leaves Stopped in the playlist's playerState.
        assertEquals("", service.getNowPlayingText());
        assertEquals(list.playerState, AudioService.PlaybackState.Stopped);

        // what the page's receiver read, in order
        assertEquals("STATE_CHANGED Preparing", received.get(received.indexOf("TRACK_CHANGED 0") + 1));
        assertTrue(received.contains("NOW_PLAYING_TEXT_CHANGED Track 2"));
        // Each Preparing, Playing pair is one track start: the first play, next, previous and the
        // restart from a row. The resume goes from Paused straight to Playing.
        assertEquals("[Preparing, Playing, Paused, Playing, Preparing, Playing, Preparing, Playing, "
                + "Preparing, Playing, Stopped]", states().toString());
    }

    @Test
    public void aShuffledListPlaysEachTrackOnceThenStops() {
        String[] files = new String[6];
        for (int i = 0; i < files.length; i++) {
            files[i] = "http://localhost/track" + i + ".mp3";
        }
        Playlist list = playlist("HomeActivity/playlist_2", files, new String[0]);
        // The current index is set to 3 before shuffle, and play asks for index 3, so the first
        // track played must be 3.
        list.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        list.setCurrentIndex(3);
        list.shuffle();
        service.setPlaylist(list);
        send(service.getPlayAction(), 3);
        assertTrue(service.isStreaming());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());

        for (int i = 0; i < files.length; i++) {
            playToEnd();
        }
        assertTrue(service.isStopped());
        List<Integer> played = new ArrayList<Integer>();
        for (String line : received) {
            if (line.startsWith("TRACK_CHANGED ")) {
                played.add(Integer.parseInt(line.substring(14)));
            }
        }
        // Six track changes for six tracks, the first being 3, and no index played twice: each
        // track plays once and then the list stops.
        assertEquals(files.length, played.size());
        assertEquals(Integer.valueOf(3), played.get(0));
        assertEquals(files.length, new HashSet<Integer>(played).size());
    }

    /** A download's play intent for a playlist the service does not hold: it has it loaded, then plays. */
    @Test
    public void aPlayIntentForAnotherPlaylistWaitsForItsManagerToLoadIt() throws Exception {
        Intent load = new Intent("test.LOAD").setClassName(app, "test.PlaylistManager");
        Intent play = new Intent(service.getPlayAction(), null, app, AudioService.class);
        play.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", 1);
        play.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", "HomeActivity/playlist_1");
        play.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", "Track 2");
        // The load intent is wrapped as an immutable service PendingIntent, the form in which a
        // download's play intent carries it.
        play.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(app, 0, load, PendingIntent.FLAG_IMMUTABLE));
        // Sent straight to startCommand, not through startService, so the only started service
        // afterwards is the load that the service fires.
        controller.withIntent(play).startCommand(0, ++startId);
        idle();
        // Until its playlist arrives the service stays stopped but already shows the requested
        // title.
        assertTrue(service.isStopped());
        assertEquals("Track 2", service.getNowPlayingText());
        assertEquals("test.LOAD", shadowOf(app).getNextStartedService().getAction());

        // the playlist manager's worker thread reports the loaded playlist
        Playlist loaded = twoTracks();
        // Called as the manager's worker thread would call it; after the idle, the service plays
        // this very instance at the requested index 1.
        AudioService.onPlaylistLoaded(loaded);
        idle();
        assertTrue(service.isPlaying());
        assertTrue(loaded.isSameInstance(service.getPlaylist()));
        assertEquals(1, loaded.getCurrentIndex());
    }

    @Test
    public void aTrackThatCannotBeOpenedIsReportedAsAnError() {
        // missing.wav cannot be opened, so the service ends stopped and its last broadcast is an
        // error naming the track's title.
        service.setPlaylist(playlist("HomeActivity/playlist_3", new String[]{"missing.wav"}, new String[]{"asset"}));
        send(service.getPlayAction(), 0);
        assertTrue(service.isStopped());
        assertEquals("ERROR Unable to play Track 1", received.get(received.size() - 1));
    }

    @Test
    public void theNotificationCarriesTheActionsAndReopensThePage() throws Exception {
        service.setPlaylist(twoTracks());
        send(service.getPlayAction(), 0);

        // While playing, the foreground notification carries four actions, each a PendingIntent to
        // AudioService, and its content intent reopens HomeActivity marked fromNotification.
        Notification playing = shadowOf(service).getLastForegroundNotification();
        assertNotNull(playing);
        assertEquals("[PREVIOUS, PAUSE, NEXT, STOP]", actionsOf(playing).toString());
        Intent page = shadowOf(playing.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("fromNotification", false));

        // its pause action pauses; the notification stays, out of the foreground, with "play"
        app.startService(shadowOf(playing.actions[1].actionIntent).getSavedIntent());
        runStartedServices();
        assertTrue(service.isPaused());
        assertTrue(shadowOf(service).isForegroundStopped());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // When paused, the service leaves the foreground, but the notification stays posted under
        // NOTIFICATION_ID with PLAY in place of PAUSE.
        Notification paused = shadowOf(manager).getNotification(AudioService.NOTIFICATION_ID);
        assertEquals("[PREVIOUS, PLAY, NEXT, STOP]", actionsOf(paused).toString());

        // actions[3] is STOP; stopping removes the notification.
        app.startService(shadowOf(paused.actions[3].actionIntent).getSavedIntent());
        runStartedServices();
        assertTrue(service.isStopped());
        assertNull(shadowOf(manager).getNotification(AudioService.NOTIFICATION_ID));
    }

    private static List<String> actionsOf(Notification notification) {
        List<String> actions = new ArrayList<String>();
        for (Notification.Action action : notification.actions) {
            PendingIntent intent = action.actionIntent;
            // Asserts that every action targets AudioService; the listed name is the last dot
            // segment of its action.
            assertEquals(AudioService.class.getName(), shadowOf(intent).getSavedIntent().getComponent().getClassName());
            String name = shadowOf(intent).getSavedIntent().getAction();
            actions.add(name.substring(name.lastIndexOf('.') + 1));
        }
        return actions;
    }

    // ---- ringtone ----

    private List<String> setAsSound(boolean mayWriteSettings) {
        // what the system's "modify system settings" switch decides
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the WRITE_SETTINGS app op for this uid and package to allowed or errored before the
        // service runs.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(),
                mayWriteSettings ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        final List<String> results = new ArrayList<String>();
        IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
        filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter);

        // as the page's context menu sends it
        Intent intent = new Intent(app, SetRingtoneService.class);
        // An asset item titled Chime with an empty folder, to be set as the alarm sound.
        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM",
                new AudioItem("placeholder.wav", "Chime", "", PlayerType.ASSET));
        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", "");
        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_ALARM);
        SetRingtoneService ringtoneService = Robolectric.buildService(SetRingtoneService.class, intent).create().get();
        // onStartCommand is called directly. Its work may finish on another looper, so every
        // looper is idled, then the main one once more, so that the result broadcast reaches
        // results.
        ringtoneService.onStartCommand(intent, 0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        idle();
        return results;
    }

    @Test
    public void setsATrackAsAlarmSound() {
        assertEquals("[RINGTONE_SET]", setAsSound(true).toString());
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
        assertNotNull(alarm);
        // On success the default alarm points at an entry under MediaStore's external audio uri.
        assertTrue(alarm.toString().startsWith("content://media/external/audio/media/"));
    }

    @Test
    public void refusesWithoutTheWriteSettingsPermission() {
        // When the permission is refused, only ERROR is broadcast and no default alarm sound is
        // set.
        assertEquals("[ERROR]", setAsSound(false).toString());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
