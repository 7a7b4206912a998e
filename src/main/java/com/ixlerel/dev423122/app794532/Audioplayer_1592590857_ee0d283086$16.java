/*
 * Result listener for one audio item: a result goes to the activity's showTrackInfo, and on error
 * codes -3 or -1 the returned content is kept in the activity's lastBadHtml.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_ee0d283086$16 implements StreamInfoTask2.ResultListener {
	final Audioplayer_1592590857_ee0d283086 activity;
	final AudioItem item;

	Audioplayer_1592590857_ee0d283086$16(Audioplayer_1592590857_ee0d283086 activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void onResult(LoadResult result) {
		activity.showTrackInfo(this.item, result);
	}

    @Override
    public final void onError(String content, int errorCode) {
        if (errorCode == -3 || errorCode == -1)
            activity.lastBadHtml = content;
    }
}
