/*
 * Runs the same sequence as the TrackInfoCallback in the $17 class, with no TrackInfo: the title
 * and description come from the item, the other fields are blank, and then dialog 3 is replaced by
 * dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_b741c7dc30$18 implements Runnable {

	final Audioplayer_1592590857_b741c7dc30 activity;
	final AudioItem item;

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1592590857_b741c7dc30.resetTrackInfo(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;
		Audioplayer_1592590857_b741c7dc30.updateTrackViews(activity);
		activity.infoReady = true;
		Audioplayer_1592590857_b741c7dc30.prepareTrackDialog(activity);
		activity.showDialog(2);
	}

	Audioplayer_1592590857_b741c7dc30$18(Audioplayer_1592590857_b741c7dc30 audioplayer, AudioItem audioitem) {
		activity = audioplayer;
		item = audioitem;
	}
}
