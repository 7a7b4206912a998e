/*
 * Runnable that shows the details dialog for an item with only its name and location known, after
 * closing dialog 3.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_cdd69fdf4a$18
    implements
      Runnable
{

  final Audioplayer_1592590857_cdd69fdf4a outer;

  Audioplayer_1592590857_cdd69fdf4a$18(
      Audioplayer_1592590857_cdd69fdf4a playerActivity,
      final AudioItem audioItem)
  {
    outer = playerActivity;
    item = audioItem;
  }

  final AudioItem item;

  @Override
  public final void run()
  {
    outer.removeDialog(3);
    Audioplayer_1592590857_cdd69fdf4a.access$4500(outer);
    Audioplayer_1592590857_cdd69fdf4a.access$4700(outer);
    outer.detailName = item.name;
    // Title, artist, album and comment are all blanked here, unlike the track info callback, which
    // fills them when info exists.
    outer.detailTitle = "";
    outer.detailArtist = "";
    outer.detailAlbum = "";
    outer.detailComment = "";
    outer.detailLocation = item.location;
    Audioplayer_1592590857_cdd69fdf4a.access$4300(outer);
    outer.showingDetails = true;
    outer.showDialog(2);
  }

}
