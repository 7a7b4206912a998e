/*
 * Shows dialog 2 with only the item's title and path, blanking artist, album, genre and comment;
 * these are the same steps the track-info callback takes when its info is null.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_f47e847591$18 implements Runnable {
	final AudioItem item;
	final Audioplayer_1592590857_f47e847591 outer;
	
	Audioplayer_1592590857_f47e847591$18(Audioplayer_1592590857_f47e847591 outer, AudioItem object) {
		this.outer = outer;
		this.item = object;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.resetTrackInfo();
		outer.trackTitle = item.title;
		outer.artist = "";
		outer.album = "";
		outer.genre = "";
		outer.comment = "";
		outer.path = item.path;
		outer.updateTrackFields();
		outer.showingInfo = true;
		outer.refreshTrackInfo();
		outer.showDialog(2);
	}
	
}
