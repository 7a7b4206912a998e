/*
 * Once track info arrives for one AudioItem, removes dialog 3 and fills the activity's dialog
 * fields from the item and the track info. It then sets showingTrackInfo and calls showDialog(2)
 * last, after every field is assigned.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_86e9cf654f$17
	implements TrackInfoCallback
{

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		this$0.removeDialog(3);
		Audioplayer_1592590857_86e9cf654f.access$4500(this$0);
		this$0.dialogTitle = item.title;
		// A null trackinfo sets artist, song and album to empty strings, so values from an earlier
		// dialog do not carry over.
		if(trackinfo != null) {
			this$0.dialogArtist = trackinfo.artist;
			this$0.dialogSong = trackinfo.song;
			this$0.dialogAlbum = trackinfo.album;
		} else {
			this$0.dialogArtist = "";
			this$0.dialogSong = "";
			this$0.dialogAlbum = "";
		}
		this$0.dialogNote = "";
		this$0.dialogDescription = item.description;
		Audioplayer_1592590857_86e9cf654f.access$4300(this$0);
		this$0.showingTrackInfo = true;
		Audioplayer_1592590857_86e9cf654f.access$4700(this$0);
		this$0.showDialog(2);
	}

	final Audioplayer_1592590857_86e9cf654f this$0;
	final AudioItem item;

	Audioplayer_1592590857_86e9cf654f$17(Audioplayer_1592590857_86e9cf654f playeractivity, AudioItem audioitem) {
		this$0 = playeractivity;
		item = audioitem;
	}
}
