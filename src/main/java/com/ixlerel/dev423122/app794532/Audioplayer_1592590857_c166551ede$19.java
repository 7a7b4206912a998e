/*
 * Removes dialog 3, then shows a long toast saying that track info could not be fetched.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_c166551ede$19 implements Runnable {
	final Audioplayer_1592590857_c166551ede activity;
	
	Audioplayer_1592590857_c166551ede$19(final Audioplayer_1592590857_c166551ede activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// Closes dialog 3 before the toast.
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
