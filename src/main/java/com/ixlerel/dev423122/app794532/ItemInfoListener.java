package com.ixlerel.dev423122.app794532;

/*
 * Shows the track info once it has been retrieved (or empty fields if there is none).
 */
final class ItemInfoListener implements TrackInfoCallback
{
	final Audioplayer_1592590857_7ab43ec18f owner;
	final AudioItem item;
	ItemInfoListener(Audioplayer_1592590857_7ab43ec18f owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		// 3: loading dialog, 2: track info dialog
		owner.removeDialog(3);
		owner.resetTrackInfo();
		// The title and description come from the item, so they show even when no info was
		// received.
		owner.trackInfoTitle = item.title;
		if(info != null)
		{
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		}
		else
		{
			// Empty strings rather than null clear the previous track's values from the views.
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.refreshTrackInfoViews();
		owner.showingTrackInfo = true;
		// Prepared after the fields are set so the dialog uses the new values.
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}
}
