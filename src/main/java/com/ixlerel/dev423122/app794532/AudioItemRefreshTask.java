/*
 * Runnable that fills the owner's info fields from an AudioItem alone. After dialog 3 is removed
 * and the owner's access$4500 and access$4700 run, it copies title and description and blanks
 * artist, album, genre and year. Then access$4300 runs, trackInfoAvailable is set and dialog 2 is
 * shown.
 */
package com.ixlerel.dev423122.app794532;

final class AudioItemRefreshTask implements Runnable
{
    final Audioplayer_1592590857_e35cd7401f owner;
    final AudioItem item;
    AudioItemRefreshTask(
        Audioplayer_1592590857_e35cd7401f owner,
        AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1592590857_e35cd7401f.access$4500(owner);
        Audioplayer_1592590857_e35cd7401f.access$4700(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoYear = "";
        owner.infoDescription = item.description;
        Audioplayer_1592590857_e35cd7401f.access$4300(owner);
        owner.trackInfoAvailable = true;
        owner.showDialog(2);
    }
}
