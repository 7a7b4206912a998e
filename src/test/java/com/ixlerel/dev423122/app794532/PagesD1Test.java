/*
 * Checks five pages, opened through one AudioPageDriver, against behaviour that differs from the
 * reference page: blinking time, shared tag order, info for a missing asset, and lookups of a
 * stream that sends no metadata. A local HTTP server answers on /silent with an empty 200 reply
 * and counts each request. The count shows whether a page asks the stream again or reuses an
 * earlier answer. Background tasks run inline on the test thread, and only their results wait for
 * the main looper.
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pages 17871f8f24, 3d76afc220, 59afc4def0, 75088af987, 82ed456766, opened from the
 * home screen, where their own code differs from the reference page's.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesD1Test {

    /**
     * Shared by every page a test opens, so a later page reuses the same service.
     */
    private AudioPageDriver driver;
    private HttpServer server;
    /** Requests to the stream that answers without any metadata. */
    private final AtomicInteger silentHits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // doInBackground runs on the test thread; onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port and backlog 0 takes the default. The address is
        // loopback only, so tests read the real port back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/silent", exchange -> {
            silentHits.incrementAndGet();
            // A length of -1 sends the status with no body and no stream headers, so the page has
            // nothing to read.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        driver = new AudioPageDriver();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void page17871f8f24BlinksTheTimeOnlyWhilePaused() throws Exception {
        Activity page = driver.openPage("17871f8f24").get();
        View time = page.findViewById(R.id.time_current);

        // Pausing must hide the time within one blink interval; playing again must show it within
        // one more.
        driver.click(page, R.id.pause);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
        assertEquals(View.INVISIBLE, time.getVisibility());

        driver.click(page, R.id.play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void aSharedTrackNamesItsAlbumBeforeItsArtist() throws Exception {
        // Each pair is a page id and the name of the field that enables sharing there.
        String[][] pages = {{"3d76afc220", "shareAllowed"}, {"59afc4def0", "shareEnabled"}};
        for (String[] shareSwitch : pages) {
            ActivityController<? extends Activity> controller = driver.openPage(shareSwitch[0]);
            Activity page = controller.get();
            switchOn(page, shareSwitch[1]);
            AudioItem track = playlist(page).getItem(1);
            track.artist = "Artist";
            track.album = "Album";

            page.onContextItemSelected(AudioPageDriver.contextItem(page, 1, "Share"));

            // The id is the assertion message, so a failure names the page.
            Intent send = shadowOf(page).getNextStartedActivity();
            assertEquals(shareSwitch[0], "Listening to Track 2 (Album, Artist)", send.getStringExtra(Intent.EXTRA_TEXT));
            driver.closePage(controller);
        }
    }

    @Test
    public void anAssetThatCannotBeOpenedShowsTheTrackAloneOrNoInfo() throws Exception {
        // Order matters: 82ed456766 comes last, so its toast is still the latest one at the end of
        // the loop.
        for (String id : new String[] {"17871f8f24", "3d76afc220", "75088af987", "59afc4def0", "82ed456766"}) {
            ActivityController<? extends Activity> controller = driver.openPage(id);
            Activity page = controller.get();
            playlist(page).getItem(0).uri = "missing.wav";

            Dialog info = driver.trackInfo(page, 0);

            // Every page here must remove the progress dialog, whether it shows info or not.
            assertNull(id + ": the progress is closed", shadowOf(page).getDialogById(3));
            // These two pages return no info dialog; the other three show the track's own title
            // and description.
            if (id.equals("59afc4def0") || id.equals("82ed456766")) {
                assertNull(id + ": no info is shown", info);
            } else {
                assertEquals(id, "Track 1", dialogText(info, R.id.title_text));
                assertEquals(id, "First placeholder track", dialogText(info, R.id.description_text));
            }
            driver.closePage(controller);
        }
        // Only the last page's toast is checked; earlier pages' toasts are overwritten.
        assertEquals("82ed456766 says why", "Unable to get track info", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void page3d76afc220RemembersAStreamThatToldNothing() throws Exception {
        Activity page = driver.openPage("3d76afc220").get();
        // The port is read after binding because it was picked by the system.
        playlist(page).getItem(3).uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/silent";

        // The title comes from the playlist item, and the status row stays hidden because the
        // stream sent no metadata.
        Dialog info = driver.trackInfo(page, 3);
        assertEquals("Live stream", dialogText(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());

        // asked again, the page shows the same without asking the stream
        assertTrue(driver.trackInfo(page, 3).isShowing());
        // One request in total proves the second lookup reused the first, empty answer.
        assertEquals(1, silentHits.get());
    }

    @Test
    public void page3d76afc220SaysSoWhenItHasNoTrackToLookUp() throws Exception {
        Activity page = driver.openPage("3d76afc220").get();

        // Opens the progress dialog directly, without choosing a row, so the page has no track to
        // look up.
        page.showDialog(3);
        // Lets the service work the lookup runs through happen before the result is checked.
        driver.runServices();

        assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getDialogById(3));
    }
}
