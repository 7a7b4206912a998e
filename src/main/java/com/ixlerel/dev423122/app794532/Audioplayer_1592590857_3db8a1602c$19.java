package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

/**
 * Runnable that closes dialog 3 and reports that track info could not be obtained.
 */
final class Audioplayer_1592590857_3db8a1602c$19
	implements Runnable {
	
	Audioplayer_1592590857_3db8a1602c$19(
		Audioplayer_1592590857_3db8a1602c this$0
	) {
		outer = this$0;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		// The value 1 is Toast.LENGTH_LONG.
		Toast.makeText(
			outer, R.string.unable_to_get_track_info, 1
		).show();
	}
	
	final Audioplayer_1592590857_3db8a1602c outer;
}
