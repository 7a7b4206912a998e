/*
 * Result listener for a lookup of one audio item: a result is passed with the item to access$2900
 * on the player, and an error message is kept in lookupErrorMessage only for codes -3 and -1,
 * while other errors are ignored.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_ea79d679be$16 implements Callbacks.ResultListener
{
    final Audioplayer_1592590857_ea79d679be this$0;
    final AudioItem val$item;

    public final void onLookupResult(LoadResult result){
        Audioplayer_1592590857_ea79d679be.access$2900(this$0, val$item, result);
    }

    public final void onLookupError(String errorMessage, int errorCode)
    {
        if (errorCode == -3 || errorCode == -1)
            this$0.lookupErrorMessage = errorMessage;
    }

    Audioplayer_1592590857_ea79d679be$16(Audioplayer_1592590857_ea79d679be player, AudioItem audioitem)
    {
        super();
        this$0 = player;
        val$item = audioitem;
    }
}
