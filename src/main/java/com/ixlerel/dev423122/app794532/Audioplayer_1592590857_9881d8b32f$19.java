package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_9881d8b32f$19
    implements Runnable
{

    Audioplayer_1592590857_9881d8b32f$19(Audioplayer_1592590857_9881d8b32f audioplayer)
    {
        this$0 = audioplayer;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1592590857_9881d8b32f this$0;
}
