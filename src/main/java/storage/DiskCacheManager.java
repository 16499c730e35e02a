package storage;

import android.content.Context;

import java.util.Collection;

/**
 * The shared view over every registered DiskCache; the supplier gives the current ones.
 */
public final class DiskCacheManager {
    private final Context context;
    private final ValuesSupplier supplier;

    public interface ValuesSupplier {
        /**
         * @return a copy of the registered caches, or null when there is none
         */
        Collection<DiskCache> getValues();
    }

    public DiskCacheManager(Context context, ValuesSupplier supplier) {
        this.context = context.getApplicationContext();
        this.supplier = supplier;
    }
}
