/*
 * Ties an AudioItem to the owner for an AudioLoader: each result is passed, together with the
 * item, to the owner's access$2900, while status reports only update owner.statusMessage.
 */
package com.ixlerel.dev423122.app794532;

final class AudioItemResultListener implements AudioLoader.ResultListener
{
    final Audioplayer_1592590857_e35cd7401f owner;
    final AudioItem item;
    AudioItemResultListener(
        Audioplayer_1592590857_e35cd7401f owner,
        AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result)
    {
        Audioplayer_1592590857_e35cd7401f.access$2900(owner, item, result);
    }

    @Override
    public final void onStatus(String message, int code)
    {
        // only codes -3 and -1 carry a message worth keeping
        if(code == -3 || code == -1) {
            // Any other code leaves the previous message in place.
            owner.statusMessage = message;
        }
    }
}
