package com.ixlerel.dev423122.app794532;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Batch D1 pages (17871f8f24, 3d76afc220, 59afc4def0, 75088af987, 82ed456766), opened from the
 * home screen, where their own code differs from the reference page's.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesD1Test {

    private AudioPageDriver driver;
    private HttpServer server;
    /** Requests to the stream that answers without any metadata. */
    private final AtomicInteger silentHits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // doInBackground runs on the test thread; onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/silent", exchange -> {
            silentHits.incrementAndGet();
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
    public void page3d76afc220OpensWithoutPlaying() throws Exception {
        Activity page = open("3d76afc220").get();

        assertTrue("the page leaves the first track to the user", driver.audioService.isStopped());
        assertEquals(View.VISIBLE, page.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void page17871f8f24BlinksTheTimeOnlyWhilePaused() throws Exception {
        Activity page = open("17871f8f24").get();
        View time = page.findViewById(R.id.time_current);

        click(page, R.id.pause);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
        assertEquals(View.INVISIBLE, time.getVisibility());

        click(page, R.id.play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void aSharedTrackNamesItsAlbumBeforeItsArtist() throws Exception {
        String[][] pages = {{"3d76afc220", "shareAllowed"}, {"59afc4def0", "shareEnabled"}};
        for (String[] shareSwitch : pages) {
            ActivityController<? extends Activity> controller = open(shareSwitch[0]);
            Activity page = controller.get();
            switchOn(page, shareSwitch[1]);
            AudioItem track = playlist(page).getItem(1);
            track.artist = "Artist";
            track.album = "Album";

            page.onContextItemSelected(AudioPageDriver.contextItem(page, 1, "Share"));

            Intent send = shadowOf(page).getNextStartedActivity();
            assertEquals(shareSwitch[0], "Listening to Track 2 (Album, Artist)", send.getStringExtra(Intent.EXTRA_TEXT));
            close(controller);
        }
    }

    @Test
    public void anAssetThatCannotBeOpenedShowsTheTrackAloneOrNoInfo() throws Exception {
        for (String id : new String[] {"17871f8f24", "3d76afc220", "75088af987", "59afc4def0", "82ed456766"}) {
            ActivityController<? extends Activity> controller = open(id);
            Activity page = controller.get();
            playlist(page).getItem(0).uri = "missing.wav";

            Dialog info = trackInfo(page, 0);

            assertNull(id + ": the progress is closed", shadowOf(page).getDialogById(3));
            if (id.equals("59afc4def0") || id.equals("82ed456766")) {
                assertNull(id + ": no info is shown", info);
            } else {
                assertEquals(id, "Track 1", text(info, R.id.title_text));
                assertEquals(id, "First placeholder track", text(info, R.id.description_text));
            }
            close(controller);
        }
        assertEquals("82ed456766 says why", "Unable to get track info", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void page3d76afc220RemembersAStreamThatToldNothing() throws Exception {
        Activity page = open("3d76afc220").get();
        playlist(page).getItem(3).uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/silent";

        Dialog info = trackInfo(page, 3);
        assertEquals("Live stream", text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());

        // asked again, the page shows the same without asking the stream
        assertTrue(trackInfo(page, 3).isShowing());
        assertEquals(1, silentHits.get());
    }

    @Test
    public void page3d76afc220SaysSoWhenItHasNoTrackToLookUp() throws Exception {
        Activity page = open("3d76afc220").get();

        page.showDialog(3);
        driver.runServices();

        assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getDialogById(3));
    }

    private ActivityController<? extends Activity> open(String id) throws Exception {
        return driver.openFromHome(Class.forName(getClass().getPackage().getName() + ".Audioplayer_1592590857_" + id)
                .asSubclass(Activity.class));
    }

    private void close(ActivityController<? extends Activity> controller) throws Exception {
        controller.pause().stop().destroy();
        driver.runServices();
    }

    private void click(Activity page, int id) throws Exception {
        page.findViewById(id).performClick();
        driver.runServices();
    }

    /** Chooses "Track info" on the row and returns the info dialog it shows, or null. */
    private Dialog trackInfo(Activity page, int position) throws Exception {
        page.onContextItemSelected(AudioPageDriver.contextItem(page, position, "Track info"));
        driver.runServices();
        return shadowOf(page).getDialogById(2);
    }

    private static Playlist playlist(Activity page) {
        return ((PlaylistAdapter) ((RecyclerView) page.findViewById(R.id.recycler)).getAdapter()).getPlaylist();
    }

    private static String text(Dialog dialog, int id) {
        return String.valueOf(((TextView) dialog.findViewById(id)).getText());
    }

    /** Switches on one of the page's own settings, as its maker would. */
    private static void switchOn(Activity page, String flag) throws Exception {
        Field field = page.getClass().getDeclaredField(flag);
        field.setAccessible(true);
        field.setBoolean(page, true);
    }
}
