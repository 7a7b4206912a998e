/*
 * Checks the behaviour of four audio pages opened through AudioPageDriver where each page's own
 * code differs: the paused time blinking, the track info dialog for an asset that cannot be
 * opened, a stream that sends no metadata, an asset's tags in separate fields, and the order of
 * album and artist in the share text. Most tests loop over the page ids that have that behaviour.
 * For each id they open the page, edit its playlist in place, drive it through the driver, and
 * close it before the next id. A local HTTP server counts requests to a stream that answers with
 * headers only, so a test can see whether a page asked twice.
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
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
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
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pages 89f64c95f6, a88e365c2e, c5aab44c6c, ee0d283086, opened from the home screen,
 * where their own code differs from the reference page's.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesE2Test {

    private AudioPageDriver driver;
    private HttpServer server;
    /** Requests to the stream that answers without any metadata. */
    private final AtomicInteger silentHits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // doInBackground runs on the test thread; onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port, which tests read back with
        // getAddress().getPort(). A backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/silent", exchange -> {
            // The counter is shared by every page in a loop, so each iteration resets it before
            // opening its page.
            silentHits.incrementAndGet();
            // A length of -1 sends the status with no body. No icy-* headers are added, so a page
            // reading this stream finds no metadata at all.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        driver = new AudioPageDriver();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void theTimeBlinksOnlyWhilePaused() throws Exception {
        for (String id : new String[] {"c5aab44c6c", "ee0d283086"}) {
            ActivityController<? extends Activity> controller = driver.openPage(id);
            Activity page = controller.get();
            View time = page.findViewById(R.id.time_current);
            driver.clickRow(page, 0);

            driver.click(page, R.id.pause);
            // Advancing the main looper by exactly one blink interval lets one BlinkTimer tick
            // run, which hides the time while paused and shows it again while playing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
            assertEquals(id, View.INVISIBLE, time.getVisibility());

            driver.click(page, R.id.play);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
            assertEquals(id, View.VISIBLE, time.getVisibility());
            driver.closePage(controller);
        }
    }

    @Test
    public void anAssetThatCannotBeOpenedShowsTheTrackAlone() throws Exception {
        for (String id : new String[] {"89f64c95f6", "a88e365c2e", "c5aab44c6c", "ee0d283086"}) {
            ActivityController<? extends Activity> controller = driver.openPage(id);
            Activity page = controller.get();
            // A name with no matching asset makes the page's open fail, so the dialog can only
            // show what the playlist item itself holds: its title and description.
            playlist(page).getItem(0).uri = "missing.wav";

            Dialog info = driver.trackInfo(page, 0);

            // Dialog id 3 is, as the message says, the progress dialog. Null means it is no longer
            // open once the info dialog is up.
            assertNull(id + ": the progress is closed", shadowOf(page).getDialogById(3));
            assertEquals(id, "Track 1", dialogText(info, R.id.title_text));
            assertEquals(id, "First placeholder track", dialogText(info, R.id.description_text));
            driver.closePage(controller);
        }
    }

    @Test
    public void aStreamThatToldNothingIsNotAskedAgain() throws Exception {
        for (String id : new String[] {"89f64c95f6", "ee0d283086"}) {
            // Reset per page so the count of 1 checked below belongs to this page alone.
            silentHits.set(0);
            ActivityController<? extends Activity> controller = driver.openPage(id);
            Activity page = controller.get();
            // Track 3 is pointed at this test's /silent context, so the page's metadata request
            // lands on the counting handler.
            playlist(page).getItem(3).uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/silent";

            Dialog info = driver.trackInfo(page, 3);
            assertEquals(id, "Live stream", dialogText(info, R.id.title_text));
            // With no ICY headers the stream field stays GONE, and the title falls back to the
            // item's own "Live stream".
            assertEquals(id, View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());

            // Opening the info a second time must still show a dialog while the request count
            // stays at 1. The page remembers that the stream told nothing and does not ask again.
            assertTrue(id, driver.trackInfo(page, 3).isShowing());
            assertEquals(id, 1, silentHits.get());
            driver.closePage(controller);
        }
    }

    @Test
    public void page_ee0d283086_ShowsAnAssetsTagsInTheirOwnFields() throws Exception {
        Activity page = driver.openPage("ee0d283086").get();
        // the page opens the asset itself: its tags are found by the asset's place in the apk
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        AssetFileDescriptor afd = page.getAssets().openFd("placeholder.wav");
        // The key uses the asset's start offset and length inside the apk, as the page's retriever
        // will see them.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Maker");

        Dialog info = driver.trackInfo(page, 0);

        assertEquals("Tone", dialogText(info, R.id.title_text));
        // Unlike the reference page, this page puts the tags into the title and artist fields,
        // while the description still comes from the playlist item.
        assertEquals("Maker", dialogText(info, R.id.artist_text));
        assertEquals("First placeholder track", dialogText(info, R.id.description_text));
    }

    @Test
    public void aSharedTrackNamesItsAlbumBeforeItsArtist() throws Exception {
        for (String id : new String[] {"a88e365c2e", "c5aab44c6c"}) {
            ActivityController<? extends Activity> controller = driver.openPage(id);
            Activity page = controller.get();
            // Share is switched off on the page as it comes, so it is turned on before the context
            // item can be found.
            switchOn(page, "shareEnabled");
            AudioItem track = playlist(page).getItem(1);
            track.artist = "Artist";
            track.album = "Album";

            page.onContextItemSelected(AudioPageDriver.contextItem(page, 1, "Share"));

            Intent send = shadowOf(page).getNextStartedActivity();
            // Track 2 gets album "Album" and artist "Artist". The expected text puts the album
            // before the artist, inside parentheses after the title.
            assertEquals(id, "Listening to Track 2 (Album, Artist)", send.getStringExtra(Intent.EXTRA_TEXT));
            driver.closePage(controller);
        }
    }
}
