/*
 * Opens pages through AudioPageDriver and checks what a user sees at first: the title, the bound
 * services, whether the first track plays and which playback button shows. The first test visits
 * every home screen entry with one driver and one shared AudioService, so each page must unbind
 * both its services when destroyed before the next page is counted. The other two tests pick pages
 * by id and check whether they start playing on their own or open stopped with all their rows.
 */
package com.ixlerel.dev423122.app794532;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Every page on the home screen opens with its title, binds the playback and cache services
 * while it is open and plays its first track.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPagesTest {

    @Test
    public void everyListedPageOpensAndPlaysItsFirstTrack() throws Exception {
        AudioPageDriver driver = new AudioPageDriver();
        ListView home = driver.homeList(Robolectric.buildActivity(HomeActivity.class).setup().get());
        assertTrue("no page on the home screen", home.getCount() > 0);

        for (int i = 0; i < home.getCount(); i++) {
            // The expected title is the text of the home list entry, so each page's title must
            // match its entry.
            String title = String.valueOf(home.getAdapter().getItem(i));
            ActivityController<? extends Activity> controller = driver.openFromHome(i);
            Activity page = controller.get();
            assertEquals(title, String.valueOf(page.getTitle()));
            // The playback service and the cache service.
            assertEquals(title, 2, shadowOf(driver.app).getBoundServiceConnections().size());

            // Clicks row 0 so the playback checks also hold for pages that do not start playing by
            // themselves.
            driver.clickRow(page, 0);

            AudioService service = driver.audioService;
            assertTrue(title, service.isPlaying());
            assertEquals(title, 0, service.getPlaylist().getCurrentIndex());
            assertTrue(title, AudioItem.areSame(service.getPlaylist().getItem(0), service.getCurrentItem()));
            assertEquals(title, View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
            assertEquals(title, service.getNowPlayingText(),
                    String.valueOf(((TextView) page.findViewById(R.id.track_title)).getText()));

            controller.pause().stop().destroy();
            // Destroying the page must release both connections; a leak would break the count of
            // two for the next page.
            assertEquals(title, 0, shadowOf(driver.app).getBoundServiceConnections().size());
        }
        driver.close();
    }

    /** These pages get their playlist after the service and play it when the service is stopped. */
    @Test
    public void pagesWhosePlaylistComesAfterTheServicePlayItOnAStoppedService() throws Exception {
        AudioPageDriver driver = new AudioPageDriver();
        // Each page is stopped from its stop menu item before it closes, so the next page opens on
        // a stopped service.
        for (String id : new String[] {"4a4f48cd65", "5cdfe8a841", "c733139e96", "d97f4ddf17"}) {
            ActivityController<? extends Activity> controller = driver.openPage(id);
            assertTrue(id, driver.audioService.isPlaying());
            assertEquals(id, 0, driver.audioService.getPlaylist().getCurrentIndex());
            shadowOf(controller.get()).clickMenuItem(R.id.stop);
            driver.closePage(controller);
        }
        driver.close();
    }

    /**
     * These pages leave the first track to the user: 2c5adc78f2, 7f16d76565, 9a974b1f2e and
     * f9c7ba387d never play by themselves, 3d76afc220 and f91e42832a drop their pending auto-play.
     */
    @Test
    public void pagesThatLeaveTheFirstTrackToTheUserOpenStopped() throws Exception {
        AudioPageDriver driver = new AudioPageDriver();
        for (String id : new String[] {"2c5adc78f2", "f91e42832a", "7f16d76565", "9a974b1f2e", "3d76afc220",
                "f9c7ba387d"}) {
            ActivityController<? extends Activity> controller = driver.openPage(id);
            Activity page = controller.get();
            assertTrue(id, driver.audioService.isStopped());
            assertEquals(id, View.VISIBLE, page.findViewById(R.id.play).getVisibility());
            assertEquals(id, "No track", String.valueOf(((TextView) page.findViewById(R.id.track_title)).getText()));
            // The page's track_files array is looked up by a name built from the page id, and
            // every file in it must appear as a row.
            int tracks = page.getResources().getStringArray(page.getResources().getIdentifier(
                    "Audioplayer_1592590857_" + id + "_track_files", "array", page.getPackageName())).length;
            assertEquals(id, tracks, ((RecyclerView) page.findViewById(R.id.recycler)).getAdapter().getItemCount());
            driver.closePage(controller);
        }
        driver.close();
    }
}
