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
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Pages 86e9cf654f, 9a974b1f2e, c05b15d675, d97f4ddf17, f9b346be7c, opened from the home
 * screen, where their own code differs from the reference page: when they start playing, what
 * track info shows for an asset that cannot be opened, and how a shared track names its tags.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesC2Test {

    /**
     * Assigned in open(), where each page gets a new driver and so a playback service of its own.
     */
    private AudioPageDriver driver;

    @Before
    public void setUp() {
        // doInBackground runs on the test thread; onPostExecute waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void trackInfoOfAnAssetThatCannotBeOpened() throws Exception {
        // the reference page shows the title with the file name under it; these pages each do
        // something of their own
        for (String id : new String[] {"86e9cf654f", "c05b15d675"}) {
            ActivityController<? extends Activity> controller = openWithMissingAsset(id);
            Activity page = controller.get();
            Dialog dialog = driver.trackInfo(page, 0);
            assertEquals(id, "Track 1", dialogText(dialog, R.id.title_text));
            assertEquals(id, View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
            // Dialog 3 is the progress. These pages close it as well as showing the title.
            assertNull(id, shadowOf(page).getDialogById(3));
            driver.closePage(controller);
        }

        // 9a974b1f2e only closes the progress
        ActivityController<? extends Activity> controller = openWithMissingAsset("9a974b1f2e");
        assertNull(driver.trackInfo(controller.get(), 0));
        assertNull(shadowOf(controller.get()).getDialogById(3));
        driver.closePage(controller);

        // the other two leave the progress up and say so in a toast
        String[][] toasts = {{"d97f4ddf17", "missing.wav"}, {"f9b346be7c", "Error getting info for Track 1"}};
        for (String[] expected : toasts) {
            controller = openWithMissingAsset(expected[0]);
            assertNull(expected[0], driver.trackInfo(controller.get(), 0));
            assertEquals(expected[0], expected[1], ShadowToast.getTextOfLatestToast());
            // Dialog 3 is still showing on these pages after the toast.
            assertTrue(expected[0], shadowOf(controller.get()).getDialogById(3).isShowing());
            driver.closePage(controller);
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
            // All four tags are set, so the text shows which tags each page uses and in what
            // order.
            AudioItem item = playlist(page).getItem(1);
            item.artist = "Artist";
            item.album = "Album";
            item.year = "1999";
            item.genre = "Rock";

            page.onContextItemSelected(AudioPageDriver.contextItem(page, 1, "Share"));
            Intent send = shadowOf(page).getNextStartedActivity();
            assertEquals(expected[0], expected[2], send.getStringExtra(Intent.EXTRA_TEXT));
            driver.closePage(controller);
        }
    }

    /** Opens the page from the home screen, with a playback service of its own. */
    private ActivityController<? extends Activity> open(String id) throws Exception {
        driver = new AudioPageDriver();
        return driver.openPage(id);
    }

    /** Opens the page with its first track pointing at an asset that is not in the app. */
    private ActivityController<? extends Activity> openWithMissingAsset(String id) throws Exception {
        ActivityController<? extends Activity> controller = open(id);
        // Row 0 then names a file the app's assets do not hold, so opening it fails.
        playlist(controller.get()).getItem(0).uri = "missing.wav";
        return controller;
    }
}
