/*
 * Opens five more pages through AudioPageDriver and checks where each one's handling of track info
 * and sharing departs from the others. The trackInfo helper chooses the context item, runs the
 * driver's services, and reads dialog id 2 as the info dialog. The tests treat dialog id 3 as the
 * progress dialog, which must be gone once the info is ready. There is no teardown here, so pages
 * that fail mid-test stay open.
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
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pages 0b40493e16, 3391ca2961, 4a4f48cd65, 5cdfe8a841, 7ab43ec18f, opened from the
 * home screen, where their own code differs from the reference page's.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesB1Test {

    /**
     * A new driver is made for each test. Pages are opened on it directly, with no list kept of
     * them.
     */
    private AudioPageDriver driver;

    /**
     * The executor override runs each page's AsyncTask work inline, so a click has finished its
     * background step when it returns.
     */
    @Before
    public void setUp() {
        // doInBackground runs on the test thread; onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        driver = new AudioPageDriver();
    }

    @Test
    public void page5cdfe8a841ShowsAnAssetsOwnTagsAndNothingWithoutATitleTag() throws Exception {
        Activity page = driver.openPage("5cdfe8a841").get();
        // With no tags registered yet the asset has no title tag, so no info dialog appears.
        assertNull("no title tag, no info", trackInfo(page, 0));
        assertNull("the progress is closed", shadowOf(page).getDialogById(3));

        // Tags are added only after the first request, so the second request reads them.
        tag(page, "Tone", "Maker");
        Dialog info = trackInfo(page, 0);

        assertEquals("Tone", dialogText(info, R.id.title_text));
        assertEquals("Maker", dialogText(info, R.id.artist_text));
        // The tags carry only a title and an artist, so the description row is hidden.
        assertEquals("the tags hold no description", View.GONE, info.findViewById(R.id.description_text).getVisibility());
    }

    @Test
    public void page7ab43ec18fShowsAnAssetsTagsUnderTheTracksOwnTitle() throws Exception {
        Activity page = driver.openPage("7ab43ec18f").get();
        tag(page, "Tone", "Maker");

        Dialog info = trackInfo(page, 0);

        // This page keeps the track's own title and description and takes only the artist from the
        // tags.
        assertEquals("Track 1", dialogText(info, R.id.title_text));
        assertEquals("Maker", dialogText(info, R.id.artist_text));
        assertEquals("First placeholder track", dialogText(info, R.id.description_text));
    }

    @Test
    public void page7ab43ec18fDoesNotAskAFailedLiveStreamAgain() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live", exchange -> {
            asked.incrementAndGet();
            // A 404 with no body makes the stream lookup fail.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            Activity page = driver.openPage("7ab43ec18f").get();
            // Row 3 is pointed at the failing server.
            playlist(page).getItem(3).uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";

            // Even after the lookup fails, the dialog still shows the track's own title.
            assertEquals("Live stream", dialogText(trackInfo(page, 3), R.id.title_text));
            // Removing dialog 2 makes the second request build a new dialog instead of reusing the
            // old one.
            page.removeDialog(2);
            assertEquals("Live stream", dialogText(trackInfo(page, 3), R.id.title_text));

            // Two requests for info give one HTTP request, so the failure is remembered.
            assertEquals(1, asked.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anAssetThatCannotBeOpenedShowsTheTrackAloneOrNoInfo() throws Exception {
        // Every page gets the same missing asset. Only 0b40493e16 is expected to show nothing.
        for (String id : new String[] {"3391ca2961", "4a4f48cd65", "5cdfe8a841", "7ab43ec18f", "0b40493e16"}) {
            ActivityController<? extends Activity> controller = driver.openPage(id);
            Activity page = controller.get();
            playlist(page).getItem(0).uri = "missing.wav";

            Dialog info = trackInfo(page, 0);

            // Whatever the result, the progress dialog must be closed.
            assertNull(id + ": the progress is closed", shadowOf(page).getDialogById(3));
            if (id.equals("0b40493e16")) {
                assertNull("no info is shown", info);
            } else {
                assertEquals(id, "Track 1", dialogText(info, R.id.title_text));
                assertEquals(id, "First placeholder track", dialogText(info, R.id.description_text));
            }
            // Each page is closed before the next one opens.
            driver.closePage(controller);
        }
    }

    @Test
    public void aSharedTrackNamesItsDetailsThePagesOwnWay() throws Exception {
        ActivityController<? extends Activity> controller = driver.openPage("0b40493e16");
        Activity page = controller.get();
        AudioItem track = playlist(page).getItem(1);
        track.year = "1999";
        track.track = "3";
        // Both a year and a track number are set, and this page names only the track number.
        assertEquals("the track number, not the year", "Listening to Track 2 (3)", share(page, 1));
        driver.closePage(controller);

        page = driver.openPage("5cdfe8a841").get();
        track = playlist(page).getItem(1);
        track.artist = "Artist";
        track.album = "Album";
        // The second page is left open when the test ends.
        assertEquals("the album before the artist", "Listening to Track 2 (Album, Artist)", share(page, 1));
    }

    /** Chooses "Track info" on the row and returns the info dialog it shows, or null. */
    private Dialog trackInfo(Activity page, int position) throws Exception {
        // The row's context menu item is chosen as if picked by hand.
        page.onContextItemSelected(AudioPageDriver.contextItem(page, position, "Track info"));
        // The page's service work has to run before the info dialog exists.
        driver.runServices();
        Dialog dialog = shadowOf(page).getDialogById(2);
        // A dialog that was never made, or was made and then dismissed, counts as null.
        return (dialog != null && dialog.isShowing()) ? dialog : null;
    }

    /** Gives the placeholder asset a title and an artist tag. */
    private static void tag(Activity page, String title, String artist) throws Exception {
        // Data sources are keyed by start offset, so the page finds these tags when it opens the
        // same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        AssetFileDescriptor afd = page.getAssets().openFd("placeholder.wav");
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
    }

    /** Shares the row through its context menu, with the page's share action switched on. */
    private String share(Activity page, int position) throws Exception {
        // Share is switched on before the item is chosen, and the shared text comes from the
        // intent the page started.
        switchOn(page, "shareEnabled");
        page.onContextItemSelected(AudioPageDriver.contextItem(page, position, "Share"));
        Intent send = shadowOf(page).getNextStartedActivity();
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
