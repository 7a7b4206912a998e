/*
 * Receives the outcome of a StreamInfoTask2 for one AudioItem for its owner: an error may record
 * its message, and a result goes to the owner's access$2900 together with the item.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_663deccee6$16
implements StreamInfoTask2.ResultListener {
    final /* synthetic */ Audioplayer_1592590857_663deccee6 owner;
    final /* synthetic */ AudioItem item;

    Audioplayer_1592590857_663deccee6$16(Audioplayer_1592590857_663deccee6 audioplayer_1592590857_663deccee6, AudioItem audioItem) {
        this.owner = audioplayer_1592590857_663deccee6;
        this.item = audioItem;
    }

    @Override
    public final void onError(String string, int n) {
        // Only codes -1 and -3 store the message; any other code is ignored.
        if (n == -1 || n == -3) {
            this.owner.streamErrorMessage = string;
        }
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        Audioplayer_1592590857_663deccee6.access$2900(this.owner, this.item, loadResult);
    }
}
