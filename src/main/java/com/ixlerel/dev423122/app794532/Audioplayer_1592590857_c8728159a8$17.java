/*
 * Receives track info for one AudioItem and fills the owner's track fields from the item and the
 * result, then marks the info ready and shows dialog 2 after removing dialog 3.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c8728159a8$17 implements TrackInfoCallback {
   // $FF: synthetic field
   final AudioItem val$audioItem;
   // $FF: synthetic field
   final Audioplayer_1592590857_c8728159a8 this$0;

   Audioplayer_1592590857_c8728159a8$17(Audioplayer_1592590857_c8728159a8 activity, AudioItem audioItem) {
      this.this$0 = activity;
      this.val$audioItem = audioItem;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.this$0.removeDialog(3);
      Audioplayer_1592590857_c8728159a8.access$4500(this.this$0);
      this.this$0.trackTitle = this.val$audioItem.title;
      // Null trackInfo clears artist, album and year to empty strings; genre is set empty in both
      // branches.
      if(trackInfo != null) {
         this.this$0.trackArtist = trackInfo.artist;
         this.this$0.trackAlbum = trackInfo.album;
         this.this$0.trackYear = trackInfo.year;
         this.this$0.trackGenre = "";
      } else {
         this.this$0.trackArtist = "";
         this.this$0.trackAlbum = "";
         this.this$0.trackYear = "";
         this.this$0.trackGenre = "";
      }

      // The URI always comes from the item, whichever branch ran.
      this.this$0.trackUri = this.val$audioItem.uri;
      Audioplayer_1592590857_c8728159a8.access$4300(this.this$0);
      this.this$0.infoReady = true;
      Audioplayer_1592590857_c8728159a8.access$4700(this.this$0);
      this.this$0.showDialog(2);
   }
}
