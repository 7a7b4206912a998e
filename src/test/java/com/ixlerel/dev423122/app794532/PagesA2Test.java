/*
 * Opens five pages through AudioPageDriver and checks the behaviour that sets each page apart. The
 * tests cover the blinking time, the order of details in shared text, tag rows read from an asset,
 * what happens when an asset cannot be opened, and how a silent live stream is queried. Every page
 * opened goes into the open list, and tearDown closes whatever a failed test left behind.
 * AsyncTask work runs inline on the test thread, so a click's background step has finished when
 * the click returns.
 */
package com.ixlerel.dev423122.app794532;

import static com.ixlerel.dev423122.app794532.AudioPageDriver.dialogText;
import static com.ixlerel.dev423122.app794532.AudioPageDriver.playlist;
import static com.ixlerel.dev423122.app794532.AudioPageDriver.switchOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pages 85c0bf3434, 921d116eb7, af14576bde, c6bde25d41, f47e847591, opened from the
 * home screen, where their own code differs from the reference page's.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesA2Test {

    /**
     * A new driver is made for each test in setUp, and tearDown closes it.
     */
    private AudioPageDriver driver;
    /** The pages opened and not yet closed (a page left open would hear the next test's service). */
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    /**
     * The executor override must be in place before any page opens, or a page's tasks would be
     * queued rather than run inline.
     */
    @Before
    public void setUp() {
        // doInBackground runs on the test thread; onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        driver = new AudioPageDriver();
    }

    @After
    public void tearDown() throws Exception {
        // The loop goes over a copy because close() removes each controller from open while it
        // runs.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(open)) {
            close(controller);
        }
        // The driver is closed only after every page it opened has been closed.
        driver.close();
    }

    @Test
    public void pagef47e847591BlinksTheTimeWhilePlayingAndHoldsItWhilePaused() throws Exception {
        Activity page = open("f47e847591").get();
        View time = page.findViewById(R.id.time_current);

        // While paused, one blink interval later the time must still be visible.
        driver.click(page, R.id.pause);
        // idleFor moves the main looper's clock on by exactly one interval, enough for one blink
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
        assertEquals(View.VISIBLE, time.getVisibility());

        // Once playing, the same interval flips the time to invisible.
        driver.click(page, R.id.play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
        assertEquals(View.INVISIBLE, time.getVisibility());
    }

    @Test
    public void aSharedTrackNamesItsAlbumBeforeItsArtist() throws Exception {
        // Each page is closed before the next one opens, so only one page is open at a time.
        for (String id : new String[] {"921d116eb7", "f47e847591"}) {
            ActivityController<? extends Activity> controller = open(id);
            Activity page = controller.get();
            // Share is switched on first, and the row's Share item is then chosen on the page.
            switchOn(page, "shareEnabled");
            // Row 1 is the track whose title appears as "Track 2" in the expected text.
            AudioItem track = playlist(page).getItem(1);
            track.artist = "Artist";
            track.album = "Album";

            page.onContextItemSelected(AudioPageDriver.contextItem(page, 1, "Share"));

            Intent send = shadowOf(page).getNextStartedActivity();
            // The page id serves as the assertion message, so a failure names the page.
            assertEquals(id, "Listening to Track 2 (Album, Artist)", send.getStringExtra(Intent.EXTRA_TEXT));
            close(controller);
        }
    }

    @Test
    public void pageaf14576bdeShowsAnAssetsTagsInTheirOwnRows() throws Exception {
        Activity page = open("af14576bde").get();
        // Data sources are keyed by the asset's start offset here, so the tags added below are
        // found when the page reads the same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        AssetFileDescriptor afd = page.getAssets().openFd("placeholder.wav");
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        // Only the source key is needed, so the descriptor is closed straight away.
        afd.close();
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Maker");

        Dialog info = driver.trackInfo(page, 0);

        assertEquals("Tone", dialogText(info, R.id.title_text));
        assertEquals("Maker", dialogText(info, R.id.artist_text));
        // The asset gives no stream details, so the stream row is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void anAssetThatCannotBeOpenedGivesTheTrackAloneOrAMessage() throws Exception {
        // A null expectation means the dialog shows the track's own title and description. A
        // string means no dialog and that toast. An empty string means no dialog and no toast at
        // all.
        String[][] pages = {{"af14576bde", null}, {"c6bde25d41", null},
                {"85c0bf3434", "Could not get track info"}, {"921d116eb7", "Audio file not found: Track 1"},
                {"f47e847591", ""}};
        for (String[] expected : pages) {
            String id = expected[0];
            ActivityController<? extends Activity> controller = open(id);
            Activity page = controller.get();
            // Pointing row 0 at a missing asset makes opening it fail.
            playlist(page).getItem(0).uri = "missing.wav";
            // Toasts from earlier pages are cleared, so the check below sees only this page's
            // toast.
            ShadowToast.reset();

            Dialog info = driver.trackInfo(page, 0);

            if (expected[1] == null) {
                assertEquals(id, "Track 1", dialogText(info, R.id.title_text));
                assertEquals(id, "First placeholder track", dialogText(info, R.id.description_text));
            } else {
                assertNull(id, info);
                // getTextOfLatestToast gives null when no toast was shown, so "" is compared as
                // null.
                assertEquals(id, expected[1].isEmpty() ? null : expected[1], ShadowToast.getTextOfLatestToast());
            }
            close(controller);
        }
    }

    @Test
    public void aLiveStreamThatTellsNothingIsNotAskedAgain() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/silent", exchange -> {
            asked.incrementAndGet();
            // Status 200 with length -1 sends no body, so the stream reports nothing.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            for (String id : new String[] {"af14576bde", "c6bde25d41"}) {
                ActivityController<? extends Activity> controller = open(id);
                Activity page = controller.get();
                AudioItem stream = playlist(page).getItem(2);
                stream.uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/silent";
                // Row 2 becomes a live stream that points at the silent server.
                stream.type = PlayerType.LIVE_STREAM;
                // The count is reset for each page, so the two pages do not add to each other.
                asked.set(0);

                Dialog info = driver.trackInfo(page, 2);
                ((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                info = driver.trackInfo(page, 2);

                // Two requests for info give exactly one HTTP request, so the empty result is
                // reused. The second dialog must still show.
                assertEquals(id, 1, asked.get());
                assertTrue(id, info.isShowing());
                close(controller);
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * The controller is recorded before it is returned, so tearDown can close it if the test
     * fails.
     */
    private ActivityController<? extends Activity> open(String id) throws Exception {
        ActivityController<? extends Activity> controller = driver.openPage(id);
        open.add(controller);
        return controller;
    }

    /**
     * The controller is dropped from the list first, so tearDown does not close it a second time.
     */
    private void close(ActivityController<? extends Activity> controller) throws Exception {
        open.remove(controller);
        driver.closePage(controller);
    }
}
