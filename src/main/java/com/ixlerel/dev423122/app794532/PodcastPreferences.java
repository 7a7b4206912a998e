package com.ixlerel.dev423122.app794532;

import android.content.Context;
import android.preference.PreferenceManager;

/** The listener's audio settings. */
public final class PodcastPreferences {

    /** Preference key of the player type. */
    public static final String PLAYER_TYPE = "player_type";

    private PodcastPreferences() {
    }

    /** The player type the listener chose; {@link PlayerType#STREAM} when none is set. */
    public static PlayerType getPlayerType(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(PLAYER_TYPE, null);
        return PlayerType.fromString(name, PlayerType.STREAM);
    }
}
