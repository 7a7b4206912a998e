package com.ixlerel.dev423122.app794532;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio cache's index: one {@link CacheItem} per track URI, at most {@code capacity} of them.
 * When a new item would pass that number the oldest one is dropped and its file deleted; the
 * {@link DeleteListener} hears how that went. Changes of an item's state go to the
 * {@link StatusListener}. All methods may be called from any thread.
 *
 * <p>Saved as UTF-8 text: the line {@value #HEADER}, then one line per item,
 * {@code state TAB kept(0/1) TAB progress TAB fileName TAB key}.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onDeleted(String key, String path, boolean success);
    }

    /** Stands for "no map"; the service never keeps it as its current map. */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * read() rejects any other first line, so a change to the line format needs a new header.
     */
    static final String HEADER = "AudioCacheMap 1";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** The folder the cached files go to; the service sets it when it is created. */
    private static volatile String directory = "";

    DeleteListener deleteListener;
    StatusListener statusListener;

    private final int capacity;
    /**
     * This is insertion order: updating an existing key does not move it. "Oldest" means first
     * added, not least recently used.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();

    public AudioCacheMap(int capacity, DeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
    }

    /**
     * The folder is static, so it is shared by every map, including ones read from files.
     */
    static void setDirectory(String path) {
        directory = path;
    }

    public String getDirectory() {
        return directory;
    }

    /** The absolute path of a cache file name; an absolute path is returned as it is. */
    static String resolve(String fileName) {
        // An item with no file name resolves to "".
        if (fileName == null || fileName.length() == 0) {
            return "";
        }
        File file = new File(fileName);
        if (file.isAbsolute()) {
            return fileName;
        }
        return new File(directory, fileName).getAbsolutePath();
    }

    public synchronized boolean contains(String key) {
        return key != null && items.containsKey(key);
    }

    /** A copy of the key's item, or an empty item when the key is not in the map. */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        // A copy is returned so callers cannot change the stored item outside the lock.
        return item != null ? item.copy() : CacheItem.empty();
    }

    public synchronized CacheItem.CacheState getState(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    public synchronized boolean isDownloaded(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        return item != null && item.partial;
    }

    public synchronized String getPath(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        return item != null ? resolve(item.fileName) : "";
    }

    /** The name a user knows the track by: the last part of its URI. */
    public String getDisplayName(String key) {
        if (key == null) {
            return "";
        }
        String name = stripQuery(key);
        int i = name.lastIndexOf('/');
        return i >= 0 ? name.substring(i + 1) : name;
    }

    /**
     * A path in the cache directory for the key's file: a digest of the key, keeping the
     * extension of the URI's file name.
     */
    public String createPath(String key) {
        String name = getDisplayName(key);
        String extension = "";
        int dot = name.lastIndexOf('.');
        // The extension is kept only if 1 to 5 letters or digits follow the last dot. "song.MP3"
        // gives ".mp3", "x.tar.gz" gives ".gz", "f.backup1" gives none.
        if (dot >= 0 && name.length() - dot <= 6 && name.substring(dot + 1).matches("[A-Za-z0-9]+")) {
            extension = name.substring(dot).toLowerCase();
        }
        // The same key always gives the same 40-hex-digit SHA-1 name. The hashCode fallback is
        // shorter and collides more easily.
        return new File(directory, digest(key) + extension).getAbsolutePath();
    }

    public void setPath(String key, String path) {
        synchronized (this) {
            CacheItem item = obtain(key);
            File file = new File(path);
            // a file inside the cache directory is kept by its name alone
            if (directory.length() > 0 && new File(directory).getAbsoluteFile().equals(file.getAbsoluteFile().getParentFile())) {
                // resolve() later joins this name to whatever folder is current. Only a direct
                // child counts; files in subfolders keep their full path.
                item.fileName = file.getName();
            } else {
                item.fileName = path;
            }
        }
        // Trimming runs outside the lock because it starts delete tasks and calls the listener.
        // Each setter may have added a key, so each one trims.
        trim();
    }

    public void setDownloaded(String key, boolean downloaded) {
        synchronized (this) {
            obtain(key).partial = downloaded;
        }
        trim();
    }

    public void setProgress(String key, int progress) {
        synchronized (this) {
            obtain(key).progress = progress;
        }
        trim();
    }

    public void setState(String key, CacheItem.CacheState state) {
        boolean changed;
        synchronized (this) {
            CacheItem item = obtain(key);
            // The listener hears only real changes, and it is called after the lock is let go.
            changed = item.state != state;
            item.state = state;
        }
        if (changed) {
            notifyStatus(key, state);
        }
        trim();
    }

    public void setProgressAndState(String key, int progress, CacheItem.CacheState state) {
        boolean changed;
        synchronized (this) {
            CacheItem item = obtain(key);
            item.progress = progress;
            changed = item.state != state;
            item.state = state;
        }
        if (changed) {
            notifyStatus(key, state);
        }
        trim();
    }

    /** Copies every item of another map into this one; the other map's items win. */
    public void merge(AudioCacheMap other) {
        // The other map is copied under its own lock before this one is locked. The two locks are
        // never held together, so two maps merging into each other cannot deadlock.
        Map<String, CacheItem> copies = new LinkedHashMap<String, CacheItem>();
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                copies.put(entry.getKey(), entry.getValue().copy());
            }
        }
        synchronized (this) {
            // Keys already present keep their place in the order; new keys go to the end.
            items.putAll(copies);
        }
        trim();
    }

    public synchronized int size() {
        return items.size();
    }

    /**
     * The stream is flushed but not closed; the caller owns it.
     */
    public synchronized void write(OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter(out, UTF_8);
        writer.write(HEADER);
        writer.write('\n');
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            // The key goes last: read() splits into at most 5 fields, so a tab inside the key
            // stays part of it.
            writer.write(item.state.name() + '\t' + (item.partial ? 1 : 0) + '\t' + item.progress + '\t'
                    + item.fileName + '\t' + entry.getKey() + '\n');
        }
        writer.flush();
    }

    /** Reads a map written by {@link #write}; lines it cannot read are skipped. */
    public static AudioCacheMap read(InputStream in, int capacity) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, UTF_8));
        // An empty file (readLine gives null) is rejected the same way.
        if (!HEADER.equals(reader.readLine())) {
            throw new IOException("not an audio cache file");
        }
        AudioCacheMap map = new AudioCacheMap(capacity, null);
        String line;
        while ((line = reader.readLine()) != null) {
            String[] parts = line.split("\t", 5);
            if (parts.length < 5 || parts[4].length() == 0) {
                continue;
            }
            CacheItem item = new CacheItem();
            try {
                item.state = CacheItem.CacheState.valueOf(parts[0]);
                item.progress = Integer.parseInt(parts[2]);
            } catch (IllegalArgumentException e) {
                continue;
            }
            item.partial = "1".equals(parts[1]);
            item.fileName = parts[3];
            // Nothing is trimmed here: a file with more items than the capacity loads in full
            // until the next change. A repeated key keeps the later line's item at the first
            // line's place.
            map.items.put(parts[4], item);
        }
        return map;
    }

    /**
     * Callers must hold this map's lock.
     */
    private CacheItem obtain(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    private void notifyStatus(String key, CacheItem.CacheState state) {
        StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(key, state);
        }
    }

    /** Drops the oldest items past the capacity and deletes their files. */
    private void trim() {
        List<String> keys = new ArrayList<String>();
        List<String> paths = new ArrayList<String>();
        synchronized (this) {
            Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator();
            // With a capacity of 0, as for EMPTY, every item is dropped at the next change. An
            // item with no file name is dropped without a delete.
            while (items.size() > capacity && it.hasNext()) {
                Map.Entry<String, CacheItem> eldest = it.next();
                it.remove();
                if (eldest.getValue().fileName.length() > 0) {
                    keys.add(eldest.getKey());
                    paths.add(resolve(eldest.getValue().fileName));
                }
            }
        }
        for (int i = 0; i < keys.size(); i++) {
            final String key = keys.get(i);
            final String path = paths.get(i);
            // Each delete runs as a separate task. The listener is read when the result arrives,
            // not when the task starts.
            new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                @Override
                public void onResult(boolean success) {
                    DeleteListener listener = deleteListener;
                    if (listener != null) {
                        listener.onDeleted(key, path, success);
                    }
                }
            }).execute(path);
        }
    }

    private static String stripQuery(String uri) {
        int end = uri.length();
        int q = uri.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = uri.indexOf('#');
        // Whichever of '?' or '#' comes first ends the path, e.g. "a.mp3#x?y" gives "a.mp3".
        if (h >= 0 && h < end) {
            end = h;
        }
        return uri.substring(0, end);
    }

    private static String digest(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(key.getBytes(UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(key.hashCode());
        }
    }
}
