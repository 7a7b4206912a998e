/*
 * Passes the result of a StreamInfoTask2 for one AudioItem to the owner's onTrackInfoLoaded. On
 * error it keeps the returned HTML in owner.lastHtml only for codes -3 and -1 and ignores any
 * other code.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_3d76afc220$16 implements
		StreamInfoTask2.ResultListener {
	final Audioplayer_1592590857_3d76afc220 owner;
	final AudioItem audio;
	
	Audioplayer_1592590857_3d76afc220$16(
			Audioplayer_1592590857_3d76afc220 that,
			AudioItem item) {
		owner = that;
		audio = item;
	}

	@Override
	public final void onResult(LoadResult loadResult) {
		owner.onTrackInfoLoaded(audio, loadResult);
	}

	@Override
	public final void onError(String html, int errorCode) {
		if ((errorCode == -3) || 
            (errorCode == -1)) {
			owner.lastHtml = html;
		}
	}
}
