/*
 * Dismisses dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class AudioplayerTrackInfoErrorRunnable implements Runnable {

	final Audioplayer_1592590857_1256ca64f9 player;
	
	AudioplayerTrackInfoErrorRunnable(Audioplayer_1592590857_1256ca64f9 player) {
		super();
		this.player = player;
	}

	@Override
	public final void run() {
		this.player.removeDialog(3);
		Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
