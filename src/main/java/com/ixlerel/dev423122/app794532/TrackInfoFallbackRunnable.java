/*
 * Fallback that opens the owner's dialog 2 using only the AudioItem's title and description, with
 * artist, album, year and shoutcast set to empty strings.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoFallbackRunnable implements Runnable
	{
	private final Audioplayer_1592590857_3391ca2961 owner;
	private final AudioItem item;

	TrackInfoFallbackRunnable(Audioplayer_1592590857_3391ca2961 owner, AudioItem item)
		{
		this.owner = owner;
		this.item = item;
		}

	@Override
	public final void run()
		{
		owner.removeDialog(3);
		// Both owner helpers run before the fields are filled, unlike TrackInfoLoadCallback, where
		// access$4700 runs after them.
		Audioplayer_1592590857_3391ca2961.access$4500(owner);
		Audioplayer_1592590857_3391ca2961.access$4700(owner);
		owner.trackInfoTitle = item.title;
		// Empty strings overwrite whatever an earlier track left in these fields.
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Audioplayer_1592590857_3391ca2961.access$4300(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
		}
	}
