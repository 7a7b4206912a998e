/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the outer object as the Context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_1d67004cc3$19
    implements
    Runnable {

    final Audioplayer_1592590857_1d67004cc3 outer;
    
    Audioplayer_1592590857_1d67004cc3$19(Audioplayer_1592590857_1d67004cc3 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);        
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
