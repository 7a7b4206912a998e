/*
 * Callback that fills the activity's track-info fields for one audio item, removing dialog 3 and
 * then showing dialog 2. Title and description come from the item; artist, album and year come
 * from the received info, and the shoutcast field is cleared.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_ee0d283086$17 implements TrackInfoCallback {
	final Audioplayer_1592590857_ee0d283086 this$0;
	final AudioItem val$item;

	Audioplayer_1592590857_ee0d283086$17(Audioplayer_1592590857_ee0d283086 activity, AudioItem audioItem) {
		this.this$0 = activity;
		this.val$item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this$0.removeDialog(3);
		Audioplayer_1592590857_ee0d283086.access$4500(this$0);
		this$0.trackInfoTitle = this.val$item.title;
		// A null info still opens the dialog, with artist, album and year left blank.
		if (info != null) {
			this$0.trackInfoArtist = info.artist;
			this$0.trackInfoAlbum = info.album;
			this$0.trackInfoYear = info.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = this.val$item.description;
		Audioplayer_1592590857_ee0d283086.access$4300(this$0);
		this$0.showingTrackInfo = true;
		Audioplayer_1592590857_ee0d283086.access$4700(this$0);
		this$0.showDialog(2);
	}
}
