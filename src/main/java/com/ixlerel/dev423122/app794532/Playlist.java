package com.ixlerel.dev423122.app794532;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A page's list of tracks with its current track, play order (sequential or shuffled) and repeat
 * mode. A playlist is made by a {@link PlaylistExpander} from the page's track arrays, and saved
 * to and read back from a JSON file in the app's files folder by a {@link PlaylistLoader}.
 */
public class Playlist {

    /** Play order: the list's own order or a shuffled one. */
    public enum ShuffleMode {
        SEQUENTIAL, SHUFFLE
    }

    /** What happens at the end of a track or of the list. */
    public enum RepeatMode {
        OFF, ONE_TRACK, ALL_TRACKS
    }

    /** Whether the page starts playing the playlist by itself once it is there. */
    public enum LoadMode {
        AUTOMATIC, MANUAL
    }

    /** Why the playlist moves on: the user asked, or the track came to its end. */
    public enum AdvanceReason {
        MANUAL, COMPLETED
    }

    /** The page's playlist id, e.g. "Audioplayer_1592590857_1c216c80ec/playlist_99". */
    public String id;
    /** The playlist's name (as its expander was given it). */
    public String name;
    public String title;
    public String subtitle;
    public String description;
    public String author;
    public String category;
    public String artwork;
    /** Assets folder that the asset tracks' paths are under ("" or null: the assets' root). */
    public String folder;
    /** Where the tracks come from (a base address), if anywhere. */
    public String host;
    /** Class name of the page that made the playlist. */
    public String creatorId;
    /** Free extra values of the playlist. */
    public java.util.Map<String, String> extras = new java.util.LinkedHashMap<String, String>();

    /** The track arrays the playlist was made from: files, titles, descriptions and track types. */
    public String[] files;
    public String[] titles;
    public String[] descriptions;
    public String[] trackTypes;

    public LoadMode loadMode = LoadMode.MANUAL;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /** The playback state of the service while it plays this playlist. */
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

    /**
     * Held in list order; order and currentIndex are positions in this list and are reset whenever
     * it is replaced.
     */
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /** Shuffled play order: positions in {@link #items}; followed only while the mode is SHUFFLE. */
    private int[] order = new int[0];
    /**
     * -1 means no current track.
     */
    private int currentIndex = -1;

    private static final Random random = new Random();
    private static final boolean LOGGING_ENABLED = false;

    public Playlist() {
    }

    /** Copy of {@code other}: its values, tracks, play order and current track. */
    public Playlist(Playlist other) {
        // The track items are shared, not copied, so indexOf finds an item from the original in
        // the copy.
        copyFrom(other);
        items.addAll(other.items);
        // Cloned, so writing into one playlist's order leaves the other's alone.
        order = other.order.clone();
        currentIndex = other.currentIndex;
    }

    private void copyFrom(Playlist other) {
        id = other.id;
        name = other.name;
        title = other.title;
        subtitle = other.subtitle;
        description = other.description;
        author = other.author;
        category = other.category;
        artwork = other.artwork;
        folder = other.folder;
        host = other.host;
        creatorId = other.creatorId;
        // Merges into the existing map rather than replacing it.
        extras.putAll(other.extras);
        files = copy(other.files);
        titles = copy(other.titles);
        descriptions = copy(other.descriptions);
        trackTypes = copy(other.trackTypes);
        loadMode = other.loadMode;
        shuffleMode = other.shuffleMode;
        repeatMode = other.repeatMode;
        playerState = other.playerState;
    }

    private static String[] copy(String[] array) {
        return (array == null) ? null : array.clone();
    }

    // ---- tracks ----

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return (index >= 0) && (index < items.size());
    }

    /** The track at {@code index} of the list, or null for an index outside it. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The URI of the track at {@code index}, or null. */
    public String getUri(int index) {
        AudioItem item = getItem(index);
        return (item != null) ? item.uri : null;
    }

    /** Position of this very item object in the list, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Compares by identity, so two tracks with the same URI are told apart.
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /** Position of the first track with this URI, or -1. */
    public int indexOfUri(String uri) {
        if (uri == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (uri.equals(items.get(i).uri)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Makes the track at {@code index} current; an index outside the list means no current track. */
    public void setCurrentIndex(int index) {
        // An out-of-range index, e.g. 5 in a 3-track list, is stored as -1.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        // -1 never counts as current, even when there is no current track.
        return (index != -1) && (index == currentIndex);
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    // ---- play order ----

    /**
     * Moves to the track after the current one in play order and returns its index, or -1 when the
     * list has ended (repeat off). A track that completes under ONE_TRACK is played again; at the
     * end of the list ALL_TRACKS (and ONE_TRACK, when the user asks) starts over.
     */
    public int next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return -1;
        }
        // With no current track, the first track in play order starts; under SHUFFLE that is
        // order[0], not item 0.
        if (currentIndex == -1) {
            currentIndex = indexAt(0);
            return currentIndex;
        }
        // Only a completed track repeats under ONE_TRACK; a manual next moves on.
        if ((repeatMode == RepeatMode.ONE_TRACK) && (reason == AdvanceReason.COMPLETED)) {
            return currentIndex;
        }
        // Example, sequential with 3 tracks and current 2: position 3 is past the end, so the
        // result is -1 when OFF and track 0 otherwise.
        int position = positionOf(currentIndex) + 1;
        if (position >= order.length) {
            if (repeatMode == RepeatMode.OFF) {
                // currentIndex stays on the last track.
                return -1;
            }
            position = 0;
        }
        currentIndex = indexAt(position);
        return currentIndex;
    }

    /**
     * Moves to the track before the current one in play order and returns its index, or -1 at the
     * start of the list (unless the list repeats, when it goes to the last track).
     */
    public int previous() {
        if (items.isEmpty()) {
            return -1;
        }
        if (currentIndex == -1) {
            currentIndex = indexAt(0);
            return currentIndex;
        }
        int position = positionOf(currentIndex) - 1;
        // Mirrors next(): before the first position, OFF gives -1 with the current track
        // unchanged, and any repeat mode wraps to the last position.
        if (position < 0) {
            if (repeatMode == RepeatMode.OFF) {
                return -1;
            }
            position = order.length - 1;
        }
        currentIndex = indexAt(position);
        return currentIndex;
    }

    private int positionOf(int index) {
        // In sequential play, position and index are the same and order is not consulted.
        if (shuffleMode != ShuffleMode.SHUFFLE) {
            return index;
        }
        for (int i = 0; i < order.length; i++) {
            if (order[i] == index) {
                return i;
            }
        }
        return -1;
    }

    private int indexAt(int position) {
        return (shuffleMode == ShuffleMode.SHUFFLE) ? order[position] : position;
    }

    /**
     * Makes a new play order: a random one while the mode is SHUFFLE (the current track is played
     * first), the list's own order otherwise.
     */
    public void shuffle() {
        resetOrder();
        // Shuffles every position with a Fisher–Yates pass; a list of 0 or 1 tracks keeps its
        // order.
        if ((shuffleMode == ShuffleMode.SHUFFLE) && (order.length > 1)) {
            for (int i = order.length - 1; i > 0; i--) {
                // j ranges over 0..i inclusive, which makes every permutation equally likely.
                int j = random.nextInt(i + 1);
                int t = order[i];
                order[i] = order[j];
                order[j] = t;
            }
            // positionOf gives -1 with no current track and 0 when it is already first; only a
            // later position is swapped to the front.
            int position = positionOf(currentIndex);
            if (position > 0) {
                order[position] = order[0];
                order[0] = currentIndex;
            }
        }
    }

    private void resetOrder() {
        // The identity order 0..n-1, sized to the current tracks.
        order = new int[items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
    }

    /** True when {@code other} plays its tracks in the same order as this one. */
    public boolean hasSameOrder(Playlist other) {
        return (other != null) && Arrays.equals(order, other.order);
    }

    /** True when {@code other} is the same page's playlist (same id). */
    public boolean isSamePlaylist(Playlist other) {
        // A playlist without an id is never the same as any other.
        return (other != null) && (id != null) && id.equals(other.id);
    }

    public boolean isSameInstance(Playlist other) {
        return this == other;
    }

    // ---- statics ----

    /** True when debug logging of playlist changes is on. */
    public static boolean isLoggingEnabled() {
        return LOGGING_ENABLED;
    }

    /**
     * True when a page's track arrays make an expandable playlist: one with a track that is not an
     * asset (a file or stream on the network), so that the playlist manager builds it in the
     * background, saves it and refreshes it.
     */
    public static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(trackTypesResId);
        String[] files = res.getStringArray(filesResId);
        // Runs over the files; a missing type entry is guessed from its file.
        for (int i = 0; i < files.length; i++) {
            String type = (i < types.length) ? types[i] : null;
            if (trackType(type, files[i]) != PlayerType.ASSET) {
                return true;
            }
        }
        return false;
    }

    /** A track's type from its type text; a file without a known type is an asset unless it has a scheme. */
    static PlayerType trackType(String type, String file) {
        PlayerType fallback = ((file != null) && (file.indexOf("://") > 0)) ? PlayerType.STREAM : PlayerType.ASSET;
        return PlayerType.fromString(type, fallback);
    }

    @Override
    public String toString() {
        return "Playlist " + id + " (" + items.size() + " tracks)";
    }

    // ---- JSON ----

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("title", title);
        json.put("subtitle", subtitle);
        json.put("description", description);
        json.put("author", author);
        json.put("category", category);
        json.put("artwork", artwork);
        json.put("folder", folder);
        json.put("host", host);
        json.put("creatorId", creatorId);
        json.put("extras", new JSONObject(extras));
        json.put("loadMode", loadMode.name());
        json.put("shuffleMode", shuffleMode.name());
        json.put("repeatMode", repeatMode.name());
        // Current track and order are saved, so a shuffled order survives a reload.
        json.put("currentIndex", currentIndex);
        JSONArray jsonOrder = new JSONArray();
        for (int position : order) {
            jsonOrder.put(position);
        }
        json.put("order", jsonOrder);
        JSONArray tracks = new JSONArray();
        for (AudioItem item : items) {
            JSONObject track = new JSONObject();
            track.put("uri", item.uri);
            track.put("title", item.title);
            track.put("description", item.description);
            // Saved as the constant name, which fromString reads back.
            track.put("type", item.type.name());
            tracks.put(track);
        }
        json.put("tracks", tracks);
        return json;
    }

    static Playlist fromJson(JSONObject json) throws JSONException {
        Playlist playlist = new Playlist();
        playlist.id = optString(json, "id");
        playlist.name = optString(json, "name");
        playlist.title = optString(json, "title");
        playlist.subtitle = optString(json, "subtitle");
        playlist.description = optString(json, "description");
        playlist.author = optString(json, "author");
        playlist.category = optString(json, "category");
        playlist.artwork = optString(json, "artwork");
        playlist.folder = optString(json, "folder");
        playlist.host = optString(json, "host");
        playlist.creatorId = optString(json, "creatorId");
        JSONObject jsonExtras = json.optJSONObject("extras");
        if (jsonExtras != null) {
            java.util.Iterator<String> keys = jsonExtras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A JSON null is kept as null, not turned into text.
                playlist.extras.put(key, jsonExtras.isNull(key) ? null : jsonExtras.getString(key));
            }
        }
        // A missing mode falls back to its default.
        playlist.loadMode = LoadMode.valueOf(json.optString("loadMode", LoadMode.MANUAL.name()));
        playlist.shuffleMode = ShuffleMode.valueOf(json.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name()));
        playlist.repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
        // Required: a file without a tracks array is rejected with JSONException.
        JSONArray tracks = json.getJSONArray("tracks");
        int n = tracks.length();
        String[] files = new String[n];
        String[] titles = new String[n];
        String[] descriptions = new String[n];
        String[] types = new String[n];
        for (int i = 0; i < n; i++) {
            JSONObject track = tracks.getJSONObject(i);
            files[i] = track.getString("uri");
            titles[i] = track.optString("title", "");
            descriptions[i] = track.optString("description", "");
            types[i] = track.optString("type", "");
        }
        // setTracks resets order and the current track, so both are restored after it, not before.
        playlist.setTracks(files, titles, descriptions, types);
        JSONArray jsonOrder = json.optJSONArray("order");
        // The saved order is used only when its length matches the track count; otherwise the
        // identity order stays.
        if ((jsonOrder != null) && (jsonOrder.length() == n)) {
            for (int i = 0; i < n; i++) {
                playlist.order[i] = jsonOrder.getInt(i);
            }
        }
        // A saved index outside the tracks becomes -1.
        playlist.setCurrentIndex(json.optInt("currentIndex", -1));
        return playlist;
    }

    private static String optString(JSONObject json, String name) {
        // isNull is true for both a missing key and a JSON null, and both are read as null.
        return json.isNull(name) ? null : json.optString(name, null);
    }

    /** Replaces the tracks with the ones the arrays give (the track arrays are kept too). */
    private void setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = types;
        items.clear();
        // The files array sets the track count; a shorter titles or descriptions array gives ""
        // and a missing type is guessed.
        for (int i = 0; i < files.length; i++) {
            String type = (i < types.length) ? types[i] : null;
            items.add(new AudioItem(files[i],
                    (i < titles.length) ? titles[i] : "",
                    (i < descriptions.length) ? descriptions[i] : "",
                    trackType(type, files[i])));
        }
        // Any previous current track and shuffled order refer to the old tracks, so both are
        // reset.
        currentIndex = -1;
        resetOrder();
    }

    // ---- making a playlist ----

    /**
     * Makes a playlist: set its values, add the track arrays (which are merged onto any arrays
     * already there), then {@link #build()}. An expansion running on a worker thread can be
     * cancelled from another thread.
     */
    public static class PlaylistExpander extends Playlist {

        private enum State {
            PENDING, RUNNING, DONE, CANCELLED
        }

        /**
         * Volatile so the is… methods on other threads see the latest state; every change happens
         * under the lock.
         */
        private volatile State state = State.PENDING;
        /** The track to be current in the built playlist (kept until there are tracks). */
        private int wantedIndex = -1;

        public PlaylistExpander(Context context) {
        }

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** Adds the tracks of the page's resource arrays (see {@link #expand}). */
        public PlaylistExpander addTracks(Context context, int filesResId, int titlesResId,
                int descriptionsResId, int trackTypesResId) {
            Resources res = context.getResources();
            return expand(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                    res.getStringArray(descriptionsResId), res.getStringArray(trackTypesResId));
        }

        /**
         * Sets the tracks from the resource arrays, in place of any set before: one track per file,
         * with the title, description and track type at the same position ("" and a type guessed
         * from the file where an array is short).
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions,
                String[] trackTypes) {
            // Once cancelled, an expander ignores new tracks.
            if (!begin()) {
                return this;
            }
            // The file count rules. With 3 files and 2 titles the third title is ""; null entries
            // become "" as well.
            int n = files.length;
            this.files = fit(files, n);
            this.titles = fit(titles, n);
            this.descriptions = fit(descriptions, n);
            // An empty type matches no name, so the type is guessed from the file.
            this.trackTypes = fit(trackTypes, n);
            return this;
        }

        private static String[] fit(String[] values, int n) {
            String[] result = new String[n];
            for (int i = 0; i < n; i++) {
                result[i] = ((values != null) && (i < values.length) && (values[i] != null)) ? values[i] : "";
            }
            return result;
        }

        /**
         * Check and set under one lock, so a concurrent cancel() is never overwritten by RUNNING.
         */
        private synchronized boolean begin() {
            if (state == State.CANCELLED) {
                return false;
            }
            state = State.RUNNING;
            return true;
        }

        /** The playlist made of the values and tracks set so far (null once cancelled). */
        public Playlist build() {
            // The work below runs outside the lock; cancel is checked before and after it, so a
            // cancel during the build drops the result.
            synchronized (this) {
                if (state == State.CANCELLED) {
                    return null;
                }
                state = State.RUNNING;
            }
            Playlist playlist = new Playlist();
            // Copies the expander's values, arrays and extras into a plain Playlist.
            playlist.copyFrom(this);
            // Null arrays give an empty playlist rather than an exception.
            playlist.setTracks(
                    (files == null) ? new String[0] : files,
                    (titles == null) ? new String[0] : titles,
                    (descriptions == null) ? new String[0] : descriptions,
                    (trackTypes == null) ? new String[0] : trackTypes);
            // This is the plain Playlist setter, so the wanted index is clamped to the new tracks
            // (-1 if outside).
            playlist.setCurrentIndex(wantedIndex);
            if (playlist.shuffleMode == ShuffleMode.SHUFFLE) {
                // Shuffled after the current track is set, so that track is moved to the front.
                playlist.shuffle();
            }
            synchronized (this) {
                if (state == State.CANCELLED) {
                    return null;
                }
                // DONE is set only if no cancel came during the build.
                state = State.DONE;
            }
            return playlist;
        }

        /** Makes the track at {@code index} current in the playlist that is built. */
        @Override
        public void setCurrentIndex(int index) {
            wantedIndex = index;
        }

        @Override
        public int getCurrentIndex() {
            return wantedIndex;
        }

        public synchronized void cancel() {
            state = State.CANCELLED;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }
    }

    // ---- saving and loading ----

    /**
     * Saves a playlist to a JSON file in the app's files folder, or reads one back with the time
     * it was saved ({@link #timestamp}). Another thread may set {@link #state} to CANCELLED to stop
     * a load.
     */
    public static class PlaylistLoader {

        public enum LoaderState {
            PENDING, LOADING, SAVING, DONE, FAILED, CANCELLED
        }

        public volatile LoaderState state = LoaderState.PENDING;
        /** When the file that was read had been saved (ms since 1970), 0 before a load. */
        public long timestamp;

        private final Playlist playlist;
        private JSONObject json;

        /** A loader that reads a playlist file. */
        public PlaylistLoader() {
            this.playlist = null;
        }

        /** A loader that saves {@code playlist}. */
        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        private static final Charset UTF8 = Charset.forName("UTF-8");

        /**
         * No state change is accepted after CANCELLED, so a cancel from another thread sticks.
         */
        private synchronized boolean enter(LoaderState next) {
            if (state == LoaderState.CANCELLED) {
                return false;
            }
            state = next;
            return true;
        }

        /**
         * Reads the playlist file {@code filename} of the app's files folder. Throws
         * FileNotFoundException when there is none, IOException when it cannot be read or is not a
         * playlist file (the state is then FAILED); returns with the state CANCELLED when cancelled.
         */
        public void load(Context context, String filename) throws IOException {
            if (!enter(LoaderState.LOADING)) {
                return;
            }
            File file = new File(context.getFilesDir(), filename);
            if (!file.isFile()) {
                // FAILED is set before throwing, so callers can read it in the catch.
                enter(LoaderState.FAILED);
                throw new FileNotFoundException(file.getPath());
            }
            String text;
            try {
                // readAll closes the stream on every path.
                text = readAll(new FileInputStream(file));
            } catch (IOException e) {
                enter(LoaderState.FAILED);
                throw e;
            }
            // Checked between reading and parsing; a cancelled load returns with nothing kept.
            if (state == LoaderState.CANCELLED) {
                return;
            }
            try {
                JSONObject read = new JSONObject(text);
                long savedAt = read.getLong("savedAt");
                // Rejects a file without tracks here, so getPlaylist does not meet that case
                // later.
                read.getJSONObject("playlist").getJSONArray("tracks");
                json = read.getJSONObject("playlist");
                // The timestamp changes only when the file parsed.
                timestamp = savedAt;
            } catch (JSONException e) {
                enter(LoaderState.FAILED);
                throw new IOException("Not a playlist file: " + filename, e);
            }
            // If cancelled during parsing this does not take effect. The state stays CANCELLED and
            // getPlaylist returns null even though json was set.
            enter(LoaderState.DONE);
        }

        /** The playlist that {@link #load} read, or null when none was read. */
        public Playlist getPlaylist(Context context) {
            if ((json == null) || (state != LoaderState.DONE)) {
                return null;
            }
            try {
                // Parsed anew on every call, so each caller gets its own Playlist.
                return Playlist.fromJson(json);
            } catch (JSONException e) {
                enter(LoaderState.FAILED);
                return null;
            }
        }

        /**
         * Writes the playlist to {@code filename} in the app's files folder, stamped with the time
         * now. It is written to a temporary file first, so an old file is replaced whole or not at
         * all.
         */
        public void save(Context context, String filename) throws IOException {
            // Saving goes ahead even after a cancel; the state then stays CANCELLED.
            enter(LoaderState.SAVING);
            File file = new File(context.getFilesDir(), filename);
            File temp = new File(context.getFilesDir(), filename + ".tmp");
            try {
                JSONObject out = new JSONObject();
                // Stamped before writing; on failure timestamp still holds this time.
                timestamp = System.currentTimeMillis();
                out.put("savedAt", timestamp);
                out.put("playlist", playlist.toJson());
                OutputStream stream = new FileOutputStream(temp);
                try {
                    stream.write(out.toString().getBytes(UTF8));
                } finally {
                    stream.close();
                }
                // Renaming within the same folder swaps the file in one step, so a reader sees the
                // old file or the new one, never a partial one.
                if (!temp.renameTo(file)) {
                    throw new IOException("Cannot write " + file.getPath());
                }
            } catch (JSONException e) {
                // Thrown before the temp file is opened, so there is nothing to delete.
                enter(LoaderState.FAILED);
                throw new IOException(e);
            } catch (IOException e) {
                // Removes the partial temp file; the old playlist file is untouched.
                temp.delete();
                enter(LoaderState.FAILED);
                throw e;
            }
            enter(LoaderState.DONE);
        }

        private static String readAll(InputStream in) throws IOException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // Decoded as UTF-8, matching the bytes save() writes.
                return new String(out.toByteArray(), UTF8);
            } finally {
                in.close();
            }
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        /** True while loading or saving. */
        public boolean isRunning() {
            return (state == LoaderState.LOADING) || (state == LoaderState.SAVING);
        }

        public boolean isLoading() {
            return state == LoaderState.LOADING;
        }

        public boolean isSaving() {
            return state == LoaderState.SAVING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }
    }
}
