/*
 * Forwards the track info result for one audio item to its owner; when a status of -3 or -1
 * arrives, it keeps the accompanying HTML in the owner's lastBadHtml.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_921d116eb7$16
		implements TrackInfoFetcher.ResultListener {
	Audioplayer_1592590857_921d116eb7$16(Audioplayer_1592590857_921d116eb7 arg1, AudioItem arg2) {
		owner = arg1;
		item = arg2;
	}

	@Override
	public final void onResult(TrackResult result) {
		owner.onTrackInfoReady(item, result);
	}

	@Override
	public final void onStatus(String html, int status) {
		if (status == -3 || status == -1) {
			owner.lastBadHtml = html;
		}
	}

	final Audioplayer_1592590857_921d116eb7 owner;
	final AudioItem item;
}
