/*
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched, using the
 * player as the toast's context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_f9c7ba387d$19 implements Runnable {

	Audioplayer_1592590857_f9c7ba387d$19(Audioplayer_1592590857_f9c7ba387d player) {
		this.player = player;
	}

	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1592590857_f9c7ba387d player;
}
