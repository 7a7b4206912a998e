/*
 * Closes dialog 3 on the owner and shows the unable_to_get_track_info message.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_c8728159a8$19 implements Runnable {
   // $FF: synthetic field
   final Audioplayer_1592590857_c8728159a8 this$0;

   Audioplayer_1592590857_c8728159a8$19(Audioplayer_1592590857_c8728159a8 activity) {
      this.this$0 = activity;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      // The literal 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
   }
}
