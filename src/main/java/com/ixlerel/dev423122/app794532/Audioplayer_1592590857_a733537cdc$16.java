/*
 * Listens for the outcome of a StreamInfoTask2 for one audio item. A result is passed with that
 * item to the outer class's showTrackInfo. Error codes -3 and -1 store the message string in the
 * outer lastBadHtml field, and all other codes are ignored.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_a733537cdc$16 implements StreamInfoTask2.ResultListener {
	final /* synthetic */ Audioplayer_1592590857_a733537cdc this$0;
	final /* synthetic */ AudioItem val$item;

	Audioplayer_1592590857_a733537cdc$16(Audioplayer_1592590857_a733537cdc paramAudioplayer_1592590857_a733537cdc, AudioItem paramAudioItem) {
		this.this$0 = paramAudioplayer_1592590857_a733537cdc;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void onResult(LoadResult paramLoadResult) {
		Audioplayer_1592590857_a733537cdc.showTrackInfo(this.this$0, this.val$item, paramLoadResult);
	}

	@Override
	public final void onError(String paramString, int paramInt) {
		if ((paramInt == -3) || (paramInt == -1)) {
			this.this$0.lastBadHtml = paramString;
		}
	}
}
