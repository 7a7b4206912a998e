/*
 * Handles track info for an AudioItem by closing dialog 3 and filling the activity's info fields,
 * taking artist, album and year from trackInfo, or blanks when it is null. It then sets
 * showingTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

    final class Audioplayer_1592590857_a88e365c2e$17
      implements TrackInfoCallback
  {
    final Audioplayer_1592590857_a88e365c2e activity;
    final AudioItem item;

    Audioplayer_1592590857_a88e365c2e$17(Audioplayer_1592590857_a88e365c2e activity, AudioItem item)
    {
      this.activity = activity;
      this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
      // Dialog 3 is removed before dialog 2 is shown, so the two are never shown together.
      activity.removeDialog(3);
      Audioplayer_1592590857_a88e365c2e.access$4500(activity);
      activity.infoTitle = item.title;
      if (trackInfo != null)
      {
        activity.infoArtist = trackInfo.artist;
        activity.infoAlbum = trackInfo.album;
        activity.infoYear = trackInfo.year;
      }
      else
      {
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
      }
      activity.infoComment = "";
      activity.infoUrl = item.url;
      Audioplayer_1592590857_a88e365c2e.access$4300(activity);
      activity.showingTrackInfo = true;
      Audioplayer_1592590857_a88e365c2e.access$4700(activity);
      activity.showDialog(2);
    }
  }
