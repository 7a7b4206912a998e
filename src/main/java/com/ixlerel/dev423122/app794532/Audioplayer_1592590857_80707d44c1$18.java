/*
 * Runnable that shows the info dialog for one AudioItem without track details: it removes dialog
 * 3, sets only the title and description, blanks artist, album, genre and comment, sets
 * showingTrackInfo, and opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_80707d44c1$18 implements Runnable {
	final Audioplayer_1592590857_80707d44c1 activity;
	final AudioItem item;
	Audioplayer_1592590857_80707d44c1$18(Audioplayer_1592590857_80707d44c1 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1592590857_80707d44c1.access$4500(activity);
		Audioplayer_1592590857_80707d44c1.access$4700(activity);
		
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;
		Audioplayer_1592590857_80707d44c1.access$4300(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
