package com.ixlerel.dev423122.app794532;

import android.content.Context;
import android.content.res.Resources;

/** Names the app (or a labelled source of it) in text that is shared. */
public final class AppLabels {

    private AppLabels() {
    }

    /** The text of string resource {@code resId} if it is one, otherwise the app's label. */
    public static String getLabel(Context context, int resId) {
        // Both 0 and -1 mean "no resource" here.
        if (resId != -1 && resId != 0) {
            try {
                // getResourceTypeName throws for an id that is no resource. A valid non-string
                // resource (an array, say) also falls back to the label.
                if ("string".equals(context.getResources().getResourceTypeName(resId))) {
                    return context.getString(resId);
                }
            } catch (Resources.NotFoundException e) {
                // not a resource: fall back to the app's label
            }
        }
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
