/*
 * Passes the outcome of a stream-info lookup for one AudioItem back to the owner: results go to
 * loadTrackInfo, and errors may record the failing URL.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_3391ca2961_TrackResultListener implements StreamInfoTask2.ResultListener
	{
	private final Audioplayer_1592590857_3391ca2961 owner;
	private final AudioItem item;

	Audioplayer_1592590857_3391ca2961_TrackResultListener(Audioplayer_1592590857_3391ca2961 owner, AudioItem item)
		{
		this.owner = owner;
		this.item = item;
		}

	@Override
	public final void onResult(LoadResult result)
		{
		owner.loadTrackInfo(item, result);
		}

	@Override
	public final void onError(String url, int errorCode)
		{
		// Only codes -3 and -1 record the URL in owner.lastBadHtml; any other code is ignored.
		if (errorCode == -3 || errorCode == -1)
			{
			owner.lastBadHtml = url;
			}
		}
	}
