package com.ixlerel.dev423122.app794532;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs audio pages under Robolectric the way the app runs them: opens a page from the home
 * screen's list, binds the page to one {@link AudioService} and carries every service intent the
 * page sends to its service (the playback service and the playlist managers; other services'
 * intents are kept in {@link #otherServiceIntents} for the test to look at). Every media source
 * plays as a one-minute track.
 */
public class AudioPageDriver {

    /** Length of every track under test. */
    public static final int TRACK_MILLIS = 60000;

    public final Application app = RuntimeEnvironment.getApplication();
    public final AudioService audioService;
    /** The cache service every page binds to. */
    public final AudioCacheService audioCacheService;
    /** Intents sent to services this driver does not run (cache, ringtone…), oldest first. */
    public final List<Intent> otherServiceIntents = new ArrayList<>();

    private int startId;

    public AudioPageDriver() {
        forgetLocalBroadcastReceivers();
        // Every source reports 60,000 ms with no preparation delay, so it is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        audioService = Robolectric.buildService(AudioService.class).create().get();
        // Every bindService to AudioService gets this instance's binder, so pages and tests share
        // one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audioService.onBind(new Intent(app, AudioService.class)));
        audioCacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        // Binds by intent and uses this one cache service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), audioCacheService.onBind(null));
    }

    /** Pages and services an earlier test left open must not hear this test's local broadcasts. */
    public static void forgetLocalBroadcastReceivers() {
        try {
            // mInstance is the manager's static singleton. With it null, the next getInstance
            // builds a new manager with no receivers. If the field is renamed, this throws
            // IllegalStateException.
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what the closing pages send, then ends the playback service. */
    public void close() throws Exception {
        runServices();
        // Services run first, so intents from pages that have closed reach the service before it
        // ends.
        audioService.onDestroy();
    }

    /** The home screen's list, as the launcher shows it. */
    public ListView homeList(Activity home) {
        return (ListView) home.findViewById(android.R.id.list);
    }

    /** Opens the home screen, chooses its item at {@code position} and opens that page. */
    public ActivityController<? extends Activity> openFromHome(int position) throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(homeList(home)).performItemClick(position);
        // The page is built with the intent the home screen started, so its extras reach the page.
        Intent started = shadowOf(home).getNextStartedActivity();
        Class<? extends Activity> page = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(page, started).setup();
        runServices();
        return controller;
    }

    /** Opens the page of class {@code page} from the home screen. */
    public ActivityController<? extends Activity> openFromHome(Class<? extends Activity> page) throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = homeList(home);
        for (int i = 0; i < list.getCount(); i++) {
            // Each click starts one activity, and reading it takes it off the queue, so a later
            // click's intent is not confused with it.
            shadowOf(list).performItemClick(i);
            Intent started = shadowOf(home).getNextStartedActivity();
            if (page.getName().equals(started.getComponent().getClassName())) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(page, started).setup();
                runServices();
                return controller;
            }
        }
        throw new AssertionError(page.getName() + " is not on the home screen");
    }

    /** Opens the page {@code Audioplayer_1592590857_<id>} from the home screen. */
    public ActivityController<? extends Activity> openPage(String id) throws Exception {
        // The page class is named from the driver's package plus the id.
        return openFromHome(Class.forName(AudioPageDriver.class.getPackage().getName() + ".Audioplayer_1592590857_" + id)
                .asSubclass(Activity.class));
    }

    /** Closes the page and runs what it sends as it closes. */
    public void closePage(ActivityController<? extends Activity> controller) throws Exception {
        controller.pause().stop().destroy();
        runServices();
    }

    /** Clicks the page's view {@code id} and runs the services it sets going. */
    public void click(Activity page, int id) throws Exception {
        page.findViewById(id).performClick();
        runServices();
    }

    /** Chooses "Track info" on the row and returns the info dialog (id 2) it shows, or null. */
    public Dialog trackInfo(Activity page, int position) throws Exception {
        page.onContextItemSelected(contextItem(page, position, "Track info"));
        runServices();
        return shadowOf(page).getDialogById(2);
    }

    /**
     * Runs the main looper and the intents sent to services, in order, until both are done:
     * {@link AudioService} takes its intents in its own {@code onStartCommand}, a playlist
     * manager handles each in {@code onHandleIntent} (as its worker thread would).
     */
    public void runServices() throws Exception {
        // Capped at 200 rounds, so services that keep starting each other fail the test instead of
        // looping forever. Each round idles first so work posted by the last intent runs.
        for (int round = 0; round < 200; round++) {
            idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (service == AudioService.class) {
                // The start id goes up across the driver's life, so each intent gets a new id.
                audioService.onStartCommand(intent, 0, ++startId);
            } else if (IntentService.class.isAssignableFrom(service) && service.getName().endsWith("PlaylistManager")) {
                IntentService manager = (IntentService) Robolectric.buildService(service.asSubclass(IntentService.class), intent).create().get();
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(manager, intent);
                // Destroyed after its one intent, as a real manager stops once its queue is empty.
                manager.onDestroy();
            } else {
                // These are kept for the test and never run.
                otherServiceIntents.add(intent);
            }
        }
        throw new AssertionError("services keep sending intents");
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out the page's playlist and returns its row at {@code position}. */
    public static View row(Activity page, int position) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler);
        // Rows exist only after a layout. At an exact 1080 × 1920, a position off screen still has
        // no holder and gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return (holder == null) ? null : holder.itemView;
    }

    /** Clicks the page's row at {@code position} and runs the services it sets going. */
    public void clickRow(Activity page, int position) throws Exception {
        // Throws NullPointerException if the row is not laid out.
        row(page, position).performClick();
        runServices();
    }

    /** The context menu of the page's row at {@code position}, as a long press builds it. */
    public static ContextMenuBuilder contextMenu(Activity page, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(page);
        // The row's own context menu listener fills the menu.
        row(page, position).createContextMenu(menu);
        return menu;
    }

    /** The item titled {@code title} in the context menu of row {@code position}, or null. */
    public static MenuItem contextItem(Activity page, int position, String title) {
        ContextMenuBuilder menu = contextMenu(page, position);
        for (int i = 0; i < menu.size(); i++) {
            // Titles are compared as strings, and the first match wins.
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** The playlist the page's list shows. */
    public static Playlist playlist(Activity page) {
        return ((PlaylistAdapter) ((RecyclerView) page.findViewById(R.id.recycler)).getAdapter()).getPlaylist();
    }

    /** The text of the dialog's text view {@code id}. */
    public static String dialogText(Dialog dialog, int id) {
        return String.valueOf(((TextView) dialog.findViewById(id)).getText());
    }

    /** A context menu item of {@code group} for the row at {@code position}. */
    public static MenuItem groupItem(int group, int position) {
        // The item id carries the row position.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    /** Switches on the page's own settings (as its maker would) for the named flags. */
    public static void switchOn(Activity page, String... flags) throws Exception {
        for (String flag : flags) {
            // getDeclaredField looks only at the page's own class, not its superclasses, and the
            // field must be a boolean.
            Field field = page.getClass().getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(page, true);
        }
    }
}
