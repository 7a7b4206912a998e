/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_d87c84497c$19 implements Runnable
{
	final Audioplayer_1592590857_d87c84497c owner;
	
	Audioplayer_1592590857_d87c84497c$19(Audioplayer_1592590857_d87c84497c owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();;
	}
}
