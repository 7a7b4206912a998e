/*
 * Does the same work as the track-info callback but with no info at all. Every track field is
 * blanked, location and title come from the item, and dialog 3 gives way to dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d6710e910c$18 implements Runnable {
	final Audioplayer_1592590857_d6710e910c outer;
	final AudioItem item;
	Audioplayer_1592590857_d6710e910c$18(Audioplayer_1592590857_d6710e910c that, AudioItem item_) {
		outer = that;
		item = item_;
	}
	@Override public final void run() {
		outer.removeDialog(3);
		Audioplayer_1592590857_d6710e910c.access$4500(outer);
		// Here access$4700 runs before the fields are filled, unlike in the callback that receives
		// TrackInfo.
		Audioplayer_1592590857_d6710e910c.access$4700(outer);
		outer.trackLocation = item.location;
		outer.trackTitle = "";
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackComment = "";
		outer.itemTitle = item.title;
		Audioplayer_1592590857_d6710e910c.access$4300(outer);
		outer.trackInfoRequested = true;
		outer.showDialog(2);
	}
}
