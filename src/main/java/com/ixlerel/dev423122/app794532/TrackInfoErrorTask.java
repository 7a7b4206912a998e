/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Audioplayer_1592590857_0aef2749e4 owner;

	TrackInfoErrorTask(Audioplayer_1592590857_0aef2749e4 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, com.ixlerel.dev423122.app794532.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
