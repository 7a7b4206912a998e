/*
 * Runnable that fills the activity's info fields with no track details: name and location come
 * from the item, and title, artist, album and comment are all set empty. Unlike the track-info
 * callback, it calls access$4700 before setting the fields, then calls access$4300 and shows
 * dialog 2.
 */
package com.ixlerel.dev423122.app794532;

// synthetic class
final class Audioplayer_1592590857_6a815c7565$18 implements java.lang.Runnable
{
	final AudioItem val$item;
	final Audioplayer_1592590857_6a815c7565 this$0;

	Audioplayer_1592590857_6a815c7565$18(Audioplayer_1592590857_6a815c7565 activity, AudioItem item)
	{
		this.this$0 = activity;
		this.val$item = item;
	}

	@Override
	public final void run()
	{
		this.this$0.removeDialog(3);
		Audioplayer_1592590857_6a815c7565.access$4500(this.this$0);
		Audioplayer_1592590857_6a815c7565.access$4700(this.this$0);
		this.this$0.infoName = this.val$item.title;
		this.this$0.infoTitle = "";
		this.this$0.infoArtist ="";
		this.this$0.infoAlbum = "";
		this.this$0.infoComment = "";
		this.this$0.infoLocation = this.val$item.location;
		Audioplayer_1592590857_6a815c7565.access$4300(this.this$0);
		this.this$0.trackInfoVisible = true;
		this.this$0.showDialog(2);
	}
}
