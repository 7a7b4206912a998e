/*
 * Closes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_fc98ca6ca8$19 implements Runnable
{
    Audioplayer_1592590857_fc98ca6ca8$19(Audioplayer_1592590857_fc98ca6ca8 outer)
    {
        this.outer = outer;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1592590857_fc98ca6ca8 outer;
}
