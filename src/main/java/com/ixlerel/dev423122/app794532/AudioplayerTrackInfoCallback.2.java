/*
 * Takes track metadata for one item and closes dialog 3. It copies the item's title and path and
 * the track's artist, album and genre onto the owner, then sets showInfo and opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerTrackInfoCallback implements TrackInfoCallback {
  final Audioplayer_1592590857_289293bc05 owner;
  final AudioItem item;
  AudioplayerTrackInfoCallback(Audioplayer_1592590857_289293bc05 audioplayer_1592590857_289293bc, AudioItem audioitem){
    owner = audioplayer_1592590857_289293bc;
    item = audioitem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    owner.removeDialog(3);
    Audioplayer_1592590857_289293bc05.access$4500(owner);
    owner.itemTitle = item.title;
    // A null TrackInfo still opens the dialog, with the three metadata fields blanked.
    if(trackInfo != null)
    {
      owner.artist = trackInfo.artist;
      owner.album = trackInfo.album;
      owner.genre = trackInfo.genre;
    } else
    {
      owner.artist = "";
      owner.album = "";
      owner.genre = "";
    }
    owner.extraInfo = "";
    owner.itemPath = item.path;
    Audioplayer_1592590857_289293bc05.access$4300(owner);
    owner.showInfo = true;
    Audioplayer_1592590857_289293bc05.access$4700(owner);
    owner.showDialog(2);
  }
}
