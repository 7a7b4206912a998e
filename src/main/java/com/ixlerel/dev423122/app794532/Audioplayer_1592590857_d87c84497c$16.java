/*
 * Result listener holding the owner and item it was created with: a result is passed to the owner
 * along with that item, and error codes -3 or -1 store the filename in the owner's errorMessage.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d87c84497c$16 implements StreamInfoTask2.ResultListener
{
	final Audioplayer_1592590857_d87c84497c owner;
	final AudioItem item;

	Audioplayer_1592590857_d87c84497c$16(Audioplayer_1592590857_d87c84497c owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult info)
	{
		Audioplayer_1592590857_d87c84497c.access$2900(owner, item, info);
	}

	@Override
	public final void onError(String filename, int code)
	{
		// Any other code is ignored, leaving errorMessage as it was.
		if (code == -3 || code == -1)
		{
			owner.errorMessage = filename;
		}
	}
}
