/*
 * Fallback run when track info cannot be fetched: it closes the progress dialog and shows a long
 * toast instead of the info dialog.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_f9b346be7c$19 implements Runnable {
	final Audioplayer_1592590857_f9b346be7c outer;
	Audioplayer_1592590857_f9b346be7c$19(Audioplayer_1592590857_f9b346be7c outerInstance) {
		outer = outerInstance;
	}
		@Override
		public final void run() {
			// 3: track info progress dialog
			outer.removeDialog(3);
			Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
}
