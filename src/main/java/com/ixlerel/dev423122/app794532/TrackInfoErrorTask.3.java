package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

/*
 * Callback that notifies that an error occurred retrieving the track info.
 */
final class TrackInfoErrorTask implements Runnable
{
	final Audioplayer_1592590857_7ab43ec18f owner;
	TrackInfoErrorTask(Audioplayer_1592590857_7ab43ec18f owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		// 3: loading dialog
		owner.removeDialog(3);
		Toast.makeText(owner,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG)
				.show();
	}
}
