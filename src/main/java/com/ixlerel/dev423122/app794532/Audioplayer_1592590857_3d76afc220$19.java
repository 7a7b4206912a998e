/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_3d76afc220$19 implements Runnable {
	final Audioplayer_1592590857_3d76afc220 owner;
	
	Audioplayer_1592590857_3d76afc220$19(
			Audioplayer_1592590857_3d76afc220 that) {
		owner = that;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
