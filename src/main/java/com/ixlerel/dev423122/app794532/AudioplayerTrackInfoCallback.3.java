/*
 * Copies one AudioItem's title and URL, plus any received album, artist and genre, into the
 * activity's info fields, then flags and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerTrackInfoCallback implements TrackInfoCallback
{
	AudioplayerTrackInfoCallback(Audioplayer_1592590857_606545aacb activity, AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		this.outer.removeDialog(3);
		Audioplayer_1592590857_606545aacb.access$4500(this.outer);
		this.outer.infoTitle = this.item.title;
		// A null info still shows the dialog, with those three fields blanked.
		if (info != null) {
			this.outer.infoAlbum = info.album;
			this.outer.infoArtist = info.artist;
			this.outer.infoGenre = info.genre;
		} else {
			this.outer.infoAlbum = "";
			this.outer.infoArtist = "";
			this.outer.infoGenre = "";
		}
		// Comment is blanked on both branches.
		this.outer.infoComment = "";
		this.outer.infoUrl = this.item.url;
		Audioplayer_1592590857_606545aacb.access$4300(this.outer);
		this.outer.showingInfoDialog = true;
		Audioplayer_1592590857_606545aacb.access$4700(this.outer);
		this.outer.showDialog(2);
	}

	final Audioplayer_1592590857_606545aacb outer;
	final AudioItem item;
}
