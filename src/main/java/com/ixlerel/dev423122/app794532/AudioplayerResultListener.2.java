/*
 * Passes stream-info results for one AudioItem on to the activity, and keeps the message of
 * selected errors.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerResultListener implements StreamInfoTask2.ResultListener
{
	AudioplayerResultListener(Audioplayer_1592590857_606545aacb activity, AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result)
	{
		Audioplayer_1592590857_606545aacb.access$2900(this.outer, this.item, result);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Only codes -3 and -1 record the message; any other code leaves streamErrorMessage
		// unchanged.
		if ((code == -3) || (code == -1))
		{
			this.outer.streamErrorMessage = message;
		}
	}

	final Audioplayer_1592590857_606545aacb outer;
	final AudioItem item;
}
