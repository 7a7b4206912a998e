/*
 * Listener for a StreamInfoTask2 request tied to one AudioItem: a result is handed back to the
 * owning Audioplayer_1592590857_c8728159a8 together with that item, and certain error codes record
 * the failing path on it.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c8728159a8$16 implements StreamInfoTask2.ResultListener {
   // $FF: synthetic field
   final AudioItem val$audioItem;
   // $FF: synthetic field
   final Audioplayer_1592590857_c8728159a8 this$0;

   Audioplayer_1592590857_c8728159a8$16(Audioplayer_1592590857_c8728159a8 activity, AudioItem audioItem) {
      this.this$0 = activity;
      this.val$audioItem = audioItem;
   }

   @Override
   public final void onResult(LoadResult result) {
      Audioplayer_1592590857_c8728159a8.access$2900(this.this$0, this.val$audioItem, result);
   }

   @Override
   public final void onError(String path, int code) {
      // Only codes -3 and -1 store the path in errorPath; other codes are ignored, and nothing is
      // forwarded on error.
      if(code == -3 || code == -1) {
         this.this$0.errorPath = path;
      }

   }
}
