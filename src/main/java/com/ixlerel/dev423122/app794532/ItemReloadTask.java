package com.ixlerel.dev423122.app794532;

/*
 * Task that displays the already known track info on the current playing item.
 */
final class ItemReloadTask implements Runnable
{
	final Audioplayer_1592590857_7ab43ec18f owner;
	final AudioItem item;
	ItemReloadTask(Audioplayer_1592590857_7ab43ec18f owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		// 3: loading dialog, 2: track info dialog
		owner.removeDialog(3);
		owner.resetTrackInfo();
		// Here the dialog is prepared before the fields are set, unlike ItemInfoListener; the
		// views are refreshed afterwards.
		owner.prepareTrackInfoDialog();
		owner.trackInfoTitle = item.title;
		// Artist, album and year are always blank on this path; only title and description are
		// shown.
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.refreshTrackInfoViews();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
