/*
 * Handles the outcome of a StreamInfoTask2 request for one audio item. A result goes, with the
 * owner and the item, to the owner's static showTrackInfo. An error with code -1 or -3 stores its
 * message in owner.lastBadHtml, and other codes are ignored.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_85c0bf3434$16 implements StreamInfoTask2.ResultListener {
    Audioplayer_1592590857_85c0bf3434$16(Audioplayer_1592590857_85c0bf3434 owner,
            AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    final Audioplayer_1592590857_85c0bf3434 owner;
    final AudioItem audioItem;

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1592590857_85c0bf3434.showTrackInfo(owner, audioItem, result);
    }

    @Override
    public final void onError(String message, int code) {
        if((code == -1) || (code == -3)) {
            owner.lastBadHtml = message;
        }
    }
}
