/*
 * Removes dialog 3 from the outer instance and shows a toast saying track info could not be
 * obtained.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_d657924fc0$19
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1592590857_d657924fc0$19(Audioplayer_1592590857_d657924fc0 audioplayer_1592590857_d657924fc0)
    {
        outer = audioplayer_1592590857_d657924fc0;
    }

    final Audioplayer_1592590857_d657924fc0 outer;
}
