/*
 * Fills the owner's edit fields from an AudioItem and the TrackInfo that arrives for it, then
 * opens dialog 2. Location and track type come from the item, title, artist and album come from
 * the TrackInfo or are blanked when it is null, and the comment is always cleared.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_5b7251c6f2$17 implements TrackInfoCallback {
	final AudioItem val$item;
	final Audioplayer_1592590857_5b7251c6f2 this$0;

	Audioplayer_1592590857_5b7251c6f2$17(final Audioplayer_1592590857_5b7251c6f2 this$0, final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		Audioplayer_1592590857_5b7251c6f2.access$4500(this.this$0);
		this.this$0.editLocation = this.val$item.location;
		if (trackInfo != null) {
			this.this$0.editTitle = trackInfo.title;
			this.this$0.editArtist = trackInfo.artist;
			this.this$0.editAlbum = trackInfo.album;
		} else {
			this.this$0.editTitle = "";
			this.this$0.editArtist = "";
			this.this$0.editAlbum = "";
		}
		this.this$0.editComment = "";
		this.this$0.editTrackType = this.val$item.trackType;
		Audioplayer_1592590857_5b7251c6f2.access$4300(this.this$0);
		// The flag is set before showDialog, after access$4300 and before access$4700 are called.
		this.this$0.trackDialogRequested = true;
		Audioplayer_1592590857_5b7251c6f2.access$4700(this.this$0);
		this.this$0.showDialog(2);
	}
}
