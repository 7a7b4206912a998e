/*
 * Passes an audio item's load result on to the activity and records some status messages. onResult
 * hands the stored activity, the item and the result to the activity's static access$2900 helper.
 * onStatus keeps the message in errorMessage only for codes -3 and -1.
 */
package com.ixlerel.dev423122.app794532;

/**
 * Listener for the load result of an audio item
 */
final class Audioplayer_1592590857_75088af987$16 implements ItemLoader.ResultListener {
    final Audioplayer_1592590857_75088af987 activity;
    final AudioItem item;

    Audioplayer_1592590857_75088af987$16(Audioplayer_1592590857_75088af987 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult paramAnonymousLoadResult) {
      Audioplayer_1592590857_75088af987.access$2900(activity, item, paramAnonymousLoadResult);
    }

    @Override
    public final void onStatus(String paramAnonymousString, int paramAnonymousInt) {
      if ((paramAnonymousInt == -3) || (paramAnonymousInt == -1))
        activity.errorMessage = paramAnonymousString;
    }
}
