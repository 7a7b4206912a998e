/*
 * Checks five pages where they differ from the reference page. It covers whether a stream lookup
 * is repeated, how an asset's tags fill the info rows, the genre in shared text, and an asset that
 * cannot be opened shown after a stream's info. A local HTTP server offers three streams: /silent
 * sends an empty reply, /broken fails before answering, and /live sends ICY headers with one
 * metadata block. Counters record requests to the first two. Only one page is open at a time, held
 * in controller; a loop that closes its page sets the field to null so tearDown does not close it
 * twice.
 */
package com.ixlerel.dev423122.app794532;

import static com.ixlerel.dev423122.app794532.AudioPageDriver.dialogText;
import static com.ixlerel.dev423122.app794532.AudioPageDriver.playlist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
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
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pages 21f4d32cc9, 3db8a1602c, 5aad1b11d4, 79fee49e2f, 8401ebc7e3, opened from the
 * home screen, where their own code differs from the reference page's.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesE1Test {

    /**
     * One driver per test; tearDown closes it after any open page.
     */
    private AudioPageDriver driver;
    private HttpServer server;
    /**
     * The base URL is built once the server has started and its system-chosen port is known.
     */
    private String base;
    /** Requests to the stream that answers without any metadata. */
    private final AtomicInteger silentHits = new AtomicInteger();
    /** Requests to the stream whose connection breaks before it answers. */
    private final AtomicInteger brokenHits = new AtomicInteger();
    /** The page open now, closed after each test (its receivers must not outlive the test). */
    private ActivityController<? extends Activity> controller;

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
        // The counter rises before the throw, so each attempt counts even though the JDK server
        // then ends the exchange with no response.
        server.createContext("/broken", exchange -> {
            brokenHits.incrementAndGet();
            throw new java.io.IOException("connection dropped");
        });
        // Follows the ICY stream format: icy-metaint says a metadata block follows every 16 audio
        // bytes. The byte after them gives the block length in units of 16, here 2 for 32 bytes.
        server.createContext("/live", exchange -> {
            byte[] meta = "StreamTitle='Band - Song';".getBytes(StandardCharsets.UTF_8);
            // 16 audio bytes, one length byte and 32 metadata bytes make 49. The 26-byte title
            // string fills part of the block, and the rest stays zero.
            byte[] body = new byte[16 + 1 + 32];
            body[16] = 2;
            System.arraycopy(meta, 0, body, 17, meta.length);
            // The station name header is sent as well, so a page that reads it has a value.
            exchange.getResponseHeaders().add("icy-name", "Test Radio");
            exchange.getResponseHeaders().add("icy-metaint", "16");
            // A fixed length of 49 matches the body exactly.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        driver = new AudioPageDriver();
    }

    @After
    public void tearDown() throws Exception {
        // Null when no page is open or a loop has already closed its own.
        if (controller != null) {
            driver.closePage(controller);
        }
        driver.close();
        server.stop(0);
    }

    @Test
    public void aStreamThatToldNothingIsNotAskedAgainButABrokenOneIs() throws Exception {
        for (String id : new String[] {"21f4d32cc9", "5aad1b11d4"}) {
            // Counters are reset so each page is judged on its own requests.
            silentHits.set(0);
            brokenHits.set(0);
            Activity page = open(id).get();

            playlist(page).getItem(3).uri = base + "/silent";
            Dialog info = driver.trackInfo(page, 3);
            assertEquals(id, "Live stream", dialogText(info, R.id.title_text));
            assertEquals(id, View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
            // A second lookup of the same empty stream must not reach the server.
            driver.trackInfo(page, 3);
            assertEquals(id + ": the same answer is shown without asking", 1, silentHits.get());

            playlist(page).getItem(3).uri = base + "/broken";
            driver.trackInfo(page, 3);
            // The count before the repeat lookup; it must grow, so a failed connection is not
            // remembered the way an empty answer is.
            int asked = brokenHits.get();
            driver.trackInfo(page, 3);
            assertTrue(id + ": a failed connection may work later", brokenHits.get() > asked);
            // Closed here and cleared, so tearDown does not close it again.
            driver.closePage(controller);
            controller = null;
        }
    }

    @Test
    public void anAssetsTagsFillTheirOwnRows() throws Exception {
        // Set once before the loop; keys built from the offset alone let both pages' lookups match
        // the metadata added below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        for (String id : new String[] {"3db8a1602c", "79fee49e2f"}) {
            Activity page = open(id).get();
            // The descriptor is used only to build the key and is not closed here.
            AssetFileDescriptor afd = page.getAssets().openFd("placeholder.wav");
            DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Maker");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Disc");

            Dialog info = driver.trackInfo(page, 0);

            // 3db8a1602c shows the tagged title in place of the track's, 79fee49e2f keeps the track's
            assertEquals(id, id.equals("3db8a1602c") ? "Tone" : "Track 1", dialogText(info, R.id.title_text));
            assertEquals(id, "Maker", dialogText(info, R.id.artist_text));
            assertEquals(id, "Disc", dialogText(info, R.id.album_text));
            // No year tag was added, so the year row must be hidden.
            assertEquals(id, View.GONE, info.findViewById(R.id.year_text).getVisibility());
            driver.closePage(controller);
            controller = null;
        }
    }

    @Test
    public void page3db8a1602cNamesTheGenreOfASharedTrack() throws Exception {
        Activity page = open("3db8a1602c").get();
        // Set through reflection on the page's own class; getDeclaredField throws
        // NoSuchFieldException if the field is declared only in a superclass.
        Field share = page.getClass().getDeclaredField("shareAllowed");
        share.setAccessible(true);
        share.setBoolean(page, true);
        AudioItem track = playlist(page).getItem(1);
        track.artist = "Artist";
        track.album = "Album";
        track.genre = "Rock";
        track.year = "1999";

        page.onContextItemSelected(AudioPageDriver.contextItem(page, 1, "Share"));

        Intent send = shadowOf(page).getNextStartedActivity();
        // Artist, genre and year appear; the album is left out even though it was set.
        assertEquals("Listening to Track 2 (Artist, Rock, 1999)", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void page3db8a1602cShowsAnAssetItCannotOpenWithoutAnEarlierStreamsStatus() throws Exception {
        Activity page = open("3db8a1602c").get();
        playlist(page).getItem(3).uri = base + "/live";
        Dialog stream = driver.trackInfo(page, 3);
        // The live stream's metadata makes the status row visible.
        assertEquals(View.VISIBLE, stream.findViewById(R.id.shoutcast_text).getVisibility());
        ((AlertDialog) stream).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric prepares a managed dialog only when it creates it: a fresh one shows the next
        page.removeDialog(2);
        // Row 0 now names an asset that is not in the app, so its lookup fails.
        playlist(page).getItem(0).uri = "missing.wav";

        Dialog info = driver.trackInfo(page, 0);

        assertEquals("Track 1", dialogText(info, R.id.title_text));
        assertEquals("First placeholder track", dialogText(info, R.id.description_text));
        // The status row the stream turned on must not carry over into this track's info.
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    /**
     * Keeps the controller so tearDown can close the page if the test ends without doing so.
     */
    private ActivityController<? extends Activity> open(String id) throws Exception {
        controller = driver.openPage(id);
        return controller;
    }
}
