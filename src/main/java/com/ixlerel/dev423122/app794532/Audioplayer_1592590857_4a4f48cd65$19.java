/*
 * Removes dialog 3 and shows a long toast saying the track info could not be got.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_4a4f48cd65$19
implements Runnable
{
    final Audioplayer_1592590857_4a4f48cd65 outer;

    Audioplayer_1592590857_4a4f48cd65$19(Audioplayer_1592590857_4a4f48cd65 activity)
    {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // outer serves as the Context the toast is made with.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
