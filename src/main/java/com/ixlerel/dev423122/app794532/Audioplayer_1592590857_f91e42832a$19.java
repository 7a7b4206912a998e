/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be obtained. It
 * keeps only the outer activity.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_f91e42832a$19
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1592590857_f91e42832a outer;

    Audioplayer_1592590857_f91e42832a$19(Audioplayer_1592590857_f91e42832a activity)
    {
        outer = activity;
    }
}
