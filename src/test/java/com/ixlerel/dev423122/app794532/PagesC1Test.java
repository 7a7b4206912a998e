/*
 * Checks how five pages, each opened through a fresh AudioPageDriver, behave where they differ
 * from the reference page: when the current time blinks, the order of tags in shared text, and
 * track info for an asset that cannot be opened. Each test opens pages by id and changes a
 * playlist item or switches on a sharing field. It then acts through the driver or a context-menu
 * item and reads back dialogs, started intents or view visibility. Background tasks run inline on
 * the test thread, so only their results wait for the main looper.
 */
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
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Pages 0f2159763a, 3c13b1fd23, 4d3617ccde, 663deccee6, 7f16d76565, opened from the
 * home screen, where their own code differs from the reference page's.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesC1Test {

    /**
     * Replaced before every test, so no service state carries over from an earlier test.
     */
    private AudioPageDriver driver;

    @Before
    public void setUp() {
        // doInBackground runs on the test thread; onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        driver = new AudioPageDriver();
    }

    @Test
    public void page3c13b1fd23BlinksTheTimeOnlyWhilePaused() throws Exception {
        Activity page = driver.openPage("3c13b1fd23").get();
        View time = page.findViewById(R.id.time_current);

        // Pausing must start the blink: after one interval the time is hidden.
        driver.click(page, R.id.pause);
        // idleFor moves the paused main looper's clock on by exactly one blink interval, so one
        // pending toggle runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
        assertEquals(View.INVISIBLE, time.getVisibility());

        // After playing resumes, one more interval must leave the time shown.
        driver.click(page, R.id.play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void aSharedTrackNamesItsAlbumBeforeItsArtist() throws Exception {
        // Each pair is a page id and the name of the boolean field that enables sharing on that
        // page; switchOn sets it by that name.
        String[][] pages = {{"3c13b1fd23", "canShare"}, {"4d3617ccde", "shareEnabled"}, {"663deccee6", "shareEnabled"}};
        for (String[] shareSwitch : pages) {
            ActivityController<? extends Activity> controller = driver.openPage(shareSwitch[0]);
            Activity page = controller.get();
            switchOn(page, shareSwitch[1]);
            // Index 1 is the second row, which is why the expected text says "Track 2"; only
            // artist and album are set, so no other tag can show.
            AudioItem track = playlist(page).getItem(1);
            track.artist = "Artist";
            track.album = "Album";

            page.onContextItemSelected(AudioPageDriver.contextItem(page, 1, "Share"));

            // The share is expected to start an activity at once; the page id is the assertion
            // message, so a failure names the page.
            Intent send = shadowOf(page).getNextStartedActivity();
            assertEquals(shareSwitch[0], "Listening to Track 2 (Album, Artist)", send.getStringExtra(Intent.EXTRA_TEXT));
            driver.closePage(controller);
        }
    }

    @Test
    public void page4d3617ccdeShowsAnAssetsTagsInTheirOwnRows() throws Exception {
        Activity page = driver.openPage("4d3617ccde").get();
        // Maps any asset descriptor to a key built from its offset alone, so the key made here
        // matches the one made when the page opens the same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        AssetFileDescriptor afd = page.getAssets().openFd("placeholder.wav");
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        // Closing is harmless here because the metadata key depends only on the offset, not on the
        // open descriptor.
        afd.close();
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Maker");

        Dialog info = driver.trackInfo(page, 0);

        assertEquals("Tone", dialogText(info, R.id.title_text));
        assertEquals("Maker", dialogText(info, R.id.artist_text));
        // No stream status row is expected for a local asset.
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void anAssetThatCannotBeOpenedShowsTheTrackAloneOrNoInfo() throws Exception {
        // 4d3617ccde is the only id in this list expected to show no info.
        for (String id : new String[] {"0f2159763a", "3c13b1fd23", "663deccee6", "7f16d76565", "4d3617ccde"}) {
            ActivityController<? extends Activity> controller = driver.openPage(id);
            Activity page = controller.get();
            // Points row 0 at a file name that is not among the app's assets, so opening it fails.
            playlist(page).getItem(0).uri = "missing.wav";

            Dialog info = driver.trackInfo(page, 0);

            if (id.equals("4d3617ccde")) {
                // A null lookup for dialog 3 means the progress dialog was removed, not just
                // hidden.
                assertNull("the progress is closed", shadowOf(page).getDialogById(3));
                assertNull("and no info is shown", info);
            } else {
                assertEquals(id, "Track 1", dialogText(info, R.id.title_text));
                assertEquals(id, "First placeholder track", dialogText(info, R.id.description_text));
            }
            driver.closePage(controller);
        }
    }
}
