/*
 * Runnable that removes dialog 3 and shows a long toast, using the owner as context, saying track
 * info could not be obtained.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_06d2e0236d$19 implements Runnable
{
	final Audioplayer_1592590857_06d2e0236d owner;

	Audioplayer_1592590857_06d2e0236d$19(Audioplayer_1592590857_06d2e0236d owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
