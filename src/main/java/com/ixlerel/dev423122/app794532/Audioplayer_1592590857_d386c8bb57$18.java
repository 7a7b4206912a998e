/*
 * Runnable for one AudioItem that removes dialog 3 and shows dialog 2 with only the item's title
 * and path, clearing artist, album, genre and lyrics and marking infoLoaded.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d386c8bb57$18 implements Runnable {
	final Audioplayer_1592590857_d386c8bb57 outer;
	final AudioItem audioItem;

	Audioplayer_1592590857_d386c8bb57$18(Audioplayer_1592590857_d386c8bb57 outer, AudioItem audioItem)
	{
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Audioplayer_1592590857_d386c8bb57.access$4500(outer);
		// access$4700 runs before any field is filled and before infoLoaded is set.
		Audioplayer_1592590857_d386c8bb57.access$4700(outer);
		outer.title = audioItem.title;
		outer.artist = "";
		outer.album = "";
		outer.genre = "";
		outer.lyrics = "";
		outer.path = audioItem.path;
		Audioplayer_1592590857_d386c8bb57.access$4300(outer);
		outer.infoLoaded = true;
		outer.showDialog(2);
	}
}
