/*
 * Receives the outcome of a LoadTask for one AudioItem: a successful LoadResult is passed with
 * that item to the outer object's access$2900, while a failure only records its message in the
 * outer loadError field.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d386c8bb57$16 implements LoadTask.ResultListener {
	final Audioplayer_1592590857_d386c8bb57 outer;
	final AudioItem audioItem;

	Audioplayer_1592590857_d386c8bb57$16(Audioplayer_1592590857_d386c8bb57 outer, AudioItem audioItem)
	{
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public final void onFailed(String message, int code)
	{
		// Only codes -3 and -1 record the message; any other failure code leaves loadError as it
		// was.
		if ((code == -3) || (code == -1))
			outer.loadError = message;
	}

	@Override
	public final void onLoaded(LoadResult result)
	{
		Audioplayer_1592590857_d386c8bb57.access$2900(outer, audioItem, result);
	}
}
