package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_f91e42832a$19
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1592590857_f91e42832a outer;

    Audioplayer_1592590857_f91e42832a$19(Audioplayer_1592590857_f91e42832a audioplayer_1592590857_f91e42832a)
    {
        outer = audioplayer_1592590857_f91e42832a;
    }
}
