/*
 * Removes the player's dialog 3 and shows the unable_to_get_track_info string as a toast, where
 * duration 1 is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_7c28e8c371$19 implements Runnable {

	Audioplayer_1592590857_7c28e8c371$19(Audioplayer_1592590857_7c28e8c371 aplayer) {
		outer = aplayer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}

	final Audioplayer_1592590857_7c28e8c371 outer;
}
