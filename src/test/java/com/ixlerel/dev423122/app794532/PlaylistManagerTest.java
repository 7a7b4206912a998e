/*
 * Drives the playlist manager IntentServices directly. Each test builds intents with the action
 * and extra names a page uses, feeds them through one service instance, and records the local
 * broadcasts the service sends back. The reference manager is checked for expanding from the
 * page's resource arrays and saving, and for a save then load round trip. A third test finds every
 * manager class compiled beside Playlist.class and runs the same sequence against each: expand,
 * load, stale, not found, empty name and cancel. The managers keep their current playlist in
 * static state, which tests set before running. Their static methods are found by signature
 * through reflection, because their names vary.
 */
package com.ixlerel.dev423122.app794532;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The playlist managers, started with the intents a page sends them; results are read from their
 * local broadcasts, their status and the playlist they hand over.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    private static final String APP = "com.ixlerel.dev423122.app794532.";
    /**
     * Extra keys share one prefix for every manager, while action and broadcast names carry the
     * page id through prefix().
     */
    private static final String EXTRA = APP + "PlaylistManager.extra.";
    private static final String REF = "1c216c80ec";
    /**
     * Same pattern as the file names the every-manager test builds for other ids.
     */
    private static final String FILE = "Audioplayer_1592590857_1c216c80ec_playlist.json";

    private Application app;
    /** What the page's receiver gets: "PLAYLIST_LOADED", "ERROR STALE", … */
    private final List<String> received = new ArrayList<String>();
    /** The file name and playlist id that came with each broadcast. */
    private final List<String> details = new ArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The current playlist is static, so a value left by an earlier test would otherwise reach
        // the next one.
        Audioplayer_1592590857_1c216c80ec_PlaylistManager.setCurrentPlaylist(null);
    }

    /**
     * For REF this gives
     * "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager.",
     * followed by "action.LOAD" for an intent or "broadcast.ERROR" for a broadcast.
     */
    private static String prefix(String id) {
        return APP + "Audioplayer_1592590857_" + id + ".PlaylistManager.";
    }

    private void listen(String id) {
        IntentFilter filter = new IntentFilter();
        for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED",
                "PLAYLIST_EXPANDED", "ERROR"}) {
            filter.addAction(prefix(id) + "broadcast." + b);
        }
        // An intent filter only matches an intent whose categories it all lists, so broadcasts
        // sent with the default category need it here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers from earlier iterations keep listening, but their actions carry another id, so
        // only the current manager's broadcasts reach the lists.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Keeps the text after the last dot: "...broadcast.PLAYLIST_NOT_LOADED" with
                // status "STALE" is recorded as "PLAYLIST_NOT_LOADED STALE".
                String what = action.substring(action.lastIndexOf('.') + 1);
                String status = intent.getStringExtra(EXTRA + "STATUS");
                received.add((status == null) ? what : what + " " + status);
                // A missing extra prints as "null", and the expected string in the every-manager
                // test relies on that.
                details.add(intent.getStringExtra(EXTRA + "FILENAME") + " " + intent.getStringExtra(EXTRA + "PLAYLIST_ID"));
            }
        }, filter);
    }

    private static Intent intent(String id, String action, String filename) {
        Intent i = new Intent(prefix(id) + "action." + action);
        if (filename != null) {
            i.putExtra(EXTRA + "FILENAME", filename);
        }
        return i;
    }

    private static Intent load(String id, String filename, long maxAgeMillis) {
        // The manager compares the saved file's age with this value. A file written more than 1 ms
        // earlier is reported STALE in the every-manager test.
        return intent(id, "LOAD", filename).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAgeMillis);
    }

    /** Runs the intents through one instance of the manager, as startService would. */
    private void run(Class<? extends IntentService> manager, Intent... intents) throws Exception {
        // create() runs onCreate, which gives the IntentService its worker looper. The intents are
        // then handed to onStartCommand directly instead of through startService.
        IntentService service = Robolectric.buildService(manager).create().get();
        // The worker looper is a private field, read by reflection so the test can idle it.
        // Without idling, onHandleIntent would not run.
        Field looperField = IntentService.class.getDeclaredField("mServiceLooper");
        looperField.setAccessible(true);
        Looper looper = (Looper) looperField.get(service);
        int startId = 0;
        for (Intent i : intents) {
            i.setClass(app, manager);
            // startId counts up from 1 as startService would. Idling after each intent handles it
            // before the next one is queued, so broadcasts arrive in intent order.
            service.onStartCommand(i, 0, ++startId);
            shadowOf(looper).idle();
        }
        // Local broadcasts are delivered through the main looper, so idling it last hands them all
        // to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the playlist a page holds before a refresh: same four arrays, id
     * "Audioplayer_1592590857_<id>/playlist_99", automatic loading and repeat of all tracks.
     */
    private Playlist template(String id) {
        // as the page's expandPlaylist makes it
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(app);
        pe.id = "Audioplayer_1592590857_" + id + "/playlist_99";
        pe.loadMode = Playlist.LoadMode.AUTOMATIC;
        pe.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // a refresh expands the playlist the page already shows: its tracks are not added twice
        return pe.addTracks(app, R.array.Audioplayer_1592590857_1c216c80ec_track_files,
                R.array.Audioplayer_1592590857_1c216c80ec_track_titles,
                R.array.Audioplayer_1592590857_1c216c80ec_track_descriptions,
                R.array.Audioplayer_1592590857_1c216c80ec_track_types).build();
    }

    /**
     * Builds the reference tracks, shuffles them and selects the last one, so a load must bring
     * back the order, the current index and the shuffle mode, not just the tracks.
     */
    private Playlist saved() {
        Playlist p = new Playlist.PlaylistExpander(app).addTracks(app,
                R.array.Audioplayer_1592590857_1c216c80ec_track_files,
                R.array.Audioplayer_1592590857_1c216c80ec_track_titles,
                R.array.Audioplayer_1592590857_1c216c80ec_track_descriptions,
                R.array.Audioplayer_1592590857_1c216c80ec_track_types).build();
        p.id = "Audioplayer_1592590857_1c216c80ec/playlist_99";
        p.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        p.shuffle();
        p.setCurrentIndex(p.size() - 1);
        return p;
    }

    /**
     * Passes the four array resource ids and asks for a save afterwards, so one EXPAND yields both
     * PLAYLIST_EXPANDED and PLAYLIST_SAVED.
     */
    private static Intent expand(String id, String filename) {
        return intent(id, "EXPAND", filename)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1592590857_1c216c80ec_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1592590857_1c216c80ec_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_1c216c80ec_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_1c216c80ec_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private String[] array(int resId) {
        return app.getResources().getStringArray(resId);
    }

    private PlaylistStatus status() {
        return Audioplayer_1592590857_1c216c80ec_PlaylistManager.getStatus(app);
    }

    @Test
    public void expandsFromThePageArraysAndSavesTheResult() throws Exception {
        listen(REF);
        // EXPAND works on the manager's current playlist, so the template must be set first.
        Audioplayer_1592590857_1c216c80ec_PlaylistManager.setCurrentPlaylist(template(REF));
        run(Audioplayer_1592590857_1c216c80ec_PlaylistManager.class, expand(REF, FILE));

        assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED]", received.toString());
        assertEquals(PlaylistStatus.SAVED, status());
        Playlist p = Audioplayer_1592590857_1c216c80ec_PlaylistManager.getCurrentPlaylist();
        String[] files = array(R.array.Audioplayer_1592590857_1c216c80ec_track_files);
        String[] titles = array(R.array.Audioplayer_1592590857_1c216c80ec_track_titles);
        String[] descriptions = array(R.array.Audioplayer_1592590857_1c216c80ec_track_descriptions);
        String[] types = array(R.array.Audioplayer_1592590857_1c216c80ec_track_types);
        assertEquals(files.length, p.size());
        for (int i = 0; i < files.length; i++) {
            AudioItem item = p.getItem(i);
            // Each item's type prints as its array entry in upper case, so item i must match the
            // i-th entry of all four arrays.
            assertEquals(files[i] + " " + titles[i] + " " + descriptions[i] + " " + types[i].toUpperCase(),
                    item.uri + " " + item.title + " " + item.description + " " + item.type);
        }
        assertTrue(p.getItem(0).isAsset());
        // The arrays put an asset first and a live stream last; both kinds must survive expanding.
        assertTrue(p.getItem(files.length - 1).type.isLive());
        assertEquals("Audioplayer_1592590857_1c216c80ec/playlist_99", p.id);
        // The manager writes the save into the app's files directory under the name from the
        // intent.
        assertTrue(new File(app.getFilesDir(), FILE).isFile());
    }

    @Test
    public void savedPlaylistLoadsBackWithItsTracksOrderAndCurrentTrack() throws Exception {
        listen(REF);
        Playlist p = saved();
        Audioplayer_1592590857_1c216c80ec_PlaylistManager.setCurrentPlaylist(p);
        run(Audioplayer_1592590857_1c216c80ec_PlaylistManager.class,
                intent(REF, "SAVE", FILE), load(REF, FILE, 86400000L));

        assertEquals("[PLAYLIST_SAVED, PLAYLIST_LOADED]", received.toString());
        assertEquals(PlaylistStatus.FRESH, status());
        Playlist back = Audioplayer_1592590857_1c216c80ec_PlaylistManager.getCurrentPlaylist();
        // The loaded playlist is a new object but holds the same tracks in the same shuffled
        // order.
        assertTrue(back != p && back.isSamePlaylist(p) && back.hasSameOrder(p));
        assertEquals(p.size(), back.size());
        assertEquals(p.size() - 1, back.getCurrentIndex());
        assertEquals(p.getCurrentItem().title, back.getCurrentItem().title);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, back.shuffleMode);
    }

    /**
     * Every manager (the reference page's among them) as its page drives it: expand and save, load
     * fresh, stale, through its own load intent, not found, with no name, after a cancel, and an
     * expand after a cancel.
     */
    @Test
    public void everyManagerExpandsSavesAndLoadsBack() throws Exception {
        // Matches only manager class files and captures their ten-hex-digit id. Inner classes such
        // as "..._PlaylistManager$1.class" do not match.
        Pattern name = Pattern.compile("Audioplayer_1592590857_([0-9a-f]{10})_PlaylistManager\\.class");
        // The manager classes are found as files in the directory that holds Playlist.class, so
        // this needs the test classes on disk, not in a jar.
        File dir = new File(Playlist.class.getResource("Playlist.class").toURI()).getParentFile();
        int size = array(R.array.Audioplayer_1592590857_1c216c80ec_track_files).length;
        List<String> failures = new ArrayList<String>();
        int count = 0;
        for (String f : dir.list()) {
            Matcher m = name.matcher(f);
            if (!m.matches()) {
                continue;
            }
            count++;
            String id = m.group(1);
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> manager = (Class<? extends IntentService>)
                    Class.forName(APP + f.substring(0, f.length() - ".class".length()));
            received.clear();
            details.clear();
            listen(id);
            // A static void method taking a Playlist is the manager's setter for the current
            // playlist.
            staticCall(manager, void.class, Playlist.class, template(id));
            String file = "Audioplayer_1592590857_" + id + "_playlist.json";
            String playlistId = "Audioplayer_1592590857_" + id + "/playlist_99";
            // Expand and save, then load with a one-day age: the first three broadcasts, EXPANDED,
            // SAVED and LOADED.
            run(manager, expand(id, file), load(id, file, 86400000L));
            // A static no-argument method returning Playlist is the getter. The id and size it
            // returns end the compared string.
            Object back = staticCall(manager, Playlist.class, null, null);
            Object status = staticCall(manager, PlaylistStatus.class, ContextWrapper.class, app);
            // Waiting 5 ms makes the saved file older than the 1 ms maximum age of the next load,
            // which must then report STALE.
            Thread.sleep(5);
            // The manager's own builder for a load intent, taking a Context and a file name. It
            // goes through the two-argument staticCall with the file as the name.
            Intent loadIntent = (Intent) staticCall(manager, Intent.class, Context.class, app, file);
            // Four loads in one instance: stale, the manager's own intent (loaded), "none.json"
            // (NOT_FOUND), and an empty name (ERROR_LOADING).
            run(manager, load(id, file, 1), loadIntent, load(id, "none.json", 0), load(id, "", 0));
            // CANCEL sends no broadcast of its own. The load after it reports ERROR
            // CANCELLED_LOADING, and the status keeps that value.
            run(manager, intent(id, "CANCEL", null), load(id, file, 0));
            Object lastStatus = staticCall(manager, PlaylistStatus.class, ContextWrapper.class, app);
            // After a cancel, an expand fails too, with ERROR CANCELLED_EXPANDING.
            run(manager, intent(id, "CANCEL", null), expand(id, file));
            Object expandStatus = staticCall(manager, PlaylistStatus.class, ContextWrapper.class, app);

            // Broadcasts, their details, three statuses and the loaded playlist are joined into
            // one string, so a failure shows the whole run of a manager at once.
            String got = received + " " + details + " " + status + " " + lastStatus + " " + expandStatus + " "
                    + ((back instanceof Playlist) ? ((Playlist) back).id + " " + ((Playlist) back).size() : back);
            // In the details, expand broadcasts carry no file name, while save, stale, not-found
            // and cancelled-load broadcasts carry no playlist id. The empty name prints as "
            // null", which is why two spaces follow its comma.
            String expected = "[PLAYLIST_EXPANDED, PLAYLIST_SAVED, PLAYLIST_LOADED, PLAYLIST_NOT_LOADED STALE,"
                    + " PLAYLIST_LOADED, PLAYLIST_NOT_LOADED NOT_FOUND, ERROR ERROR_LOADING, ERROR CANCELLED_LOADING,"
                    + " ERROR CANCELLED_EXPANDING] [null " + playlistId + ", " + file + " null, " + file + " " + playlistId
                    + ", " + file + " null, " + file + " " + playlistId + ", none.json null,  null, " + file + " null, "
                    + "null " + playlistId + "] FRESH CANCELLED_LOADING CANCELLED_EXPANDING "
                    + playlistId + " " + size;
            if (!got.equals(expected)) {
                failures.add(id + ": " + got);
            }
        }
        // The count ties the loop to exactly 132 manager classes, so a missing or extra class
        // fails even if every found one passes.
        assertEquals(132, count);
        // Collecting failures instead of asserting inside the loop reports every failing manager,
        // one per line.
        assertEquals("", String.join("\n", failures));
    }

    /**
     * With no name, staticCall looks for methods of zero or one parameter.
     */
    private static Object staticCall(Class<?> cls, Class<?> returns, Class<?> param, Object arg)
            throws Exception {
        return staticCall(cls, returns, param, arg, null);
    }

    /**
     * Calls every static method of the manager with this return type and these parameters (the
     * managers name them differently: the playlist's setter and getter, the status reader, the
     * load intent); all of one kind must agree.
     */
    private static Object staticCall(Class<?> cls, Class<?> returns, Class<?> param, Object arg,
            String name) throws Exception {
        Object result = null;
        boolean found = false;
        for (Method method : cls.getDeclaredMethods()) {
            Class<?>[] params = method.getParameterTypes();
            // Keeps a method only if it is static, has exactly this return type, and has 0
            // parameters when param is null, 1 when name is null, else 2. Its first parameter must
            // accept the given class, so passing ContextWrapper.class matches methods declared
            // with Context or ContextWrapper.
            if (!Modifier.isStatic(method.getModifiers()) || method.getReturnType() != returns
                    || params.length != ((param == null) ? 0 : (name == null) ? 1 : 2)
                    || ((param != null) && !params[0].isAssignableFrom(param))) {
                continue;
            }
            // The managers' methods need not be public.
            method.setAccessible(true);
            Object r = (param == null) ? method.invoke(null)
                    : (name == null) ? method.invoke(null, arg) : method.invoke(null, arg, name);
            // Results are compared by reference, so matching getters must return the same object.
            // Load-intent builders (name given) are exempt because each call returns a new Intent.
            if (found && (r != result) && (name == null)) {
                return "disagreeing " + method.getName();
            }
            result = r;
            found = true;
        }
        // At least one method must match, otherwise the manager lacks the kind of method asked
        // for.
        assertTrue(cls.getSimpleName() + " has no static " + returns.getSimpleName() + " method", found);
        return result;
    }
}
