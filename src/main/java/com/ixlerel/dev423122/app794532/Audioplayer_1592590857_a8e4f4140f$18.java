package com.ixlerel.dev423122.app794532;

/**
 * Shows dialog 2 after removing dialog 3, using only the audioItem's title and description and
 * blanking artist, album, year and genre.
 */
final class Audioplayer_1592590857_a8e4f4140f$18 implements Runnable {
	final Audioplayer_1592590857_a8e4f4140f this$0;
	final AudioItem audioItem;

	Audioplayer_1592590857_a8e4f4140f$18(Audioplayer_1592590857_a8e4f4140f this$0, AudioItem audioItem) {
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1592590857_a8e4f4140f.access$4500(this$0);
		// Here access$4700 runs before the fields are set, whereas the TrackInfo callback calls it
		// after access$4300.
		Audioplayer_1592590857_a8e4f4140f.access$4700(this$0);
		this$0.infoTitle = audioItem.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoYear = "";
		this$0.infoGenre = "";
		this$0.infoDescription = audioItem.description;
		Audioplayer_1592590857_a8e4f4140f.access$4300(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
