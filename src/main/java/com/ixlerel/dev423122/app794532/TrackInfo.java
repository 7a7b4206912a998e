package com.ixlerel.dev423122.app794532;

/**
 * The tags of an audio file, as {@link AssetInfoTask} and {@link StreamInfoTask} read them. A tag
 * that the file does not have is an empty string (0 for the numbers).
 */
public class TrackInfo {

    /**
     * Text tags start as "" rather than null, so a new object is empty and isEmpty can call
     * length().
     */
    public String title = "";
    public String artist = "";
    public String album = "";
    public String year = "";
    public String genre = "";
    /** A description tag; the readers find none, so it stays "" (page 5cdfe8a841 shows it). */
    public String description = "";
    /** Length in milliseconds. */
    public long duration;
    /** Bit rate in kbit/s. */
    public int bitrate;

    /** True when the file has none of the text tags. */
    public boolean isEmpty() {
        // Description, duration and bitrate are not counted. A file with only a length or bit rate
        // is still empty.
        return title.length() == 0 && artist.length() == 0 && album.length() == 0
                && year.length() == 0 && genre.length() == 0;
    }
}
