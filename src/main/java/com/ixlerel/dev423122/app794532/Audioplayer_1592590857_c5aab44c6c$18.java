/*
 * Fallback that shows dialog 2 for an item with only its title and description, leaving artist,
 * album, genre and comment empty. Unlike the track-info callback, it calls refreshPlayer before
 * setting the fields instead of after updating the views.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c5aab44c6c$18 implements Runnable {
    final Audioplayer_1592590857_c5aab44c6c activity;
    final AudioItem item;

    Audioplayer_1592590857_c5aab44c6c$18(Audioplayer_1592590857_c5aab44c6c audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1592590857_c5aab44c6c.clearTrackInfo(this.activity);
        Audioplayer_1592590857_c5aab44c6c.refreshPlayer(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audioplayer_1592590857_c5aab44c6c.updateTrackViews(this.activity);
        this.activity.showTrackInfo = true;
        this.activity.showDialog(2);
    }
}
