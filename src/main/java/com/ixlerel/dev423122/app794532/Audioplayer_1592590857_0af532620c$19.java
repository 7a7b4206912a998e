/*
 * Closes the owner's dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * leaving the track fields untouched.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_0af532620c$19 implements Runnable {

	final Audioplayer_1592590857_0af532620c owner;

	Audioplayer_1592590857_0af532620c$19(
		Audioplayer_1592590857_0af532620c activity) {
		super();
		this.owner = activity;

	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
