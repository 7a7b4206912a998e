/*
 * Shows the track info dialog for one audio item using only what the item holds: its title and
 * description, with artist, album, year and the remaining field left empty. It takes the same
 * steps as the TrackInfo callback does when given null, removing dialog 3 first and showing dialog
 * 2 last.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_a20badd1c6$18 implements Runnable {
   final Audioplayer_1592590857_a20badd1c6 this$0;
   final AudioItem val$item;

   Audioplayer_1592590857_a20badd1c6$18(Audioplayer_1592590857_a20badd1c6 activity, AudioItem item) {
      super();
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      this.this$0.clearTrackInfoState();
      this.this$0.trackInfoTitle = this.val$item.title;
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      this.this$0.updateTrackInfoFields();
      this.this$0.showingTrackInfo = true;
      this.this$0.prepareTrackInfoDialog();
      this.this$0.showDialog(2);
   }
}
