/*
 * Drives AudioCacheService through its start commands and checks each outcome in three places: the
 * local broadcasts caught by one receiver, the service's own cache queries, and the bytes of the
 * saved file. Each test makes a service with startService and sends actions with send or download.
 * runStartedServices runs every helper IntentService the cache service starts on the test thread,
 * so a download has finished by the time download returns. The loopback server, the receiver and
 * the static map registration are set up before each test and removed after it, so no test sees
 * another's cache.
 */
package com.ixlerel.dev423122.app794532;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The cache service as the pages drive it: DOWNLOAD and DELETE actions, the cache files set
 * through its binder, answers read from its local broadcasts; the downloads come from an HTTP
 * server on loopback. The helper services it starts are run here in the order they were started.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Prefixes for intent actions, broadcast actions and extras; a full name is a prefix plus its
     * suffix, e.g. ACTION + "DOWNLOAD" or EXTRA + "FROM_URI".
     */
    private static final String ACTION = "com.ixlerel.dev423122.app794532.AudioCache.action.";
    private static final String BROADCAST = "com.ixlerel.dev423122.app794532.AudioCache.broadcast.";
    private static final String EXTRA = "com.ixlerel.dev423122.app794532.extra.";
    /**
     * Name of the cache index file given to setCurrentFile and registerMap; a later service that
     * uses the same name reads back the earlier one's cache.
     */
    private static final String INDEX = "audio_cache.dat";

    private Application app;
    private HttpServer server;
    private byte[] body;
    private String trackUri;
    /**
     * Every service built by startService, kept so tearDownServices can destroy all of them,
     * including the two made in the read-back test.
     */
    private final List<ServiceController<AudioCacheService>> controllers = new ArrayList<ServiceController<AudioCacheService>>();
    /** What a page's cache receiver gets ("STATUS_CHANGE DOWNLOADED", "DELETED", …) and the downloader's progress. */
    private final List<String> received = new ArrayList<String>();
    /**
     * Reduces each broadcast to the last dot segment of its action plus STATUS or, if that is
     * absent, PROGRESS_BYTES. For example, a STATUS_CHANGE broadcast with STATUS DOWNLOADED
     * becomes "STATUS_CHANGE DOWNLOADED", and a final progress of 102400 bytes becomes "PROGRESS
     * 102400".
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
            if (intent.hasExtra(EXTRA + "STATUS")) {
                event += " " + intent.getStringExtra(EXTRA + "STATUS");
            } else if (intent.hasExtra(EXTRA + "PROGRESS_BYTES")) {
                event += " " + intent.getLongExtra(EXTRA + "PROGRESS_BYTES", 0);
            }
            received.add(event);
        }
    };

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // A 100 KiB body where byte i is i*31 cut to 8 bits, so the content changes along the file
        // and assertArrayEquals catches any lost, repeated or shifted bytes.
        body = new byte[100 * 1024];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        // Port 0 lets the system choose a free port, which is read back from getAddress to build
        // trackUri.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only /music/track.mp3 is found; any other path, such as missing.mp3, gets a 404
                // as text/plain, and length -1 means no body is sent.
                boolean found = exchange.getRequestURI().getPath().equals("/music/track.mp3");
                exchange.getResponseHeaders().set("Content-Type", found ? "audio/mpeg" : "text/plain");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                if (found) {
                    out.write(body);
                }
                out.close();
            }
        });
        server.start();
        trackUri = "http://127.0.0.1:" + server.getAddress().getPort() + "/music/track.mp3";

        // Adding the DEFAULT category keeps broadcasts that carry it matching; a filter without it
        // would reject them.
        IntentFilter filter = new IntentFilter();
        for (String event : new String[] {"STATUS_CHANGE", "DOWNLOADED", "DELETED", "ERROR", "LOADED"}) {
            filter.addAction(BROADCAST + event);
        }
        filter.addAction("com.ixlerel.dev423122.app794532.FileDownloader.broadcast.PROGRESS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Dropping the LocalBroadcastManager singleton first means receivers from earlier tests no
        // longer hear anything, and this receiver is registered on the new instance.
        AudioPageDriver.forgetLocalBroadcastReceivers();
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // a new process starts without the maps registered by an earlier one
        AudioCacheService.registerMap(INDEX, null);
    }

    @After
    public void tearDown() {
        // Destroys the services and clears the static map so that the next test starts like a new
        // process with a fresh server port.
        tearDownServices();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        AudioCacheService.registerMap(INDEX, null);
        server.stop(0);
    }

    /**
     * Tests the full DOWNLOAD path: both status changes, the DOWNLOADED event, the item state, the
     * saved bytes and a last progress report equal to the 102400 byte body.
     */
    @Test
    public void downloadActionPutsTheTrackInTheCacheAndReportsIt() throws Exception {
        AudioCacheService service = startService();

        download(service, trackUri);

        assertTrue(received.contains("STATUS_CHANGE DOWNLOADING"));
        assertTrue(received.contains("STATUS_CHANGE DOWNLOADED"));
        assertTrue(received.contains("DOWNLOADED"));
        assertTrue(service.isCached(trackUri));
        CacheItem item = service.getItem(trackUri);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertArrayEquals(body, Files.readAllBytes(new File(service.getFilePath(item.fileName)).toPath()));
        assertTrue(received.contains("PROGRESS " + body.length));
    }

    @Test
    public void deleteActionRemovesTheCachedFile() throws Exception {
        AudioCacheService service = startService();
        download(service, trackUri);
        File file = new File(service.getFilePath(service.getItem(trackUri).fileName));

        send(service, ACTION + "DELETE", trackUri);
        // The delete finishes off the main thread, so this polls up to 500 times 10 ms apart,
        // about 5 s, idling the main looper each time so a DELETED broadcast posted there is
        // delivered.
        for (int i = 0; i < 500 && !received.contains("DELETED"); i++) {
            Thread.sleep(10); // the file is deleted in the background
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(received.contains("DELETED"));
        assertFalse(file.exists());
        assertFalse(service.isCached(trackUri));
    }

    /**
     * A 404 from the server: the error is reported, nothing is cached and no file is left at the
     * item's path; getItem still returns an item for the missing uri.
     */
    @Test
    public void failedDownloadIsReportedAsAnError() throws Exception {
        AudioCacheService service = startService();
        String missing = trackUri.replace("track.mp3", "missing.mp3");

        download(service, missing);

        assertTrue(received.contains("STATUS_CHANGE ERROR"));
        assertTrue(received.contains("ERROR"));
        assertFalse(received.contains("DOWNLOADED"));
        assertFalse(service.isCached(missing));
        assertFalse(new File(service.getFilePath(service.getItem(missing).fileName)).exists());
    }

    /**
     * Destroying the services and clearing the map acts like the end of the process, so the second
     * service can only know the track from what was written to disk.
     */
    @Test
    public void cachedTrackIsReadBackByTheNextServiceInstance() throws Exception {
        download(startService(), trackUri);
        tearDownServices();
        AudioCacheService.registerMap(INDEX, null); // the process ends

        AudioCacheService service = startService();

        assertTrue(service.isCached(trackUri));
        CacheItem item = service.getItem(trackUri);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertEquals(body.length, new File(service.getFilePath(item.fileName)).length());
    }

    /**
     * SAVE_CACHE and LOAD_CACHE are sent one after the other before any helper runs.
     */
    @Test
    public void loadOfTheFileBeingSavedWaitsUntilTheSaveEnds() throws Exception {
        AudioCacheService service = startService();
        download(service, trackUri);
        received.clear();

        send(service, ACTION + "SAVE_CACHE", null);
        send(service, ACTION + "LOAD_CACHE", null);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one started service, the saver: the load has not started a helper of its own
        // while the save is still pending.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals(1, started.size());
        assertEquals(AudioCacheSaver.class.getName(), started.get(0).getComponent().getClassName());
        runStartedServices(); // the save, then the load that waited for it
        assertTrue(received.contains("LOADED"));
        assertTrue(service.isCached(trackUri));
    }

    /** Creates the service and, as a page does once bound, sets the shared cache file. */
    @SuppressWarnings("unchecked")
    private AudioCacheService startService() throws Exception {
        // The service is created but not started; intents reach it only through send.
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        controllers.add(controller);
        // onBind returns an IBinder, so the cast to ServiceBinder is unchecked; its serviceRef
        // yields this service instance.
        ServiceBinder<AudioCacheService> binder = (ServiceBinder<AudioCacheService>) controller.get().onBind(new Intent());
        AudioCacheService service = binder.serviceRef.get();
        service.setCurrentFile(INDEX);
        // Runs any helper that setCurrentFile started, such as a load of an existing index, before
        // the test uses the service.
        runStartedServices();
        return service;
    }

    private void tearDownServices() {
        for (ServiceController<AudioCacheService> controller : controllers) {
            controller.destroy();
        }
        controllers.clear();
    }

    private void download(AudioCacheService service, String uri) throws Exception {
        send(service, ACTION + "DOWNLOAD", uri);
        runStartedServices();
    }

    private void send(AudioCacheService service, String action, String uri) {
        // Calls onStartCommand directly, so the intent reaches this exact instance at once;
        // FROM_URI is set even when null, as for SAVE_CACHE and LOAD_CACHE.
        Intent intent = new Intent(action, null, app, AudioCacheService.class);
        intent.putExtra(EXTRA + "FROM_URI", uri);
        service.onStartCommand(intent, 0, 1);
    }

    /** Runs the downloader, saver, loader and updater that the cache service started. */
    private void runStartedServices() throws Exception {
        // Idles first so work posted to the main looper can start its helpers. Each queued intent
        // then builds the named IntentService and runs its protected onHandleIntent by reflection
        // on this thread, followed by another idle so its broadcasts arrive and any services it
        // starts join the queue. The loop ends when none are left. A started class that is not an
        // IntentService fails asSubclass.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            IntentService helper = Robolectric.buildService(type, intent).create().get();
            java.lang.reflect.Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(helper, intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
