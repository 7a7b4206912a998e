/*
 * Shows the track info dialog without fetched details: after closing dialog 3 and ending loading,
 * it takes only the title and description from the item, blanks the other fields, refreshes the
 * view and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_adb4ce2fe9$18 implements Runnable {
	Audioplayer_1592590857_adb4ce2fe9$18(final Audioplayer_1592590857_adb4ce2fe9 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	final Audioplayer_1592590857_adb4ce2fe9 outer;
	final AudioItem item;
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.finishTrackInfoLoading();
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.reloadTrackInfoView();
		outer.showingTrackInfo = true;
		outer.prepareTrackInfoDialog();
		outer.showDialog(2);
	}
}
