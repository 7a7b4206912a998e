package com.ixlerel.dev423122.app794532;

/**
 * Fills the activity's track-info fields for one audioItem from a TrackInfo callback. It then
 * shows dialog 2 in place of dialog 3 and sets showingTrackInfo.
 */
final class Audioplayer_1592590857_a8e4f4140f$17 implements TrackInfoCallback {

	final Audioplayer_1592590857_a8e4f4140f this$0;
	final AudioItem audioItem;

	Audioplayer_1592590857_a8e4f4140f$17(Audioplayer_1592590857_a8e4f4140f this$0, AudioItem audioItem) {
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo i) {
		this$0.removeDialog(3);
		Audioplayer_1592590857_a8e4f4140f.access$4500(this$0);
		this$0.infoTitle = audioItem.title;
		// A null TrackInfo blanks artist, album and year, so values from an earlier track are
		// never shown.
		if (i != null) {
			this$0.infoArtist = i.artist;
			this$0.infoAlbum = i.album;
			this$0.infoYear = i.year;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoYear = "";
		}
		// Genre is cleared on both paths, whatever the TrackInfo holds.
		this$0.infoGenre = "";
		this$0.infoDescription = audioItem.description;
		Audioplayer_1592590857_a8e4f4140f.access$4300(this$0);
		this$0.showingTrackInfo = true;
		Audioplayer_1592590857_a8e4f4140f.access$4700(this$0);
		this$0.showDialog(2);
	}
}
