/*
 * A result listener bound to one activity and one audio item. On failure it stores the message in
 * the activity's acknowledgementError, but only for codes -3 and -1. On success it passes the item
 * and the LoadResult to access$2900 on the activity.
 */
package com.ixlerel.dev423122.app794532;

// Referenced classes of package com.ixlerel.dev423122.app794532:
//            LoadResult, AudioItem, Audioplayer_1592590857_7f16d76565

final class Audioplayer_1592590857_7f16d76565$16 implements Acknowledgement.ResultListener
{

    final Audioplayer_1592590857_7f16d76565 this$0;
    final AudioItem val$item;

    @Override
    public final void acknowledgementFailed(String s, int i)
    {
        // Any other failure code leaves acknowledgementError unchanged.
        if (i == -3 || i == -1)
        {
            this$0.acknowledgementError = s;
        }
    }

    @Override
    public final void acknowledgedWithResult(LoadResult loadresult)
    {
        Audioplayer_1592590857_7f16d76565.access$2900(this$0, val$item, loadresult);
    }

    Audioplayer_1592590857_7f16d76565$16(Audioplayer_1592590857_7f16d76565 activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }
}
