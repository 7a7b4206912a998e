/*
 * Listener that passes a result, with the item it was built for, to the owner's applyTrackResult;
 * on error it keeps the label as the owner's errorMessage only for error types -3 and -1.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_06d2e0236d$16 implements StreamInfoTask2.ResultListener
{
	final Audioplayer_1592590857_06d2e0236d owner;
	final AudioItem item;

	Audioplayer_1592590857_06d2e0236d$16(Audioplayer_1592590857_06d2e0236d owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result)
	{
		Audioplayer_1592590857_06d2e0236d.applyTrackResult(owner, item, result);
	}

	@Override
	public final void onError(String label, int errorTypeId)
	{
		// Only these error types keep their message for the user.
		if (errorTypeId == -3
				|| errorTypeId == -1)
		{
			owner.errorMessage = label;
		}
	}
}
