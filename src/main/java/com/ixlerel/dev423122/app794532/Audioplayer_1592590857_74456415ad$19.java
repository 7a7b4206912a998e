/*
 * Removes dialog 3 from the parent and shows a toast saying track info could not be got.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_74456415ad$19 implements Runnable {
    final Audioplayer_1592590857_74456415ad parent;
    Audioplayer_1592590857_74456415ad$19(Audioplayer_1592590857_74456415ad parent_) {
        parent=parent_;
    }
    @Override
    public final void run() {
        parent.removeDialog(3);
        Toast.makeText(parent, (R.string.unable_to_get_track_info), 1).show();
        return;
    }

}
