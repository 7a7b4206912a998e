/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info text, using the activity as
 * the toast's context.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_d3cebdaa0d$19 implements Runnable
{
		final  Audioplayer_1592590857_d3cebdaa0d outer;
	
	 Audioplayer_1592590857_d3cebdaa0d$19(Audioplayer_1592590857_d3cebdaa0d activity) {
			
			this.outer = activity;
		}
	
	@Override
	public final void run()
	{
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
	}
}
