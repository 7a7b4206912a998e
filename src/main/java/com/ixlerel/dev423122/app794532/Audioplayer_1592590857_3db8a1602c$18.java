/*
 * Runnable that shows track info for an item with no looked-up data: title and description come
 * from the item, the other fields are blanked, then the views are refreshed and dialog 3 is
 * replaced by dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_3db8a1602c$18
	implements Runnable {
	
	Audioplayer_1592590857_3db8a1602c$18(
		Audioplayer_1592590857_3db8a1602c this$0, AudioItem val$item
	) {
		outer = this$0;
		item = val$item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1592590857_3db8a1602c.clearTrackInfo(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoYear = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoArtist = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Audioplayer_1592590857_3db8a1602c.updateTrackInfoViews(outer);
		outer.showingTrackInfo = true;
		Audioplayer_1592590857_3db8a1602c.showTrackInfoViews(outer);
		outer.showDialog(2);
	}
	
	final AudioItem item;
	final Audioplayer_1592590857_3db8a1602c outer;
}
