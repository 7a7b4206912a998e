/*
 * Fills the activity's track info fields for one audio item from a TrackInfo and shows the dialog.
 * Dialog 3 is removed and the old state cleared first; the title and description come from the
 * item, and artist, album and year come from info, or are empty strings when info is null. The
 * fields are written to the views before dialog 2 is prepared and shown.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_a20badd1c6$17 implements TrackInfoCallback {
   final Audioplayer_1592590857_a20badd1c6 this$0;
   final AudioItem val$item;

   Audioplayer_1592590857_a20badd1c6$17(Audioplayer_1592590857_a20badd1c6 activity, AudioItem item) {
      super();
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.this$0.removeDialog(3);
      this.this$0.clearTrackInfoState();
      this.this$0.trackInfoTitle = this.val$item.title;
      if(info != null) {
         this.this$0.trackInfoArtist = info.artist;
         this.this$0.trackInfoAlbum = info.album;
         this.this$0.trackInfoYear = info.year;
      } else {
         this.this$0.trackInfoArtist = "";
         this.this$0.trackInfoAlbum = "";
         this.this$0.trackInfoYear = "";
      }

      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      this.this$0.updateTrackInfoFields();
      this.this$0.showingTrackInfo = true;
      this.this$0.prepareTrackInfoDialog();
      this.this$0.showDialog(2);
   }
}
