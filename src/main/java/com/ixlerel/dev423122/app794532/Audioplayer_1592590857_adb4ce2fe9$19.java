/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the outer
 * player as the Context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_adb4ce2fe9$19 implements Runnable {
	Audioplayer_1592590857_adb4ce2fe9$19(final Audioplayer_1592590857_adb4ce2fe9 outer) {
		this.outer = outer;
	}
	
	final Audioplayer_1592590857_adb4ce2fe9 outer;
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

	}
}
