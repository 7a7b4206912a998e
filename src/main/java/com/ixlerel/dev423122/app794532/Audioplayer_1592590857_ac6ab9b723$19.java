/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained, using the player
 * as the toast's context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_ac6ab9b723$19 implements Runnable {
	final Audioplayer_1592590857_ac6ab9b723 player;
	
	Audioplayer_1592590857_ac6ab9b723$19(Audioplayer_1592590857_ac6ab9b723 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
