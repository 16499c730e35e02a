package storage;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files kept under one directory of the cache dir, named by key. Once a commit finds more than
 * capacity entries, the least recently committed are deleted until limit remain.
 */
public final class DiskCache {
    private final File dir;
    private final int capacity;
    private final int limit;

    /**
     * @param external true for the external cache dir, false for the internal one
     */
    public DiskCache(Context context, String name, int capacity, int limit, boolean external) {
        this.dir = new File(external ? context.getExternalCacheDir() : context.getCacheDir(), name);
        this.capacity = capacity;
        this.limit = limit;
    }

    /**
     * The file of the key; with create the directory is made, so the file can be written.
     */
    public File getEntryFile(String key, boolean create) {
        if (create) {
            dir.mkdirs();
        }
        return new File(dir, key);
    }

    /**
     * Marks the written entry as the most recent one and trims the cache.
     */
    public synchronized void commitEntry(String key) {
        new File(dir, key).setLastModified(System.currentTimeMillis());
        File[] files = dir.listFiles();
        if (files != null && files.length > capacity) {
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            for (int i = 0; i < files.length - limit; i++) {
                files[i].delete();
            }
        }
    }
}
