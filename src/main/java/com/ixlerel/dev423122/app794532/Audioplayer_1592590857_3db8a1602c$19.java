/*
 * Runnable that removes dialog 3 on the outer screen and shows a long toast saying track info
 * could not be fetched.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_3db8a1602c$19
	implements Runnable {
	
	Audioplayer_1592590857_3db8a1602c$19(
		Audioplayer_1592590857_3db8a1602c outer
	) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(
			outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG
		).show();
	}
	
	final Audioplayer_1592590857_3db8a1602c outer;
}
