package com.ixlerel.dev423122.app794532;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Where pages 86c020aab6, 9881d8b32f, b535a5f7a5, c733139e96 and f91e42832a differ from the
 * reference page: two of them do not start
 * playing when they open, and page c733139e96 blinks the time while it plays instead of while it
 * is paused.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesB2Test {

    /**
     * JUnit creates a new instance for each test, so every test gets its own driver.
     */
    private final AudioPageDriver driver = new AudioPageDriver();
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Stops the page in lifecycle order. The controller is still null if a test failed
            // before opening a page.
            controller.pause().stop().destroy();
        }
        driver.close();
    }

    @Test
    public void pageC733BlinksTheTimeWhilePlayingAndHoldsItWhilePaused() throws Exception {
        controller = driver.openFromHome(Audioplayer_1592590857_c733139e96.class);
        Activity page = controller.get();
        View time = page.findViewById(R.id.time_current);
        // Playback is started by clicking the first row, and checked, before any blink is timed.
        driver.clickRow(page, 0);
        assertTrue(driver.audioService.isPlaying());

        // Each tick is one blink interval. While playing, the time goes invisible and then visible
        // again.
        tick();
        assertEquals(View.INVISIBLE, time.getVisibility());
        tick();
        assertEquals(View.VISIBLE, time.getVisibility());

        page.findViewById(R.id.pause).performClick();
        // Runs the services so the pause reaches the service before isPaused is checked.
        driver.runServices();
        assertTrue(driver.audioService.isPaused());
        tick();
        tick();
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
    }
}
