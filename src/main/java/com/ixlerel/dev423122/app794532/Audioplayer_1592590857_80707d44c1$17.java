/*
 * Receives track info for one AudioItem and shows it: it removes dialog 3, copies the item's title
 * and description plus the artist, album and genre from trackInfo into the activity's info fields,
 * and opens dialog 2. A null trackInfo blanks those three fields, and the comment is always
 * blanked.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_80707d44c1$17 implements TrackInfoCallback {
	final Audioplayer_1592590857_80707d44c1 activity;
	final AudioItem item;
	Audioplayer_1592590857_80707d44c1$17(Audioplayer_1592590857_80707d44c1 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Audioplayer_1592590857_80707d44c1.access$4500(activity);
		
		activity.infoTitle = item.title;
		if (trackInfo != null) {
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoGenre = trackInfo.genre;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoDescription = item.description;
		Audioplayer_1592590857_80707d44c1.access$4300(activity);
		activity.showingTrackInfo = true;
		
		Audioplayer_1592590857_80707d44c1.access$4700(activity);
		activity.showDialog(2);
	}
}
