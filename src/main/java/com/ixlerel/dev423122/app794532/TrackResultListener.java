/*
 * Listener that passes a loaded result, along with its item, to the owner's fileExists.
 */
package com.ixlerel.dev423122.app794532;

final class TrackResultListener implements TrackInfoLoader.ResultListener {
	final Audioplayer_1592590857_0aef2749e4 owner;
	final AudioItem item;
	
	TrackResultListener(Audioplayer_1592590857_0aef2749e4 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfoLoaded(LoadResult result) {
		owner.fileExists(item, result);
	}

	@Override
	public final void onTrackInfoError(String msg, int errorCode) {
		// Only codes -3 and -1 store the message on the owner; other codes are dropped.
		if (errorCode == -3 
				|| errorCode == -1) {
			owner.errorMessage = msg;
		}
	}
}
