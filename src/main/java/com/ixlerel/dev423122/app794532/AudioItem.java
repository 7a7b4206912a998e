package com.ixlerel.dev423122.app794532;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it is ({@link #uri}, a path under the playlist's folder for an
 * asset), its texts and how it is played ({@link #type}).
 */
public class AudioItem implements Parcelable {

    public String uri;
    public String title;
    public String description;
    public PlayerType type;
    public String artist;
    public String album;
    public String year;
    /** The track's genre tag, "" when unknown (pages show it in the text they share). */
    public String genre = "";
    /** The track's composer tag, "" when unknown (page b535a5f7a5 shows it in the text it shares). */
    public String composer = "";
    /** The track's number tag, "" when unknown (page 0b40493e16 shows it in the text it shares). */
    public String track = "";

    public AudioItem(String uri, String title, String description, PlayerType type) {
        // Null strings become "" so every method can use the fields without null checks; a null
        // type becomes STREAM.
        this.uri = (uri == null) ? "" : uri;
        this.title = (title == null) ? "" : title;
        this.description = (description == null) ? "" : description;
        this.type = (type == null) ? PlayerType.STREAM : type;
        this.artist = "";
        this.album = "";
        this.year = "";
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them.
     */
    protected AudioItem(Parcel in) {
        this(in.readString(), in.readString(), in.readString(),
                PlayerType.fromString(in.readString(), PlayerType.STREAM));
        artist = in.readString();
        album = in.readString();
        year = in.readString();
        genre = in.readString();
        composer = in.readString();
        track = in.readString();
    }

    /** An item with no track: it matches no track of any playlist. */
    public static AudioItem empty() {
        return new AudioItem("", "", "", PlayerType.STREAM);
    }

    /** True when both are tracks (not null, not empty) at the same place. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        // An empty URI never matches, so empty() matches no item, not even another empty one.
        if (a == null || b == null || a.uri.length() == 0) {
            return false;
        }
        // An asset and a non-asset with the same URI are different tracks.
        return a.uri.equals(b.uri) && a.isAsset() == b.isAsset();
    }

    /** True when {@code other} is this track (see {@link #areSame}). */
    public boolean isSameTrack(AudioItem other) {
        return areSame(this, other);
    }

    /** True for a file in the app's assets. */
    public boolean isAsset() {
        return type == PlayerType.ASSET;
    }

    /** True for a track played from a network URI (its URI is worth showing and sharing). */
    public boolean isStream() {
        // rtsp and mms count as streams but, unlike http(s), are not downloadable.
        return !isAsset() && hasScheme("http://", "https://", "rtsp://", "mms://");
    }

    /** True for a track the audio cache can download (a file over http or https). */
    public boolean isDownloadable() {
        return !isAsset() && hasScheme("http://", "https://");
    }

    private boolean hasScheme(String... schemes) {
        String lower = uri.toLowerCase(java.util.Locale.ROOT);
        for (String scheme : schemes) {
            if (lower.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // An item with no title shows its URI.
        return title.length() > 0 ? title : uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        // This is written by enum name, which the Parcel constructor reads back through
        // PlayerType.fromString.
        dest.writeString(type.name());
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
        dest.writeString(genre);
        dest.writeString(composer);
        dest.writeString(track);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
