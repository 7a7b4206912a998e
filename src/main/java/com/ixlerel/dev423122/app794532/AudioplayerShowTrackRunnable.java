/*
 * Closes dialog 3 and opens dialog 2 for one item, showing only its title and path, because the
 * artist, album, genre and extra-info fields are cleared to empty strings first.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerShowTrackRunnable implements Runnable {
  final Audioplayer_1592590857_289293bc05 owner;
  final AudioItem item;
  AudioplayerShowTrackRunnable(Audioplayer_1592590857_289293bc05 audioplayer_1592590857_289293bc, AudioItem audioitem)
  {
    owner = audioplayer_1592590857_289293bc;
    item = audioitem;
  }

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Audioplayer_1592590857_289293bc05.access$4500(owner);
    Audioplayer_1592590857_289293bc05.access$4700(owner);
    // Here access$4700 runs before the fields are filled, not after them.
    owner.itemTitle = item.title;
    owner.artist = "";
    owner.album = "";
    owner.genre = "";
    owner.extraInfo = "";
    owner.itemPath = item.path;
    Audioplayer_1592590857_289293bc05.access$4300(owner);
    owner.showInfo = true;
    owner.showDialog(2);
  }
}
