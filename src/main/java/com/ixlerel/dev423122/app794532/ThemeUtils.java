package com.ixlerel.dev423122.app794532;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/** Reads the theme: attributes, the toolbar theme's text colours, and the grid's reference width. */
public final class ThemeUtils {

    /** Width in dp that one row of the reference grid is laid out for. */
    private static final int REFERENCE_WIDTH_DP = 360;

    /**
     * Not meant to be instantiated; every member is static.
     */
    private ThemeUtils() {
    }

    /** The resource id a theme attribute points at (a style, a colour…), or 0 if it is not set. */
    public static int getThemeResId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed to the final resource. A colour written
        // inline in the theme comes from no resource, so its resourceId is 0 as well.
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    /** The colour of a theme attribute, or 0 if it is not set. */
    public static int resolveColor(Context context, int attr) {
        // Recycling in finally returns the TypedArray even when getColor throws, which it does for
        // a value that is not a colour.
        TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** The context with the theme (overlay) {@code themeResId} laid over the context's own theme. */
    public static Context getThemedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /** The primary text colour of the context's theme: the colour of text and icons. */
    public static int getPrimaryColor(Context themedContext) {
        // Black when the theme sets no primary text colour.
        return resolveTextColor(themedContext, android.R.attr.textColorPrimary, Color.BLACK);
    }

    /**
     * The secondary text colour of the context's theme, used for the controls that are switched
     * off; when the theme has none, {@code primaryColor} at half strength.
     */
    public static int getSecondaryColor(Context themedContext, int primaryColor) {
        // Keeps the RGB and halves the alpha, which rounds down: 0xFF212121 becomes 0x7F212121,
        // and 0xDE000000 becomes 0x6F000000. It is worked out even when the theme has its own
        // colour.
        int fallback = (primaryColor & 0x00FFFFFF) | (((Color.alpha(primaryColor) / 2) & 0xFF) << 24);
        return resolveTextColor(themedContext, android.R.attr.textColorSecondary, fallback);
    }

    /** Whether grids fit their column count to the width of the screen. */
    public static boolean isAdaptiveGrid(Context context) {
        return context.getResources().getBoolean(R.bool.adaptive_grid);
    }

    /** The width, in pixels, that a grid's given column count is meant for. */
    public static int getReferenceWidth(Context context) {
        // At density 3.0 this is 1080 px; at 2.625 it is 945 px.
        return Math.round(REFERENCE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    private static int resolveTextColor(Context context, int attr, int fallback) {
        TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }
}
