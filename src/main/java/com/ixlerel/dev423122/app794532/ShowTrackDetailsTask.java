/*
 * Runnable that closes dialog 3, resumes the playback tracker and player, fills the owner's track
 * fields from the item's title and path with the other tags blank, then shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class ShowTrackDetailsTask implements Runnable {
	final Audioplayer_1592590857_0aef2749e4 owner;
	final AudioItem item;
	
	ShowTrackDetailsTask(Audioplayer_1592590857_0aef2749e4 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.resumePlaybackTracker();
		owner.startPlayer();
		owner.title = item.title;
		owner.artist = "";
		owner.album = "";
		owner.genre = "";
		owner.extra = "";
		owner.path = item.path;
		owner.setInfoString();
		owner.trackInfoLoaded = true;
		owner.showDialog(2);
	}
}
