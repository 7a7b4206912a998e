/*
 * Fills the owner's track-info fields for one AudioItem and opens dialog 2, taking title and
 * description from the item and artist, album and year from the fetched TrackInfo.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoLoadCallback implements TrackInfoCallback
	{
	private final Audioplayer_1592590857_3391ca2961 owner;
	private final AudioItem item;

	TrackInfoLoadCallback(Audioplayer_1592590857_3391ca2961 owner, AudioItem item)
		{
		this.owner = owner;
		this.item = item;
		}

	@Override
	public final void onTrackInfo(TrackInfo info)
		{
		// dialog 3: fetching track info, dialog 2: track info
		owner.removeDialog(3);
		Audioplayer_1592590857_3391ca2961.access$4500(owner);
		owner.trackInfoTitle = item.title;
		// A null info still opens the dialog, with artist, album and year empty.
		if (info != null)
			{
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
			}
		else
			{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
			}
		// Shoutcast is always empty on this path.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Audioplayer_1592590857_3391ca2961.access$4300(owner);
		owner.showingTrackInfo = true;
		// Called after the fields and showingTrackInfo are set, the reverse of the order in
		// TrackInfoFallbackRunnable.
		Audioplayer_1592590857_3391ca2961.access$4700(owner);
		owner.showDialog(2);
		}
	}
