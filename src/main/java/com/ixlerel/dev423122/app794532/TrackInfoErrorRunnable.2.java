/*
 * Closes the owner's dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
	{
	private final Audioplayer_1592590857_3391ca2961 owner;

	TrackInfoErrorRunnable(Audioplayer_1592590857_3391ca2961 owner)
		{
		this.owner = owner;
		}

	@Override
	public final void run()
		{
		// removeDialog also drops the dialog's kept instance, so a later showDialog(3) builds it
		// afresh.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).
				show();
		}
	}
