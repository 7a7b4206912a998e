/*
 * Callback for one audio item's track info lookup: results go to the activity's
 * processTrackInfoData, and raw text for two failure codes is kept in lastBadHtml.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerActivity$16 implements TrackInfoLoader.ResultListener {

	final AudioplayerActivity owner;

	final AudioItem item;

	AudioplayerActivity$16(AudioplayerActivity activity, AudioItem item) {
		this.owner = activity;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result) {
		owner.processTrackInfoData(item, result);
	}

	@Override
	public final void onRawData(String data, int result) {
		// keep the raw response for these failure codes
		if (result == -3
				|| result == -1) {
			owner.lastBadHtml = data;
		}
	}
}
