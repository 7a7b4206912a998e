/*
 * Runnable that shows dialog 2 for the captured item when only its title and url are known, with
 * artist, album, genre and comment set to empty strings.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_e0fe425e54$18 implements Runnable {
	Audioplayer_1592590857_e0fe425e54$18(
			Audioplayer_1592590857_e0fe425e54 outer, AudioItem val$item) {
		this.outer = outer;
		this.val$item = val$item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Audioplayer_1592590857_e0fe425e54.access$4500(this.outer);
		// Unlike the callback in $17, access$4700 runs here before the fields are filled rather
		// than after trackInfoShown is set.
		Audioplayer_1592590857_e0fe425e54.access$4700(outer);
		this.outer.trackInfoTitle = this.val$item.title;
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoGenre = "";
		this.outer.trackInfoComment = "";
		this.outer.trackInfoUrl = this.val$item.url;
		Audioplayer_1592590857_e0fe425e54.access$4300(this.outer);
		this.outer.trackInfoShown = true;
		this.outer.showDialog(2);
	}

	final Audioplayer_1592590857_e0fe425e54 outer;
	final AudioItem val$item;
}
