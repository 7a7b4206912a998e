/*
 * Passes a page-load result for one audio item to the player's static loadTrackInfo; on error
 * codes -3 or -1 it stores the last response text in the player's lastBadHtml field and otherwise
 * ignores the error.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_7c28e8c371$16 implements PageLoader.ResultListener {

	Audioplayer_1592590857_7c28e8c371$16(Audioplayer_1592590857_7c28e8c371 aplayer, AudioItem item) {
		outer = aplayer;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result) {
		Audioplayer_1592590857_7c28e8c371.loadTrackInfo(outer, item, result);
	}

	@Override
	public final void onError(String lastResponse, int errorCode) {
		if (errorCode == -3 || errorCode == -1)
			outer.lastBadHtml = lastResponse;
	}
	
	final Audioplayer_1592590857_7c28e8c371 outer;
	final AudioItem item;
}
