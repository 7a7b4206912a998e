package com.ixlerel.dev423122.app794532;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Every page on the home screen opens with its title and plays its first track. */
@RunWith(RobolectricTestRunner.class)
public class AudioPagesTest {

    @Test
    public void everyListedPageOpensAndPlaysItsFirstTrack() throws Exception {
        AudioPageDriver driver = new AudioPageDriver();
        ListView home = driver.homeList(Robolectric.buildActivity(HomeActivity.class).setup().get());
        assertTrue("no page on the home screen", home.getCount() > 0);

        for (int i = 0; i < home.getCount(); i++) {
            String title = String.valueOf(home.getAdapter().getItem(i));
            ActivityController<? extends Activity> controller = driver.openFromHome(i);
            Activity page = controller.get();
            assertEquals(title, String.valueOf(page.getTitle()));

            driver.clickRow(page, 0);

            AudioService service = driver.audioService;
            assertTrue(title, service.isPlaying());
            assertEquals(title, 0, service.getPlaylist().getCurrentIndex());
            assertTrue(title, AudioItem.areSame(service.getPlaylist().getItem(0), service.getCurrentItem()));
            assertEquals(title, View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
            assertEquals(title, service.getNowPlayingText(),
                    String.valueOf(((TextView) page.findViewById(R.id.track_title)).getText()));

            controller.pause().stop().destroy();
        }
        driver.close();
    }
}
