/*
 * Finds the single activity that answers a launcher intent inside this app's package and builds it
 * under Robolectric. It checks that the activity's list has one row for each other activity in the
 * manifest, and prints the title and every row. It then clicks each row in turn and checks that
 * the started intent names the matching activity. The test treats the first declared activity as
 * the home page, which the list leaves out.
 */
package com.ixlerel.dev423122.app794532;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app's start: the manifest's launcher comes up and lists the pages; choosing one starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** README's start command: prints what the launcher's screen shows. */
    @Test
    public void launcherShowsThePages() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // More than one match would make the choice of launchers.get(0) arbitrary, so exactly one
        // is required.
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcher =
                Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() carries the activity through create, start and resume, so the list is filled
        // before it is read.
        Activity home = Robolectric.buildActivity(launcher, main).setup().get();

        ListView list = home.findViewById(android.R.id.list);
        ActivityInfo[] activities = home.getPackageManager().getPackageInfo(home.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities;
        // The home page is the one declared activity without a row, so five declared activities
        // give four rows.
        assertEquals(activities.length - 1, list.getCount());
        System.out.println("== " + home.getTitle() + " ==");
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getAdapter().getItem(i));
        }

        // Row i must start activities[i + 1], so row 0 starts the second declared activity.
        for (int i = 0; i < list.getCount(); i++) {
            shadowOf(list).performItemClick(i);
            // getNextStartedActivity takes the intent off the queue, so each click is checked
            // against its own intent only.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(activities[i + 1].name, started.getComponent().getClassName());
        }
    }
}
