/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast, using the outer
 * object as the Context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_8401ebc7e3$19 implements Runnable {
	final Audioplayer_1592590857_8401ebc7e3 outer;

	Audioplayer_1592590857_8401ebc7e3$19(
			Audioplayer_1592590857_8401ebc7e3 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
