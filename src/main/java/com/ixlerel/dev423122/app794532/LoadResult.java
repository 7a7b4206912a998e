package com.ixlerel.dev423122.app794532;

/**
 * What a source says about itself: for a live stream its ICY data ({@link StreamInfoTask2}), for a
 * file its tags in the same form ({@link #fromTrackInfo}). {@link #empty()} is the one result that
 * means "nothing known"; callers compare it by identity.
 */
public class LoadResult {

    /**
     * One shared instance that must never be changed, since every empty() caller holds it and
     * callers compare by identity.
     */
    private static final LoadResult EMPTY = new LoadResult();

    /** 0 offline, 1 online (the source answered). */
    public int status;
    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    /** Bit rate in kbit/s. */
    public int bitrate;
    /** The station's icy-name, icy-genre and icy-description headers ("" when absent). */
    public String stationName = "";
    public String stationGenre = "";
    public String stationDescription = "";
    /**
     * True for an answer that was a web page rather than stream data (page f9c7ba387d asks). The
     * tasks report such an answer through {@code onError}, so the results they hand over keep it
     * false.
     */
    public boolean badHtml;

    private String songTitle = "";

    /** The shared result that holds nothing. */
    public static LoadResult empty() {
        return EMPTY;
    }

    /** A file's tags as a result: "artist - title" as the song and its bit rate. */
    public static LoadResult fromTrackInfo(TrackInfo info) {
        if (info == null || info.isEmpty()) {
            // Returns the shared instance, not a new empty one, so the identity comparison still
            // works.
            return EMPTY;
        }
        LoadResult result = new LoadResult();
        // Status 1 because the file's tags were read.
        result.status = 1;
        result.bitrate = info.bitrate;
        // The " - " appears only when both parts exist. Artist "A" with an empty title gives "A".
        if (info.artist.length() > 0 && info.title.length() > 0) {
            result.songTitle = info.artist + " - " + info.title;
        } else {
            result.songTitle = info.artist + info.title;
        }
        result.stationGenre = info.genre;
        return result;
    }

    /** The title that is playing (the stream's StreamTitle); never null. */
    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String title) {
        // Null is stored as "", so getSongTitle never returns null.
        songTitle = (title == null) ? "" : title;
    }
}
