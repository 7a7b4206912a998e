/*
 * Runnable that fills the activity's info fields from one AudioItem's title and URL alone, then
 * flags and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerShowInfoTask implements Runnable
{
	AudioplayerShowInfoTask(Audioplayer_1592590857_606545aacb activity,
                            AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Audioplayer_1592590857_606545aacb.access$4500(this.outer);
		Audioplayer_1592590857_606545aacb.access$4700(this.outer);
		// Set info details
		this.outer.infoTitle = this.item.title;
		// These are blanked, unlike in the track-info callback, so values from a previously shown
		// item do not remain.
		this.outer.infoAlbum = "";
		this.outer.infoArtist = "";
		this.outer.infoGenre = "";
		this.outer.infoComment = "";
		this.outer.infoUrl = this.item.url;
		Audioplayer_1592590857_606545aacb.access$4300(this.outer);
		// Show the dialog
		this.outer.showingInfoDialog = true;
		this.outer.showDialog(2);
	}

	final Audioplayer_1592590857_606545aacb outer;
	final AudioItem item;

}
