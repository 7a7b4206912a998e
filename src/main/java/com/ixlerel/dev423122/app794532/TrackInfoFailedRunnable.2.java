/*
 * Runnable that removes the player's dialog 3 and shows a long toast saying the track info could
 * not be obtained.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
	final Audioplayer_1592590857_1958812cd4 player;
	
	TrackInfoFailedRunnable(Audioplayer_1592590857_1958812cd4 player) {
        this.player = player;
    }

	@Override
	public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
