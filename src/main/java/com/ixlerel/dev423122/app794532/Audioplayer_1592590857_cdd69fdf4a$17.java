/*
 * Receives track info for the captured item, closes dialog 3 and fills the activity's detail
 * fields from the item and the info, then marks details as showing and opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_cdd69fdf4a$17
    implements
      TrackInfoCallback
{

  final Audioplayer_1592590857_cdd69fdf4a outer;

  Audioplayer_1592590857_cdd69fdf4a$17(
      Audioplayer_1592590857_cdd69fdf4a playerActivity,
      final AudioItem audioItem)
  {
    outer = playerActivity;
    item = audioItem;
  }

  final AudioItem item;

  @Override
  public final void onTrackInfo(TrackInfo ti)
  {
    outer.removeDialog(3);
    Audioplayer_1592590857_cdd69fdf4a.access$4500(outer);
    outer.detailName = item.name;
    // When no info arrives, title, artist and album are set to empty strings so values left from
    // an earlier item are not shown.
    if (ti != null)
    {
      outer.detailTitle = ti.title;
      outer.detailArtist = ti.artist;
      outer.detailAlbum = ti.album;
    }
    else
    {
      outer.detailTitle = "";outer.detailArtist = "";outer.detailAlbum = "";
    }
    outer.detailComment = "";
    outer.detailLocation = item.location;
    Audioplayer_1592590857_cdd69fdf4a.access$4300(outer);
    outer.showingDetails = true;
    Audioplayer_1592590857_cdd69fdf4a.access$4700(outer);
    outer.showDialog(2);
  }

}
