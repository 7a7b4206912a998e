package com.ixlerel.dev423122.app794532;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Batch C2 pages (86e9cf654f, 9a974b1f2e, c05b15d675, d97f4ddf17, f9b346be7c), opened from the home
 * screen, where their own code differs from the reference page: when they start playing, what
 * track info shows for an asset that cannot be opened, and how a shared track names its tags.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesC2Test {

    private AudioPageDriver driver;

    @Before
    public void setUp() {
        // doInBackground runs on the test thread; onPostExecute waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void twoPagesWaitForAClickBeforeTheyPlay() throws Exception {
        // 9a974b1f2e never plays by itself; d97f4ddf17 only starts a track for a preparing service
        for (String id : new String[] {"9a974b1f2e", "d97f4ddf17"}) {
            ActivityController<? extends Activity> controller = open(id);
            Activity page = controller.get();
            assertTrue(id, driver.audioService.isStopped());
            assertEquals(id, View.VISIBLE, page.findViewById(R.id.play).getVisibility());

            driver.clickRow(page, 0);
            assertTrue(id, driver.audioService.isPlaying());
            close(controller);
        }
    }

    @Test
    public void trackInfoOfAnAssetThatCannotBeOpened() throws Exception {
        // the reference page shows the title with the file name under it; these pages each do
        // something of their own
        for (String id : new String[] {"86e9cf654f", "c05b15d675"}) {
            ActivityController<? extends Activity> controller = openWithMissingAsset(id);
            Activity page = controller.get();
            Dialog dialog = trackInfo(page);
            assertEquals(id, "Track 1", text(dialog, R.id.title_text));
            assertEquals(id, View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
            assertNull(id, shadowOf(page).getDialogById(3));
            close(controller);
        }

        // 9a974b1f2e only closes the progress
        ActivityController<? extends Activity> controller = openWithMissingAsset("9a974b1f2e");
        assertNull(trackInfo(controller.get()));
        assertNull(shadowOf(controller.get()).getDialogById(3));
        close(controller);

        // the other two leave the progress up and say so in a toast
        String[][] toasts = {{"d97f4ddf17", "missing.wav"}, {"f9b346be7c", "Error getting info for Track 1"}};
        for (String[] expected : toasts) {
            controller = openWithMissingAsset(expected[0]);
            assertNull(expected[0], trackInfo(controller.get()));
            assertEquals(expected[0], expected[1], ShadowToast.getTextOfLatestToast());
            assertTrue(expected[0], shadowOf(controller.get()).getDialogById(3).isShowing());
            close(controller);
        }
    }

    @Test
    public void sharedTrackNamesItsTagsInThePagesOrder() throws Exception {
        // the reference page writes "Title (artist, album, year)"
        String[][] pages = {
                {"86e9cf654f", "canShare", "Listening to Track 2 (Album, Artist, 1999)"},
                {"9a974b1f2e", "shareEnabled", "Listening to Track 2 (Album, 1999, Artist)"},
                {"c05b15d675", "canShare", "Listening to Track 2 (Album, 1999, Rock)"},
        };
        for (String[] expected : pages) {
            ActivityController<? extends Activity> controller = open(expected[0]);
            Activity page = controller.get();
            switchOn(page, expected[1]);
            AudioItem item = playlist(page).getItem(1);
            item.artist = "Artist";
            item.album = "Album";
            item.year = "1999";
            item.genre = "Rock";

            page.onContextItemSelected(AudioPageDriver.contextItem(page, 1, "Share"));
            Intent send = shadowOf(page).getNextStartedActivity();
            assertEquals(expected[0], expected[2], send.getStringExtra(Intent.EXTRA_TEXT));
            close(controller);
        }
    }

    /** Opens the page from the home screen, with a playback service of its own. */
    private ActivityController<? extends Activity> open(String id) throws Exception {
        driver = new AudioPageDriver();
        return driver.openFromHome(Class.forName(getClass().getPackage().getName() + ".Audioplayer_1592590857_" + id)
                .asSubclass(Activity.class));
    }

    /** Opens the page with its first track pointing at an asset that is not in the app. */
    private ActivityController<? extends Activity> openWithMissingAsset(String id) throws Exception {
        ActivityController<? extends Activity> controller = open(id);
        playlist(controller.get()).getItem(0).uri = "missing.wav";
        return controller;
    }

    private void close(ActivityController<? extends Activity> controller) throws Exception {
        controller.pause().stop().destroy();
        driver.runServices();
    }

    /** Chooses "Track info" on the first row; the info dialog it shows, or null. */
    private Dialog trackInfo(Activity page) throws Exception {
        page.onContextItemSelected(AudioPageDriver.contextItem(page, 0, "Track info"));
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
