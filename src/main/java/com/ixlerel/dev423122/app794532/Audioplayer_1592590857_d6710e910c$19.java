/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_d6710e910c$19 implements Runnable {
	final Audioplayer_1592590857_d6710e910c outer;
	Audioplayer_1592590857_d6710e910c$19(Audioplayer_1592590857_d6710e910c that) {
		outer = that;
	}
	@Override public final void run() {
		outer.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
