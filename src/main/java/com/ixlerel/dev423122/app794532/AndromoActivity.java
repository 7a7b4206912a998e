package com.ixlerel.dev423122.app794532;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every page: lays out the page, sets its toolbar as the action bar, gives the up
 * navigation to the parent (the home screen), colours the window and the page's controls from the
 * theme, and schedules the delayed ad load.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Delay after which {@link #onDelayedAdLoad()} runs once the page is on screen. */
    private static final long AD_LOAD_DELAY_MILLIS = 1000;

    private Toolbar toolbar;
    /**
     * The handler takes the looper of the thread that builds the activity, the main thread, so
     * onDelayedAdLoad() runs on the UI thread.
     */
    private final Handler adHandler = new Handler();
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /**
     * Checks once per key whether an activity's parent can be reached; pages keep one static
     * checker so the check is not repeated for each instance.
     */
    public static class ParentChecker {
        /**
         * A missing key means not yet checked. A stored false is kept too, so an unreachable
         * parent is not looked up again.
         */
        private final Map<String, Boolean> reachable = new HashMap<>();

        /**
         * The first call for a key decides for it. Later callers with the same key get that
         * answer, even if their own parent list differs.
         */
        public synchronized boolean isReachable(AndromoActivity activity, String key) {
            Boolean result = reachable.get(key);
            if (result == null) {
                result = activity.findParentClass() != null;
                reachable.put(key, result);
            }
            return result;
        }
    }

    /** Sets the page's layout; called from {@link #onCreate(Bundle)} before the toolbar is set. */
    protected abstract void setContentView();

    /** Whether the up button leads somewhere; pages ask their {@link ParentChecker}. */
    protected boolean isParentReachable() {
        return findParentClass() != null;
    }

    /** Class names of the possible parents, tried in order; the first one in the app is used. */
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    /** A detail page shows the up arrow even when no parent is reachable (it goes back). */
    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /** True when the page colours the window itself; otherwise the status bar takes the theme's colour. */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Called once the page is laid out with the toolbar's background colour and the colour of
     * its text and icons; -1 stands for "no colour".
     */
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
    }

    /** Runs a moment after the page comes on screen; pages load their ad here. */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar is looked up, or findViewById finds no
        // toolbar.
        setContentView();

        if (isToolbarEnabled()) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                // This must come before getSupportActionBar() below, so the up arrow is set on
                // this toolbar.
                setSupportActionBar(toolbar);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        // A detail page with no reachable parent still shows the arrow; navigateUpToParent() then
        // only finishes the page.
        if ((actionBar != null) && (isDetailActivity() || isParentReachable())) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Window.setStatusBarColor exists from API 21 only. A resolved 0 leaves the theme's own
        // status bar colour in place.
        if ((!getHandleCustomWindowColor()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            int statusBarColor = ThemeUtils.resolveColor(this, R.attr.colorPrimaryDark);
            if (statusBarColor != 0) {
                getWindow().setStatusBarColor(statusBarColor);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        int swatchColor = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
        int textColor = -1;
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            textColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
        }
        // 0 is passed on as -1 so callers check one "no colour" value. Note that opaque white
        // (0xFFFFFFFF) is also -1 as an int.
        onToolbarSwatchReady((swatchColor != 0) ? swatchColor : -1, textColor);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logEvent(getActivityTypeForAnalytics(), "View", getActivityTitleForAnalytics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume and removed on pause, so the load runs only once the page has
        // stayed resumed for a full second.
        adHandler.postDelayed(delayedAdLoad, AD_LOAD_DELAY_MILLIS);
    }

    @Override
    protected void onPause() {
        // Removing the callback before pausing keeps at most one load pending across pause/resume
        // cycles.
        adHandler.removeCallbacks(delayedAdLoad);
        super.onPause();
    }

    public void setToolbarTitle(int resId) {
        setToolbarTitle(getText(resId));
    }

    public void setToolbarTitle(CharSequence title) {
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /** The page's toolbar, or null when it has none. */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Ends the page's options menu: the page has inflated its items with {@code inflater};
     * {@code showMenu} says whether the menu is shown.
     */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showMenu) {
        // The platform's result is ignored; showMenu alone decides whether the menu appears.
        super.onCreateOptionsMenu(menu);
        return showMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateUpToParent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Goes up to the parent (brought to the front, not stacked again) and closes this page. */
    protected void navigateUpToParent() {
        Class<?> parent = findParentClass();
        if (parent != null) {
            Intent up = new Intent(this, parent);
            // CLEAR_TOP with SINGLE_TOP reuses a running parent: pages above it close and it gets
            // onNewIntent instead of being recreated.
            up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(up);
        }
        // This page finishes even with no parent found, so up then acts like back.
        finish();
    }

    /** The first class of {@link #getParentClassNamesArray()} that is an activity of this app. */
    Class<?> findParentClass() {
        String[] names = getParentClassNamesArray();
        if (names == null) {
            return null;
        }
        PackageManager pm = getPackageManager();
        for (String name : names) {
            // The page's own class is skipped so it can never name itself as its parent.
            if ((name == null) || name.isEmpty() || name.equals(getClass().getName())) {
                continue;
            }
            try {
                // getActivityInfo throws NameNotFoundException for a class not declared as an
                // activity of this app, so only startable activities are returned.
                pm.getActivityInfo(new ComponentName(this, name), 0);
                return Class.forName(name);
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                // not part of this app; try the next one
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared again in case the page is destroyed without passing through
        // onPause.
        adHandler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }
}
