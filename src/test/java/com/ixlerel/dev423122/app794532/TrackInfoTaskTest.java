/*
 * Runs the track-info tasks and the playlist adapter under Robolectric against a local HTTP server
 * that serves an ICY-style stream at /live. Each test starts a task and then idles the main looper
 * before asserting. Background work has already run by then, so idling is what delivers the
 * results. The stream listener appends results and error strings to the shared calls list in
 * arrival order, so a test can check how error and result callbacks interleave.
 */
package com.ixlerel.dev423122.app794532;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** The track-info tasks (an asset's tags, a live stream's ICY data, their failures) and the playlist rows. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {

    /**
     * Created fresh in setUp and stopped in tearDown, so no test sees another test's server.
     */
    private HttpServer server;
    private String base;
    /**
     * Holds LoadResult objects, "source code" error strings and, in the adapter test, context-menu
     * positions, which is why its element type is Object.
     */
    private final List<Object> calls = new ArrayList<>();

    /**
     * Errors are flattened to a "source code" string so a test can compare them with assertEquals.
     */
    private final StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
        @Override
        public void onResult(LoadResult result) {
            calls.add(result);
        }

        @Override
        public void onError(String source, int code) {
            calls.add(source + " " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        // doInBackground runs on the test thread; onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 makes the OS pick a free port, and backlog 0 leaves the queue size to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live", exchange -> {
            // icy-metaint is sent only when the client asks with Icy-MetaData: 1. Without it, the
            // metadata block in the body cannot be told apart from audio.
            boolean wantsMetadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
            // The 16 audio bytes match the icy-metaint value of 16, so the length byte comes right
            // after them.
            byte[] body = icyBody(16, "StreamTitle='Band - Song';StreamUrl='';");
            exchange.getResponseHeaders().add("icy-name", "Test Radio");
            exchange.getResponseHeaders().add("icy-genre", "Jazz");
            exchange.getResponseHeaders().add("icy-br", "128");
            if (wantsMetadata) {
                exchange.getResponseHeaders().add("icy-metaint", "16");
            }
            // The declared length equals the body, so the response has a fixed size instead of
            // being chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void assetTaskReadsTheAssetsTags() throws Exception {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("placeholder.wav");
        // The shadow keys metadata by this descriptor, offset and length triple. The retriever
        // returns these tags only when it is given the same triple.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Maker");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        List<TrackInfo> infos = new ArrayList<>();

        // The cast gives the method reference its target type.
        new AssetInfoTask((TrackInfoCallback) infos::add).execute(afd);
        // Runs the queued onPostExecute, which hands the TrackInfo to the callback.
        shadowOf(Looper.getMainLooper()).idle();

        TrackInfo info = infos.get(0);
        assertEquals("Tone", info.title);
        assertEquals("Maker", info.artist);
        assertEquals("2020", info.year);
        // No album tag was registered, so an empty string is expected rather than null.
        assertEquals("", info.album);
        // The duration tag "1000" comes back parsed as a long.
        assertEquals(1000L, info.duration);
    }

    @Test
    public void streamTaskReadsTheIcyHeadersAndStreamTitle() {
        new StreamInfoTask2(listener).execute(base + "/live");
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one callback means the stream task reported no error alongside its result.
        assertEquals(1, calls.size());
        LoadResult result = (LoadResult) calls.get(0);
        assertEquals(1, result.status);
        assertEquals(128, result.bitrate);
        assertEquals("Test Radio", result.stationName);
        assertEquals("Jazz", result.stationGenre);
        // The title is the text between the quotes of StreamTitle in the metadata block.
        assertEquals("Band - Song", result.getSongTitle());
    }

    @Test
    public void failuresReachTheErrorCallbackThenAnEmptyResult() throws Exception {
        // Binding and then closing a socket yields a port that nothing listens on, so connecting
        // to it is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // No context is registered for /missing, so the server answers it with 404.
        String missing = base + "/missing";
        String refused = "http://127.0.0.1:" + closedPort + "/live";

        new StreamInfoTask2(listener).execute(missing);
        new StreamInfoTask2(listener).execute(refused);
        // Both tasks finished their background work during execute; idling delivers their
        // callbacks in start order.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(missing + " " + StreamInfoTask2.ERROR_HTTP, calls.get(0));
        // assertSame shows that LoadResult.empty() returns one shared instance, and that each
        // error is followed by it.
        assertSame(LoadResult.empty(), calls.get(1));
        assertEquals(refused + " " + StreamInfoTask2.ERROR_CONNECTION, calls.get(2));
        assertSame(LoadResult.empty(), calls.get(3));
    }

    @Test
    public void unreadableFileGivesNoTrackInfo() {
        List<TrackInfo> infos = new ArrayList<>();
        // Registering an exception for this path makes the retriever throw when given it.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/no/such/file.mp3"),
                new IllegalArgumentException("unreadable"));

        new StreamInfoTask((TrackInfoCallback) infos::add).execute("/no/such/file.mp3");
        shadowOf(Looper.getMainLooper()).idle();

        // The task still calls back exactly once, passing null.
        assertEquals(1, infos.size());
        assertNull(infos.get(0));
    }

    @Test
    public void adapterRowsShowTheirTrackAndReportClicksAndContextMenus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The four arrays give each track's path, title, description and type; only the second
        // track has a description.
        Playlist playlist = new Playlist.PlaylistExpander("p", "P").expand(new String[] {"a.wav", "b.wav"},
                new String[] {"One", "Two"}, new String[] {"", "Second"}, new String[] {"asset", "asset"}).build();
        // Index 1 is current, so only the second row should show its indicator.
        playlist.setCurrentIndex(1);
        List<Integer> clicks = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new PlaylistAdapter(activity, clicks::add, (menu, position) -> calls.add(position),
                playlist, R.layout.audio_list_row_audioplayer_1592590857_1c216c80ec));
        activity.setContentView(list);
        // Idling lets the RecyclerView lay out, so view holders exist for both positions.
        shadowOf(Looper.getMainLooper()).idle();

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Two", ((TextView) second.findViewById(R.id.audio_row_title)).getText().toString());
        // An empty description hides its view entirely, while a non-current row keeps its
        // indicator's space by using INVISIBLE.
        assertEquals(View.GONE, first.findViewById(R.id.audio_row_description).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.audio_row_indicator).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.audio_row_indicator).getVisibility());

        second.performClick();
        first.createContextMenu(new ContextMenuBuilder(activity));

        assertEquals(Arrays.asList(1), clicks);
        // Only the context menu's position 0 is present, because no stream task ran in this test.
        assertEquals(Arrays.asList((Object) 0), calls);
    }

    /** {@code audio} bytes of audio, one metadata block holding {@code metadata}, then more audio. */
    private static byte[] icyBody(int audio, String metadata) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[audio], 0, audio);
        byte[] text = metadata.getBytes(StandardCharsets.UTF_8);
        // The length byte counts 16-byte units, rounded up. For example, the 39-byte StreamTitle
        // text gives (39+15)/16 = 3 blocks, or 48 bytes.
        int blocks = (text.length + 15) / 16;
        // write(int) keeps only the low byte, so this helper supports at most 255 blocks.
        out.write(blocks);
        // The block starts zeroed, so text shorter than the block is padded with zero bytes.
        byte[] block = new byte[blocks * 16];
        System.arraycopy(text, 0, block, 0, text.length);
        out.write(block, 0, block.length);
        // Trailing audio follows the block; the body used in setUp totals 16+1+48+16 = 81 bytes.
        out.write(new byte[audio], 0, audio);
        return out.toByteArray();
    }
}
