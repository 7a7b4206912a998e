/*
 * Result listener for a stream info task. It passes a LoadResult and the captured AudioItem to
 * access$2900 on the outer player, and keeps the error message only for certain codes.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d464f89e49$16 implements StreamInfoTask2.ResultListener
{
    final Audioplayer_1592590857_d464f89e49 this$0;
    final AudioItem val$item;
    
    Audioplayer_1592590857_d464f89e49$16(final Audioplayer_1592590857_d464f89e49 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onResult(final LoadResult loadResult) {
        Audioplayer_1592590857_d464f89e49.access$2900(this.this$0, this.val$item, loadResult);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only codes -3 and -1 store the message in streamErrorMessage; any other code is ignored.
        switch (code) {
            case -3:
            case -1: {
                this.this$0.streamErrorMessage = message;
                break;
            }
        }
    }
}
