/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast, without touching
 * any of the owner's track-info fields.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_2507f92d85$19 implements Runnable {

	final Audioplayer_1592590857_2507f92d85 owner;

	Audioplayer_1592590857_2507f92d85$19(Audioplayer_1592590857_2507f92d85 activity) {
		owner = activity;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
