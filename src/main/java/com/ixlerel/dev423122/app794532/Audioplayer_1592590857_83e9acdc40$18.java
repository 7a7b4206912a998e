/*
 * Runnable that opens dialog 2 for one audio item with no track details: it closes dialog 3, keeps
 * the item's title and description, sets artist, album, genre and comment to empty strings and
 * marks the info available.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_83e9acdc40$18 implements Runnable {
   final Audioplayer_1592590857_83e9acdc40 this$0;
   final AudioItem val$item;

   Audioplayer_1592590857_83e9acdc40$18(Audioplayer_1592590857_83e9acdc40 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public void run() {
      this.this$0.removeDialog(3);
      Audioplayer_1592590857_83e9acdc40.access$4500(this.this$0);
      // Unlike the callback in $17, this calls access$4700 before the trackInfo fields are filled.
      Audioplayer_1592590857_83e9acdc40.access$4700(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoGenre = "";
      this.this$0.trackInfoComment = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      Audioplayer_1592590857_83e9acdc40.access$4300(this.this$0);
      this.this$0.trackInfoAvailable = true;
      this.this$0.showDialog(2);
   }
}
