/*
 * Checks five pages against behaviour that differs from the reference page: shared tag order, what
 * a missing asset or an empty stream shows, the progress dialog with nothing to look up, and
 * pausing from a row's menu. Every page is opened through open, which records it in openPages.
 * close removes it again, so tearDown can close whatever a test left open, even after a failed
 * assertion. A local HTTP server answers /silent with an empty 200 reply. Background tasks run
 * inline, and only their results wait for the main looper.
 */
package com.ixlerel.dev423122.app794532;

import static com.ixlerel.dev423122.app794532.AudioPageDriver.dialogText;
import static com.ixlerel.dev423122.app794532.AudioPageDriver.groupItem;
import static com.ixlerel.dev423122.app794532.AudioPageDriver.playlist;
import static com.ixlerel.dev423122.app794532.AudioPageDriver.switchOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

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
import java.util.ArrayList;
import java.util.List;

/**
 * Pages 884c49e7c4, a20badd1c6, c166551ede, ea79d679be, f9c7ba387d, opened from the
 * home screen, where their own code differs from the reference page's.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesD2Test {

    /**
     * One driver and its service serve all pages a test opens.
     */
    private AudioPageDriver driver;
    private HttpServer server;
    /** Pages opened and not yet closed: closed after each test, so none keeps its receivers. */
    private final List<ActivityController<? extends Activity>> openPages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // doInBackground runs on the test thread; onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Loopback on a free port chosen by the system; this server counts no requests.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/silent", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        driver = new AudioPageDriver();
    }

    @After
    public void tearDown() throws Exception {
        // A while loop, not for-each, because close removes the controller from the list; removing
        // during a for-each would throw ConcurrentModificationException.
        while (!openPages.isEmpty()) {
            close(openPages.get(0));
        }
        server.stop(0);
    }

    @Test
    public void aSharedTrackNamesItsAlbumFirst() throws Exception {
        // Each row holds the page id, its sharing field and the expected text after the "Listening
        // to " prefix.
        String[][] pages = {
                {"884c49e7c4", "shareEnabled", "Track 2 (Album, Artist, 1999)"},
                {"c166551ede", "shareEnabled", "Track 2 (Album, Artist, 1999)"},
                {"ea79d679be", "shareEnabled", "Track 2 (Album, Artist, 1999)"},
                // this page names the genre and leaves the artist out
                {"a20badd1c6", "shareItemsEnabled", "Track 2 (Album, 1999, Rock)"}};
        for (String[] expected : pages) {
            ActivityController<? extends Activity> controller = open(expected[0]);
            Activity page = controller.get();
            switchOn(page, expected[1]);
            // All four tags are set, so the output shows which ones a page picks and in what
            // order.
            AudioItem track = playlist(page).getItem(1);
            track.artist = "Artist";
            track.album = "Album";
            track.year = "1999";
            track.genre = "Rock";

            page.onContextItemSelected(AudioPageDriver.contextItem(page, 1, "Share"));

            Intent send = shadowOf(page).getNextStartedActivity();
            assertEquals(expected[0], "Listening to " + expected[2], send.getStringExtra(Intent.EXTRA_TEXT));
            // Closes before the next page opens and drops it from openPages.
            close(controller);
        }
    }

    @Test
    public void anAssetThatCannotBeOpenedShowsTheTrackAloneOrNoInfo() throws Exception {
        // page id, the toast it shows (or null), the title its info shows (or null for none)
        String[][] pages = {
                {"884c49e7c4", "Unable to get track info", null},
                {"a20badd1c6", null, null},
                {"c166551ede", null, "Track 1"},
                {"ea79d679be", null, null},
                {"f9c7ba387d", "No track info", null}};
        // A null in a row means "none expected", checked with assertEquals or assertNull below.
        for (String[] expected : pages) {
            String id = expected[0];
            ActivityController<? extends Activity> controller = open(id);
            Activity page = controller.get();
            playlist(page).getItem(0).uri = "missing.wav";
            // Clears earlier toasts, so a null expectation means this page showed none, not that
            // an older one is still counted.
            ShadowToast.reset();

            Dialog info = driver.trackInfo(page, 0);

            // Every page must remove the progress dialog.
            assertNull(id + ": the progress is closed", shadowOf(page).getDialogById(3));
            assertEquals(id, expected[1], ShadowToast.getTextOfLatestToast());
            if (expected[2] == null) {
                assertNull(id + ": no info is shown", info);
            } else {
                assertEquals(id, expected[2], dialogText(info, R.id.title_text));
            }
            close(controller);
        }
    }

    @Test
    public void theProgressWithNoTrackToLookUpSaysSo() throws Exception {
        // This page stays open while the second one opens; tearDown closes both.
        Activity page = open("884c49e7c4").get();
        page.showDialog(3);
        driver.runServices();
        assertEquals("No track info for the current track", ShadowToast.getTextOfLatestToast());
        // Here the dialog must still be showing after the toast.
        assertTrue("884c49e7c4 leaves the progress for the user to cancel",
                shadowOf(page).getDialogById(3).isShowing());

        page = open("f9c7ba387d").get();
        page.showDialog(3);
        driver.runServices();
        assertEquals("No track info", ShadowToast.getTextOfLatestToast());
        // f9c7ba387d removes the dialog instead.
        assertNull(shadowOf(page).getDialogById(3));
    }

    @Test
    public void pauseFromTheMenuOfAnyRowOfThePlayingList() throws Exception {
        for (String id : new String[] {"ea79d679be", "f9c7ba387d"}) {
            ActivityController<? extends Activity> controller = open(id);
            Activity page = controller.get();
            // Starts track 0, so the menu action below targets a list that is playing.
            driver.clickRow(page, 0);

            // The menu item is for row 2, not the playing row. The assertion expects the playing
            // track to pause anyway.
            page.onContextItemSelected(groupItem(16, 2));
            // The pause goes through the service, so it must run before the state is read.
            driver.runServices();

            assertTrue(id + ": the playing track 0 pauses for row 2", driver.audioService.isPaused());
            close(controller);
        }
    }

    @Test
    public void pagef9c7ba387dNamesAStreamThatToldNothing() throws Exception {
        Activity page = open("f9c7ba387d").get();
        playlist(page).getItem(3).uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/silent";

        Dialog info = driver.trackInfo(page, 3);

        // Both the toast and an info dialog are expected: the page tells the user and still shows
        // the item's title.
        assertEquals("The stream sent no readable info", ShadowToast.getTextOfLatestToast());
        assertEquals("Live stream", dialogText(info, R.id.title_text));
    }

    /**
     * Records each page so tearDown can close it if the test does not.
     */
    private ActivityController<? extends Activity> open(String id) throws Exception {
        ActivityController<? extends Activity> controller = driver.openPage(id);
        openPages.add(controller);
        return controller;
    }

    /**
     * Removes it first, so a failing closePage still leaves the list shorter and tearDown's loop
     * ends.
     */
    private void close(ActivityController<? extends Activity> controller) throws Exception {
        openPages.remove(controller);
        driver.closePage(controller);
    }
}
