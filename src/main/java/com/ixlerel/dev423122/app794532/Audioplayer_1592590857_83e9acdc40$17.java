/*
 * Track-info callback for one audio item: it closes dialog 3, fills the activity's trackInfo
 * fields with the title and description from the item and artist, album and genre from the result,
 * always clears the comment, marks the info available and opens dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_83e9acdc40$17 implements TrackInfoCallback {
   final Audioplayer_1592590857_83e9acdc40 this$0;
   final AudioItem val$item;

   Audioplayer_1592590857_83e9acdc40$17(Audioplayer_1592590857_83e9acdc40 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public void onTrackInfo(TrackInfo track_info) {
      this.this$0.removeDialog(3);
      Audioplayer_1592590857_83e9acdc40.access$4500(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      // A null result still shows the dialog, with artist, album and genre set to empty strings.
      if(track_info != null) {
         this.this$0.trackInfoArtist = track_info.artist;
         this.this$0.trackInfoAlbum = track_info.album;
         this.this$0.trackInfoGenre = track_info.genre;
      } else {
         this.this$0.trackInfoArtist = "";
         this.this$0.trackInfoAlbum = "";
         this.this$0.trackInfoGenre = "";
      }

      this.this$0.trackInfoComment = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      Audioplayer_1592590857_83e9acdc40.access$4300(this.this$0);
      // The steps run in the order fields, access$4300, flag, access$4700, dialog; the Runnable in
      // $18 calls access$4700 before it fills the fields.
      this.this$0.trackInfoAvailable = true;
      Audioplayer_1592590857_83e9acdc40.access$4700(this.this$0);
      this.this$0.showDialog(2);
   }
}
