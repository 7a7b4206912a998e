package com.ixlerel.dev423122.app794532;

/*
 * Callback for loading the new source of the current item.
 */
final class ItemLoadListener implements StreamInfoTask2.ResultListener
{
	final Audioplayer_1592590857_7ab43ec18f owner;
	final AudioItem item;
	ItemLoadListener(Audioplayer_1592590857_7ab43ec18f owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result)
	{
		// update the track display
		owner.loadTrackInfo(item, result);
	}
	/*
	 * Error codes -3 and -1 mark the path as bad; remember it.
	 */
	@Override
	public final void onError(String newPath, int errorCode)
	{
		// Other error codes leave lastBadHtml unchanged, so an earlier bad path is still
		// remembered.
		if(errorCode == -3 || errorCode == -1)
		{
			owner.lastBadHtml = newPath;
		}
	}
}
