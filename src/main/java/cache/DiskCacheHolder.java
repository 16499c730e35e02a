/*
 * Keeps a process-wide registry of named DiskCache instances, created on first request and reused
 * afterwards, and lazily builds one shared DiskCacheManager that reads that registry through a
 * supplier. The supplier copies the registry's values under the registry's own lock and returns
 * null when it is empty. Separately, an LRU of up to 20 objects moves each removed entry into an
 * access-ordered map of soft references, so the garbage collector can still reclaim those objects.
 */
package cache;

import util.Preconditions;
import storage.DiskCache;
import storage.DiskCacheManager;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class DiskCacheHolder {
    private static final DiskCacheManager.ValuesSupplier valuesSupplier = new DiskCacheManager.ValuesSupplier() {
        @Override
        public Collection<DiskCache> getValues() {
            synchronized (DiskCacheHolder.getInstances()) {
                if (DiskCacheHolder.getInstances().size() <= 0) {
                    return null;
                }
                // Copying under the lock lets the manager iterate the snapshot without holding the
                // lock while getOrCreateCache adds entries.
                return new ArrayList<>(DiskCacheHolder.getInstances().values());
            }
        }
    };
    /**
     * volatile lets the double-checked creation in getSharedCache publish a fully built manager to
     * other threads.
     */
    private static volatile DiskCacheManager sCacheMgr;
    private static final HashMap<String, DiskCache> sInstances = new HashMap<>();
    private static final Object sLock = new Object();
    // Entries removed from this cache are kept as soft references in sRecentCache.
    private static LruCache<String, Object> sCacheInstances = new LruCache<String, Object>(20) {
        @Override
        protected void entryRemoved(boolean evicted, String key, Object oldValue, Object newValue) {
            // This runs on eviction, on explicit removal and on replacement by put alike, because
            // the evicted flag is not consulted.
            if (oldValue != null && DiskCacheHolder.getRecentEntries() != null) {
                DiskCacheHolder.getRecentEntries().put(key, new SoftReference<>(oldValue));
            }
        }

        @Override
        protected int sizeOf(String key, Object value) {
            // Each non-null value counts as 1, so the limit of 20 is a count of entries rather
            // than bytes.
            return (value == null) ? 0 : 1;
        }
    };
    /**
     * The true argument orders iteration by access, least recently accessed first.
     */
    private static LinkedHashMap<String, SoftReference<Object>> sRecentCache = new LinkedHashMap<>(20, 0.75f, true);
    private static final HashMap<String, SoftReference<DiskCache>> sSoftEntries = new HashMap<>();

    static LinkedHashMap<String, SoftReference<Object>> getRecentEntries() {
        return sRecentCache;
    }

    static HashMap<String, DiskCache> getInstances() {
        return sInstances;
    }

    /**
     * Name must be non-empty. The first call for a name fixes capacity, limit and external. Later
     * calls return that instance and ignore their own arguments.
     */
    public static DiskCache getOrCreateCache(Context context, final String name, final int capacity, final int limit, final boolean external) {
        Preconditions.check(!TextUtils.isEmpty(name));
        synchronized (sInstances) {
            DiskCache value;
            // Lookup and insert happen under one lock, so two threads asking for the same new name
            // get the same instance.
            if ((value = sInstances.get(name)) == null) {
                value = new DiskCache(context, name, capacity, limit, external);
                sInstances.put(name, value);
            }
            return value;
        }
    }

    public static DiskCache getTmpCache(final Context context, final boolean external) {
        // The fixed name means every caller shares one temp cache; for example, if the first call
        // passes external true, a later call passing false still gets that external instance.
        return getOrCreateCache(context, "tmp", 500, 200, external);
    }

    public static DiskCacheManager getSharedCache(final Context context) {
        // The outer check skips locking once the manager exists; the inner one stops two threads
        // that both saw null from each creating a manager.
        if (DiskCacheHolder.sCacheMgr == null) {
            synchronized (DiskCacheHolder.valuesSupplier) {
                if (DiskCacheHolder.sCacheMgr == null) {
                    // Only the first caller's context reaches the manager constructor; contexts
                    // from later calls are ignored.
                    DiskCacheHolder.sCacheMgr = new DiskCacheManager(context, DiskCacheHolder.valuesSupplier);
                }
            }
        }
        return DiskCacheHolder.sCacheMgr;
    }

    public static DiskCache getDefaultCache(final Context context) {
        // This is the same instance as getTmpCache(context, false), or the external tmp cache if
        // an earlier call created it with external true.
        return getTmpCache(context, false);
    }
}
