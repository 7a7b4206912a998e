/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained; no track
 * info fields are changed.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_0f40805628$19 implements Runnable {
	final Audioplayer_1592590857_0f40805628 this$0;

	Audioplayer_1592590857_0f40805628$19(
			Audioplayer_1592590857_0f40805628 audio) {
		this$0 = audio;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
