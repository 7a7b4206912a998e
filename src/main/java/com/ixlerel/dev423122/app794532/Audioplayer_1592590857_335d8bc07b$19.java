/*
 * Failure path of a track info lookup: it closes dialog 3 and shows a long toast saying the info
 * could not be fetched, leaving the info fields unchanged.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_335d8bc07b$19 implements Runnable {
    final Audioplayer_1592590857_335d8bc07b owner;

    Audioplayer_1592590857_335d8bc07b$19(Audioplayer_1592590857_335d8bc07b activity) {
        this.owner = activity;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
