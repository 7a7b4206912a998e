/*
 * When run, dismisses the activity's dialog 3 and shows a long toast reporting that track info
 * could not be obtained.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class AudioplayerErrorToast implements Runnable
{
	AudioplayerErrorToast(Audioplayer_1592590857_606545aacb activity) {
		this.outer = activity;
	}

	@Override
	public final void run() {
        this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1592590857_606545aacb outer;
}
