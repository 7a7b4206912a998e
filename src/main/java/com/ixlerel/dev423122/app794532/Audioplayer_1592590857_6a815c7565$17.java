/*
 * Callback that fills the activity's info fields for one audio item once track details arrive,
 * then shows dialog 2. It first removes dialog 3 and calls access$4500. Name and location always
 * come from the item, and title, artist and album come from trackInfo, or are set to empty strings
 * when trackInfo is null. The comment is always cleared, and trackInfoVisible is set before
 * access$4700 and showDialog.
 */
package com.ixlerel.dev423122.app794532;

// synthetic class
final class Audioplayer_1592590857_6a815c7565$17 implements TrackInfoCallback
{
	final AudioItem val$item;
	final Audioplayer_1592590857_6a815c7565 this$0;

	Audioplayer_1592590857_6a815c7565$17(Audioplayer_1592590857_6a815c7565 activity, AudioItem item)
	{
		this.this$0 = activity;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this.this$0.removeDialog(3);
		Audioplayer_1592590857_6a815c7565.access$4500(this.this$0);
		
		this.this$0.infoName = this.val$item.title;
		if (trackInfo != null)
		{
			this.this$0.infoTitle = trackInfo.title;
			this.this$0.infoArtist = trackInfo.artist;
			this.this$0.infoAlbum = trackInfo.album;
		}
		else 
		{
			this.this$0.infoTitle = "";
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
		}

		this.this$0.infoComment = "";
		this.this$0.infoLocation = this.val$item.location;
		Audioplayer_1592590857_6a815c7565.access$4300(this.this$0);
		this.this$0.trackInfoVisible = true;
		Audioplayer_1592590857_6a815c7565.access$4700(this.this$0);
		this.this$0.showDialog(2);
	}
}
