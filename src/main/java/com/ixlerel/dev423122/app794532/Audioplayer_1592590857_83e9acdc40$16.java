/*
 * Result listener that ties one audio item to the activity: each load result is passed, together
 * with that item, to access$2900, and only track-info errors with code -3 or -1 are kept in
 * trackInfoError.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_83e9acdc40$16 implements ResultLoader.ResultListener {
   final Audioplayer_1592590857_83e9acdc40 this$0;
   final AudioItem val$item;

   Audioplayer_1592590857_83e9acdc40$16(Audioplayer_1592590857_83e9acdc40 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public void onResult(LoadResult result) {
      Audioplayer_1592590857_83e9acdc40.access$2900(this.this$0, this.val$item, result);
   }

   @Override
   public void onTrackInfoError(String error, int errorCode) {
      // Other codes are ignored and leave any earlier trackInfoError in place.
      if(errorCode == -3 || errorCode == -1) {
         this.this$0.trackInfoError = error;
      }

   }
}
