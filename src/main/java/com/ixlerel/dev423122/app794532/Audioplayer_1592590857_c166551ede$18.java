/*
 * Shows dialog 2 with only the item's title and description, with artist, album, year and
 * shoutcast cleared to empty strings. Before that, it removes dialog 3 and stops the refresh
 * spinner.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c166551ede$18 implements Runnable {
	final Audioplayer_1592590857_c166551ede this$0;
	final AudioItem item;
	
	Audioplayer_1592590857_c166551ede$18(final Audioplayer_1592590857_c166551ede audioplayer_1592590857_c166551ede, final AudioItem item) {
		this.this$0 = audioplayer_1592590857_c166551ede;
		this.item = item;
	}
	
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		this.this$0.resetTrackInfo();
		this.this$0.stopRefreshSpinner();
		this.this$0.trackInfoTitle = this.item.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.item.description;
		// The views are refreshed before dialog 2 opens, so the dialog shows the cleared fields.
		this.this$0.updateTrackInfoViews();
		this.this$0.trackInfoShowing = true;
		this.this$0.showDialog(2);
	}
}
