/*
 * Handles arriving track info by closing dialog 3 and the progress dialog and filling the owner's
 * detail fields. Path and description come from the captured item and title, artist and album from
 * the info. It then writes the detail bundle, marks details as shown and opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_648746ae0d$17 implements TrackInfoCallback {
	
	final Audioplayer_1592590857_648746ae0d this$0;
	final AudioItem var$item;
	
	Audioplayer_1592590857_648746ae0d$17(Audioplayer_1592590857_648746ae0d this$0, AudioItem var$item) {
		this.this$0 = this$0;
		this.var$item = var$item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		this$0.finishProgressDialog();
		this$0.detailPath = var$item.path;
		 // A null info blanks the three fields, so the dialog never shows values left over from an
		 // earlier track.
		 if (trackInfo != null) {
		    this$0.detailTitle = trackInfo.title;
		    this$0.detailArtist = trackInfo.artist;
		    this$0.detailAlbum = trackInfo.album;
		 } else {
		    this$0.detailTitle = "";
		    this$0.detailArtist = "";
		    this$0.detailAlbum = "";
		 }
	 
		this$0.detailComment = "";
		this$0.detailDescription = var$item.description;
		// The bundle is written only after every detail field has been set.
		this$0.writeTrackDetailBundle();
		this$0.showTrackDetails = true;
		this$0.updateViewButtons();
		this$0.showDialog(2);
	}
}
