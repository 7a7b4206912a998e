/*
 * Runnable that removes dialog 3 from the activity and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

// synthetic class
final class Audioplayer_1592590857_6a815c7565$19 implements java.lang.Runnable
{
	final Audioplayer_1592590857_6a815c7565 this$0;

	Audioplayer_1592590857_6a815c7565$19(Audioplayer_1592590857_6a815c7565 activity)
	{
		this.this$0 = activity;
	}

	@Override
	public final void run()
	{        
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();        
	}
}
