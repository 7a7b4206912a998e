package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_7f16d76565$19
    implements Runnable
{

    final Audioplayer_1592590857_7f16d76565 activity;

    /**
     * Replaces dialog 3 with a long toast when track info cannot be fetched.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1592590857_7f16d76565$19(Audioplayer_1592590857_7f16d76565 activity)
    {
        this.activity = activity;
    }
}
