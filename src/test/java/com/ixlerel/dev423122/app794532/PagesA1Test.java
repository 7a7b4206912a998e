/*
 * Robolectric tests that open several audio player pages through AudioPageDriver and check the
 * behaviour each page has of its own. The pages cover track info for a live stream that sends no
 * metadata, tags read from an asset, pausing from a playlist row, a toast for an unreadable file
 * and the text of a share intent. setUp makes AsyncTask work run synchronously and starts a local
 * HTTP server whose /silent context counts its hits. Each test opens a page, edits items in the
 * driver's playlist, chooses a context menu item and runs the services before it checks the
 * dialogs, toasts or intents.
 */
package com.ixlerel.dev423122.app794532;

import static com.ixlerel.dev423122.app794532.AudioPageDriver.dialogText;
import static com.ixlerel.dev423122.app794532.AudioPageDriver.groupItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pages 06d2e0236d, 2c5adc78f2, 43177a2484, 5b7251c6f2 and 7a0ed9d0bd, opened from the
 * home screen: where their own code differs from the reference page (its jobs are in
 * {@link ReferencePageTest}).
 */
@RunWith(RobolectricTestRunner.class)
public class PagesA1Test {

    /**
     * A new driver is built for each test in setUp, so playlist edits made by one test do not
     * carry into the next.
     */
    private AudioPageDriver driver;
    private HttpServer server;
    /** Requests to the stream that answers without any metadata. */
    private final AtomicInteger silentHits = new AtomicInteger();
    /**
     * This URL can only be built after the server has started, because the port is chosen when the
     * socket binds.
     */
    private String silentStream;

    @Before
    public void setUp() throws Exception {
        // doInBackground runs on the test thread; onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/silent", exchange -> {
            silentHits.incrementAndGet();
            // A length of -1 means no response body is sent, so the stream answers with a bare 200
            // and nothing to read.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        silentStream = "http://127.0.0.1:" + server.getAddress().getPort() + "/silent";
        driver = new AudioPageDriver();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges, and frees its
        // port.
        server.stop(0);
    }

    @Test
    public void page06d2e0236dRemembersAStreamThatToldNothing() throws Exception {
        Activity page = open(Audioplayer_1592590857_06d2e0236d.class);
        makeSilentLiveStream(2);

        Dialog dialog = trackInfo(page, 2);
        assertTrue(dialog.isShowing());
        assertEquals("Streamed track", dialogText(dialog, R.id.title_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());

        // asked again, the page shows the same without asking the stream
        assertTrue(trackInfo(page, 2).isShowing());
        // Two lookups but one hit shows that the second answer came from what the page kept after
        // the first.
        assertEquals(1, silentHits.get());
    }

    @Test
    public void page7a0ed9d0bdShowsNoInfoForAStreamThatToldNothing() throws Exception {
        Activity page = open(Audioplayer_1592590857_7a0ed9d0bd.class);
        makeSilentLiveStream(2);

        trackInfo(page, 2);
        // Dialog id 2 is the info dialog and id 3 is the progress dialog shown during the lookup.
        assertNull("no info dialog after a failed lookup", shadowOf(page).getDialogById(2));
        assertNull("the progress dialog is gone", shadowOf(page).getDialogById(3));

        // asked again, the page shows the track's own info without asking the stream
        Dialog dialog = trackInfo(page, 2);
        assertEquals("Streamed track", dialogText(dialog, R.id.title_text));
        assertEquals(1, silentHits.get());
    }

    @Test
    public void page7a0ed9d0bdShowsTheTagsOfAnAssetInTheirSections() throws Exception {
        Activity page = open(Audioplayer_1592590857_7a0ed9d0bd.class);
        tagPlaceholderAsset(page);

        Dialog dialog = trackInfo(page, 0);

        // This page joins the playlist title and the tag title with a blank line, so "Track 1" and
        // "Tone" give "Track 1\n\nTone". Compare the page tested below, which keeps only "Track
        // 1".
        assertEquals("Track 1\n\nTone", dialogText(dialog, R.id.title_text));
        assertEquals("Maker", dialogText(dialog, R.id.artist_text));
        assertEquals("1999", dialogText(dialog, R.id.year_text));
        // No album tag was added, so the page hides the album section.
        assertEquals(View.GONE, dialog.findViewById(R.id.album_text).getVisibility());
    }

    @Test
    public void page7a0ed9d0bdPausesFromAnyRowOfThePlaylistItPlays() throws Exception {
        Audioplayer_1592590857_7a0ed9d0bd page = (Audioplayer_1592590857_7a0ed9d0bd) open(Audioplayer_1592590857_7a0ed9d0bd.class);
        assertTrue(driver.audioService.isPlaying());

        // The menu item comes from row 1, which shows that pausing does not depend on the row the
        // menu was opened from.
        page.onContextItemSelected(groupItem(16, 1));
        // The pause command reaches the service only once the driver runs the pending service
        // work.
        driver.runServices();

        assertTrue(driver.audioService.isPaused());
    }

    @Test
    public void page5b7251c6f2RefusesTrackInfoForAnUnreadableAsset() throws Exception {
        Activity page = open(Audioplayer_1592590857_5b7251c6f2.class);
        // This uri names an asset the page cannot read, so the lookup fails before any dialog
        // appears.
        driver.audioService.getPlaylist().getItem(0).uri = "missing.wav";

        trackInfo(page, 0);

        assertEquals("Unable to read the audio file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getDialogById(2));
        assertNull(shadowOf(page).getDialogById(3));
    }

    @Test
    public void page5b7251c6f2ShowsTheTagsOfAnAssetInTheirSections() throws Exception {
        Activity page = open(Audioplayer_1592590857_5b7251c6f2.class);
        tagPlaceholderAsset(page);

        Dialog dialog = trackInfo(page, 0);

        assertEquals("Track 1", dialogText(dialog, R.id.title_text));
        assertEquals("Maker", dialogText(dialog, R.id.artist_text));
        assertEquals("1999", dialogText(dialog, R.id.year_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.album_text).getVisibility());
    }

    @Test
    public void page43177a2484SharesATrackWithItsAlbumGenreAndYear() throws Exception {
        Activity page = open(Audioplayer_1592590857_43177a2484.class);
        // getDeclaredField with setAccessible reaches the flag whatever its visibility, so the
        // Share item is enabled.
        Field share = page.getClass().getDeclaredField("shareMenuEnabled");
        share.setAccessible(true);
        share.setBoolean(page, true);
        AudioItem track = driver.audioService.getPlaylist().getItem(1);
        track.artist = "Band";
        track.album = "LP";
        track.genre = "Rock";
        track.year = "1999";

        page.onContextItemSelected(AudioPageDriver.contextItem(page, 1, "Share"));

        Intent send = shadowOf(page).getNextStartedActivity();
        // Track 2's album, genre and year appear in parentheses after its title, while the artist
        // "Band" does not appear in the text.
        assertEquals("Listening to Track 2 (LP, Rock, 1999)", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Activity open(Class<? extends Activity> page) throws Exception {
        return driver.openFromHome(page).get();
    }

    /** Gives the asset of the playlist's first track the title Tone, the artist Maker and the year 1999. */
    private static void tagPlaceholderAsset(Activity page) throws Exception {
        // The transform turns a descriptor and offset into a string key. The source built here
        // then matches the one the page builds when it opens the same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        AssetFileDescriptor afd = page.getAssets().openFd("placeholder.wav");
        // The start offset and length pick out the asset's own slice of the file that holds it.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Maker");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
    }

    /** Makes the playlist's track at {@code position} a live stream that tells nothing about itself. */
    private void makeSilentLiveStream(int position) {
        AudioItem track = driver.audioService.getPlaylist().getItem(position);
        track.uri = silentStream;
        // With the LIVE_STREAM type, a track info lookup requests the silent URL over HTTP.
        track.type = PlayerType.LIVE_STREAM;
    }

    /** Chooses "Track info" in the row's context menu; returns the latest dialog. */
    private Dialog trackInfo(Activity page, int position) throws Exception {
        // contextItem builds the menu item for the given row with the title "Track info".
        page.onContextItemSelected(AudioPageDriver.contextItem(page, position, "Track info"));
        // The lookup and its result callback only complete once the driver runs the service work.
        driver.runServices();
        // If the choice showed no new dialog, this returns whatever dialog was shown last, or null
        // if there was none.
        return ShadowDialog.getLatestDialog();
    }
}
