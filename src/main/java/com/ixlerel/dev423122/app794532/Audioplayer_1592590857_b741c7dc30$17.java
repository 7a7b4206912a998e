/*
 * Fills the activity's track-info fields from the item and the returned TrackInfo. It closes
 * dialog 3, refreshes the views, marks the info ready, and then prepares and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_b741c7dc30$17 implements TrackInfoCallback {

	final Audioplayer_1592590857_b741c7dc30 activity;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		activity.removeDialog(3);
		Audioplayer_1592590857_b741c7dc30.resetTrackInfo(activity);
		activity.infoTitle = item.title;
		// A null TrackInfo leaves artist, album and genre as empty strings, not nulls; the comment
		// field is blank in both cases.
		if (trackinfo != null) {
			activity.infoArtist = trackinfo.artist;
			activity.infoAlbum = trackinfo.album;
			activity.infoGenre = trackinfo.genre;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoDescription = item.description;
		Audioplayer_1592590857_b741c7dc30.updateTrackViews(activity);
		activity.infoReady = true;
		Audioplayer_1592590857_b741c7dc30.prepareTrackDialog(activity);
		activity.showDialog(2);
	}

	Audioplayer_1592590857_b741c7dc30$17(Audioplayer_1592590857_b741c7dc30 audioplayer, AudioItem audioitem) {
		activity = audioplayer;
		item = audioitem;
	}
}
