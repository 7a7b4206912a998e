package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

// Referenced classes of package com.ixlerel.dev423122.app794532:
//            Audioplayer_1592590857_7f16d76565

final class Audioplayer_1592590857_7f16d76565$19
    implements Runnable
{

    final Audioplayer_1592590857_7f16d76565 this$0;

    /**
     * Replaces dialog 3 with a long toast when track info cannot be fetched; 1 is
     * Toast.LENGTH_LONG.
     */
    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1592590857_7f16d76565$19(Audioplayer_1592590857_7f16d76565 activity)
    {
        this$0 = activity;
    }
}
