/*
 * Fills the owner's track fields for one AudioItem with only its title and URI, leaving artist,
 * album, year and genre empty, then sets infoReady and shows dialog 2 after removing dialog 3.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c8728159a8$18 implements Runnable {
   // $FF: synthetic field
   final AudioItem val$audioItem;
   // $FF: synthetic field
   final Audioplayer_1592590857_c8728159a8 this$0;

   Audioplayer_1592590857_c8728159a8$18(Audioplayer_1592590857_c8728159a8 activity, AudioItem audioItem) {
      this.this$0 = activity;
      this.val$audioItem = audioItem;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Audioplayer_1592590857_c8728159a8.access$4500(this.this$0);
      // Here access$4700 runs before the fields are filled, whereas the $17 callback calls it
      // after infoReady is set.
      Audioplayer_1592590857_c8728159a8.access$4700(this.this$0);
      this.this$0.trackTitle = this.val$audioItem.title;
      this.this$0.trackArtist = "";
      this.this$0.trackAlbum = "";
      this.this$0.trackYear = "";
      this.this$0.trackGenre = "";
      this.this$0.trackUri = this.val$audioItem.uri;
      Audioplayer_1592590857_c8728159a8.access$4300(this.this$0);
      this.this$0.infoReady = true;
      this.this$0.showDialog(2);
   }
}
