package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1592590857_c0a6fdac4b player;
	
	TrackInfoErrorRunnable(Audioplayer_1592590857_c0a6fdac4b player) {
		this.player = player;
	}
	
	@Override
	public void run() {
		// Dismisses dialog 3, releases the wake lock as the success paths do, and shows a toast.
		player.removeDialog(3);
		if (player.mWakeLock.isHeld())
			player.mWakeLock.release();
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
};
