package com.ixlerel.dev423122.app794532;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * STAND-IN for an outside ad service. The pages hand it the layout their banner goes into; this
 * stand-in shows no ads and calls no network.
 */
public final class AdManager {

    private AdManager() {
    }

    /** Would load the content ad into {@code layout}; the stand-in leaves the layout empty. */
    public static void loadContentAd(Activity activity, ViewGroup layout) {
    }

    /** Would refresh the ads when a page comes back on screen; the stand-in does nothing. */
    public static void refresh() {
    }
}
