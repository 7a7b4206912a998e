/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string on the outer
 * object.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_ce5fbb21e0$19 implements Runnable { 
	final Audioplayer_1592590857_ce5fbb21e0 outer;
	Audioplayer_1592590857_ce5fbb21e0$19(Audioplayer_1592590857_ce5fbb21e0 outer) {
		this.outer = outer;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
