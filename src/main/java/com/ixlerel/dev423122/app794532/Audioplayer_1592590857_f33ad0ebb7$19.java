/*
 * Task that removes dialog 3 and shows the unable_to_get_track_info text as a toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_f33ad0ebb7$19
    implements Runnable
{

    final Audioplayer_1592590857_f33ad0ebb7 audioplayer;

    Audioplayer_1592590857_f33ad0ebb7$19(Audioplayer_1592590857_f33ad0ebb7 audioplayer_1592590857_f33ad0ebb7)
    {
        audioplayer = audioplayer_1592590857_f33ad0ebb7;
    }

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
    }
}
