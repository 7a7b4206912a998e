/*
 * For one AudioItem, removes dialog 3 and shows dialog 2 with only the item's title and
 * description, with artist, song, album and note set to empty. Unlike the track-info callback, it
 * calls access$4700 before the fields are set, not after.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_86e9cf654f$18
	implements Runnable
{
	
	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1592590857_86e9cf654f.access$4500(this$0);
		Audioplayer_1592590857_86e9cf654f.access$4700(this$0);
		this$0.dialogTitle = item.title;
		this$0.dialogArtist = "";
		this$0.dialogSong = "";
		this$0.dialogAlbum = "";
		this$0.dialogNote = "";
		this$0.dialogDescription = item.description;
		Audioplayer_1592590857_86e9cf654f.access$4300(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
	
	final Audioplayer_1592590857_86e9cf654f this$0;
	final AudioItem item;
	
	 Audioplayer_1592590857_86e9cf654f$18(Audioplayer_1592590857_86e9cf654f playerActivity, AudioItem audioitem) {
		this$0 = playerActivity;
		item = audioitem;
	}
}
