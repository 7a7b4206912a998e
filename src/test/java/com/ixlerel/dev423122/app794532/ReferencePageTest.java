/*
 * Opens the reference page from the home screen through AudioPageDriver and drives its controls,
 * options menu and track context menu. Results are read from the driver's audio service, started
 * activities, toasts, dialogs and the service intents the driver records. setUp starts a local
 * HTTP server whose /live context answers like an ICY stream carrying one metadata block, and
 * points the playlist's two stream items at this server. It also clears what opening sent, so each
 * test sees only its own service intents. tearDown takes the page through pause, stop and destroy
 * before closing the driver and stopping the server.
 */
package com.ixlerel.dev423122.app794532;

import static com.ixlerel.dev423122.app794532.AudioPageDriver.dialogText;
import static com.ixlerel.dev423122.app794532.AudioPageDriver.groupItem;
import static com.ixlerel.dev423122.app794532.AudioPageDriver.switchOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The reference page, opened from the home screen: its player controls, the track info dialog
 * (an asset's tags, a live stream's ICY metadata from a server on this machine), the track
 * context menu's actions and the refusals the page makes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferencePageTest {

    /**
     * Prefix of the extra keys SetRingtoneService reads. Tests append "RINGTONE_TYPE" and
     * "AUDIO_ITEM".
     */
    private static final String RINGTONE_PREFIX = "com.ixlerel.dev423122.app794532.SetRingtoneService.";

    private AudioPageDriver driver;
    private HttpServer server;
    private ActivityController<? extends Activity> controller;
    private Audioplayer_1592590857_1c216c80ec page;
    private Playlist playlist;

    @Before
    public void setUp() throws Exception {
        // doInBackground runs on the test thread; onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live", exchange -> {
            // With icy-metaint 16, every 16 audio bytes are followed by a length byte counting
            // 16-byte blocks, then that many blocks of zero-padded metadata.
            byte[] meta = "StreamTitle='Band - Song';".getBytes(StandardCharsets.UTF_8);
            // The metadata is 26 bytes, so blocks = (26 + 15) / 16 = 2, and the body is 16 + 1 +
            // 32 = 49 bytes with body[16] = 2.
            int blocks = (meta.length + 15) / 16;
            byte[] body = new byte[16 + 1 + blocks * 16];
            body[16] = (byte) blocks;
            System.arraycopy(meta, 0, body, 17, meta.length);
            // The page reads these headers: the bitrate of "128" shows as "Bitrate: 128 kbps" in
            // the stream text.
            exchange.getResponseHeaders().add("icy-name", "Test Radio");
            exchange.getResponseHeaders().add("icy-br", "128");
            exchange.getResponseHeaders().add("icy-metaint", "16");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        driver = new AudioPageDriver();
        controller = driver.openFromHome(Audioplayer_1592590857_1c216c80ec.class);
        page = (Audioplayer_1592590857_1c216c80ec) controller.get();
        // The same playlist object the service plays, so changing an item's uri here changes what
        // the page requests.
        playlist = driver.audioService.getPlaylist();
        // the streams of the page's playlist are served by this test's server
        playlist.getItem(2).uri = base + "/placeholder.wav";
        playlist.getItem(3).uri = base + "/live";
        // what opening sent (the cache binding and its index loads) is not what these tests look at
        driver.otherServiceIntents.clear();
    }

    @After
    public void tearDown() throws Exception {
        // The page is closed through its lifecycle while the driver is still open, then the
        // driver, then the server.
        controller.pause().stop().destroy();
        driver.close();
        server.stop(0);
    }

    @Test
    public void playerControlsDrivePlayback() throws Exception {
        AudioService service = driver.audioService;
        assertEquals("Audio 1c216c80ec", String.valueOf(page.getSupportActionBar().getTitle()));
        assertEquals(4, ((android.support.v7.widget.RecyclerView) page.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertTrue("the page plays its first track when it opens", service.isPlaying());

        driver.click(page, R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, page.findViewById(R.id.play).getVisibility());
        // One blink interval after pausing, the current time has blinked off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
        assertEquals("the paused time blinks", View.INVISIBLE, page.findViewById(R.id.time_current).getVisibility());
        driver.click(page, R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, page.findViewById(R.id.time_current).getVisibility());

        driver.click(page, R.id.next);
        assertEquals(1, playlist.getCurrentIndex());
        driver.click(page, R.id.prev);
        assertEquals(0, playlist.getCurrentIndex());

        SeekBar seekBar = (SeekBar) page.findViewById(R.id.seekbar);
        assertEquals(AudioPageDriver.TRACK_MILLIS, seekBar.getMax());
        // The listener is called with fromUser true, as a drag by the user would call it, so the
        // page asks the service to seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        // The seek reaches the service only once the driver runs the services, and the position of
        // 30000 ms then shows as "0:30".
        driver.runServices();
        assertEquals(30000, service.getPosition());
        assertEquals("0:30", text(R.id.time_current));
        assertEquals("1:00", text(R.id.time_total));

        shadowOf(page).clickMenuItem(R.id.stop);
        driver.runServices();
        assertTrue(service.isStopped());
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void upGoesBackToTheHomeScreen() {
        // The action bar must show the up arrow before the home item can do anything.
        assertTrue((page.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(page).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(page).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP returns to the existing home screen instead of stacking a new one, and the
        // page finishes itself.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(page.isFinishing());
    }

    @Test
    public void shuffleAndRepeatFollowTheIndicatorsAndTheMenu() throws Exception {
        // From the page's starting mode, each tap on the repeat indicator moves one step:
        // ONE_TRACK, then ALL_TRACKS, then OFF.
        driver.click(page, R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, driver.audioService.getRepeatMode());
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        driver.click(page, R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, driver.audioService.getRepeatMode());
        driver.click(page, R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.OFF, driver.audioService.getRepeatMode());

        // shuffle off plays the list's own order again; each shuffle draws a new order, so try a few
        for (int i = 0; i < 8; i++) {
            // Tapping row 0 first puts the current track at the start, so next lands on index 1
            // only if the list's own order is back after shuffle is turned off.
            driver.clickRow(page, 0);
            driver.click(page, R.id.indicator_shuffle);
            assertEquals(Playlist.ShuffleMode.SHUFFLE, playlist.shuffleMode);
            shadowOf(page).clickMenuItem(R.id.shuffle_mode_off);
            assertEquals(Playlist.ShuffleMode.SEQUENTIAL, playlist.shuffleMode);
            driver.click(page, R.id.next);
            assertEquals(1, playlist.getCurrentIndex());
        }
        shadowOf(page).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, driver.audioService.getRepeatMode());
    }

    @Test
    public void refreshExpandsThePlaylistAgain() throws Exception {
        // The refresh item exists only for an expandable playlist.
        MenuItem refresh = shadowOf(page).getOptionsMenu().findItem(R.id.refresh);
        assertNotNull("an expandable playlist offers refresh", refresh);

        shadowOf(page).clickMenuItem(R.id.refresh);
        // While refreshing, the item's action view stays expanded as progress. runServices lets
        // the expand finish and collapse it.
        assertTrue("refreshing shows progress", refresh.isActionViewExpanded());
        driver.runServices();

        assertFalse(refresh.isActionViewExpanded());
        // Still four tracks: expanding the playlist already shown must not add its tracks twice.
        assertEquals(4, driver.audioService.getPlaylist().size());
    }

    @Test
    public void shareSendsWhatIsPlaying() throws Exception {
        shadowOf(page).clickMenuItem(R.id.share);
        Intent send = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Listening to " + driver.audioService.getNowPlayingText(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoShowsTheTagsOfAnAsset() throws Exception {
        // the page opens the asset itself: its tags are found by the asset's place in the apk
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        AssetFileDescriptor afd = page.getAssets().openFd("placeholder.wav");
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Maker");

        Dialog dialog = showTrackInfo(0);

        // The reference page joins the tags into the title field as "Artist - Title" below the
        // track's own title.
        assertEquals("Track 1\n\nMaker - Tone", dialogText(dialog, R.id.title_text));
        assertEquals("First placeholder track", dialogText(dialog, R.id.description_text));
    }

    @Test
    public void trackInfoShowsTheMetadataOfALiveStream() throws Exception {
        Dialog dialog = showTrackInfo(3);

        // The StreamTitle from the metadata block is appended below the item's title. The header
        // values fill the separate stream field.
        assertEquals("Live stream\n\nBand - Song", dialogText(dialog, R.id.title_text));
        String stream = dialogText(dialog, R.id.shoutcast_text);
        assertTrue(stream, stream.startsWith("Stream is online"));
        assertTrue(stream, stream.endsWith("Bitrate: 128 kbps"));
    }

    @Test
    public void theTrackAskedForAtLaunchPlaysOnceNotAgainOnRotation() throws Exception {
        // Stopping first makes sure that playing after the relaunch comes from the launch extra.
        shadowOf(page).clickMenuItem(R.id.stop);
        driver.closePage(controller);
        // A new page is built from the old page's intent plus "AutoPlayTrack" 1, which must start
        // the second track.
        controller = Robolectric.buildActivity(Audioplayer_1592590857_1c216c80ec.class,
                new Intent(page.getIntent()).putExtra("AutoPlayTrack", 1)).setup();
        page = (Audioplayer_1592590857_1c216c80ec) controller.get();
        driver.runServices();
        assertTrue(driver.audioService.isPlaying());
        assertEquals(1, driver.audioService.getPlaylist().getCurrentIndex());

        shadowOf(page).clickMenuItem(R.id.stop);
        // recreate keeps the intent with its extra, so a page still stopped afterwards shows that
        // the extra is acted on only once.
        controller.recreate();
        page = (Audioplayer_1592590857_1c216c80ec) controller.get();
        driver.runServices();
        assertTrue(driver.audioService.isStopped());
    }

    @Test
    public void contextMenuOffersWhatThePageSwitchesOn() throws Exception {
        // the page as it comes has its sound and share actions switched off
        assertEquals(1, AudioPageDriver.contextMenu(page, 0).size());

        switchOn(page, "ringtoneEnabled", "notificationEnabled", "alarmEnabled", "shareEnabled");
        // Switching on four actions gives five in all.
        assertEquals(5, AudioPageDriver.contextMenu(page, 0).size());

        page.onContextItemSelected(AudioPageDriver.contextItem(page, 1, "Share"));
        Intent send = shadowOf(page).getNextStartedActivity();
        // Track 2 has no artist or album here, so the text is its title alone.
        assertEquals("Listening to Track 2", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ringtoneAsksForTheWriteSettingsPermissionFirst() throws Exception {
        switchOn(page, "ringtoneEnabled");
        // Storage is mounted and the storage permission is granted, leaving the write-settings
        // check as the only step that can stop the ringtone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allowWriteSettings(false);

        page.onContextItemSelected(AudioPageDriver.contextItem(page, 0, "Set as ringtone"));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the page's explanation dialog sends the user to the system screen for this
        // package.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AudioPageDriver.idle();
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + page.getPackageName(), settings.getDataString());

        allowWriteSettings(true);
        // The result comes back after the op has been allowed, so the page goes on to start the
        // ringtone service.
        shadowOf(page).receiveResult(settings, Activity.RESULT_OK, null);
        driver.runServices();

        // The newest recorded intent must be the ringtone request for track 1, with the ringtone
        // type.
        Intent set = driver.otherServiceIntents.get(driver.otherServiceIntents.size() - 1);
        assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
        assertEquals(RingtoneManager.TYPE_RINGTONE, set.getIntExtra(RINGTONE_PREFIX + "RINGTONE_TYPE", -1));
        assertEquals("Track 1", ((AudioItem) set.getParcelableExtra(RINGTONE_PREFIX + "AUDIO_ITEM")).title);
    }

    @Test
    public void downloadCancelAndDeleteGoThroughTheBoundCacheButNotForALiveStream() throws Exception {
        // Three selections: two on track 3, the downloadable stream, and one on the live stream.
        // Only two intents are recorded, a FileDownloader download for track 3 and its cancel, so
        // the live stream's selection sends nothing.
        page.onContextItemSelected(groupItem(12, 2));
        page.onContextItemSelected(groupItem(13, 2));
        page.onContextItemSelected(groupItem(12, 3));
        driver.runServices();

        assertEquals(2, driver.otherServiceIntents.size());
        Intent download = driver.otherServiceIntents.get(0);
        assertEquals(FileDownloader.class.getName(), download.getComponent().getClassName());
        assertEquals(playlist.getItem(2).uri, download.getStringExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI"));
        assertEquals("com.ixlerel.dev423122.app794532.FileDownloader.action.CANCEL",
                driver.otherServiceIntents.get(1).getAction());

        // A real file in the cache directory is recorded in the cache map as the downloaded copy
        // of track 3, so the delete action has something to remove.
        File file = new File(page.getCacheDir(), "track3.wav");
        assertTrue(file.createNewFile());
        AudioCacheMap cache = AudioCacheService.getMap("audio_cache.dat");
        cache.setPath(playlist.getItem(2).uri, file.getAbsolutePath());
        cache.setDownloaded(playlist.getItem(2).uri, true);
        page.onContextItemSelected(groupItem(19, 2));
        driver.runServices();
        assertFalse(file.exists());
    }

    @Test
    public void refusals() throws Exception {
        shadowOf(page).clickMenuItem(R.id.goto_current_track);
        // The page refuses with a toast and leaves the playlist's current track as it is.
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());

        switchOn(page, "ringtoneEnabled");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allowWriteSettings(true);
        // Everything a ringtone needs is allowed, so the refusal comes only from track 4 being a
        // live stream, and no service intent is sent.
        page.onContextItemSelected(AudioPageDriver.contextItem(page, 3, "Set as ringtone"));
        driver.runServices();

        assertEquals("A live stream cannot be set as ringtone", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.otherServiceIntents.isEmpty());
    }

    private String text(int id) {
        return String.valueOf(((TextView) page.findViewById(id)).getText());
    }

    /**
     * Selects "Track info" for the row, runs the services so the page's background read and its
     * result finish, then returns the newest dialog, which must be showing.
     */
    private Dialog showTrackInfo(int position) throws Exception {
        page.onContextItemSelected(AudioPageDriver.contextItem(page, position, "Track info"));
        driver.runServices();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void allowWriteSettings(boolean allowed) {
        AppOpsManager appOps = page.getSystemService(AppOpsManager.class);
        // The app op is set for this process's uid and package. MODE_ERRORED makes the page treat
        // write settings as not allowed.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), page.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }
}
