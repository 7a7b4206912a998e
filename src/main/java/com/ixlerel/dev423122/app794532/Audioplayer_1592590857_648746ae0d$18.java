/*
 * Shows the details dialog without fetched info. After closing dialog 3 and the progress dialog,
 * it fills path and description from the captured item and blanks title, artist, album and
 * comment. It then writes the detail bundle and opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_648746ae0d$18 implements Runnable {
	
	final Audioplayer_1592590857_648746ae0d this$0;
	final AudioItem var$item;
	
	Audioplayer_1592590857_648746ae0d$18(Audioplayer_1592590857_648746ae0d this$0, AudioItem var$item) {
		this.this$0 = this$0;
		this.var$item = var$item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.finishProgressDialog();
		this$0.updateViewButtons();
		// Blanking all text fields ensures that details from a previously shown track never appear
		// for this item.
		this$0.detailPath = var$item.path;
		this$0.detailTitle = "";
		this$0.detailArtist = "";
		this$0.detailAlbum = "";
		this$0.detailComment = "";
		this$0.detailDescription = var$item.description;
		this$0.writeTrackDetailBundle();
		this$0.showTrackDetails = true;
		this$0.showDialog(2);
	}
}
