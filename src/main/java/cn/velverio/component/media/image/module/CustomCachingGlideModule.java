/*
 * Configures Glide at setup: it logs the memory cache and bitmap pool sizes Glide would pick by
 * default, then points the disk cache at an app cache subdirectory named image with a fixed limit.
 * Memory settings are only reported, never changed.
 */
package cn.velverio.component.media.image.module;

import android.content.Context;

import util.DirUtils;

import cn.velverio.component.log.FtLog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

/**
 * 记录默认内存cache大小并设置磁盘cache的GlideModule；
 */
public final class CustomCachingGlideModule implements GlideModule {
    private static final String TAG = "CustomCachingGlideModule";

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Logging comes first and touches nothing on the builder, so only the disk cache differs
        // from Glide's defaults.
        checkDefaultMemoryCache(context);
        resetDiskCache(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

    private final void checkDefaultMemoryCache(Context context) {
        // The calculator derives its sizes from the device's memory and screen, so the logged
        // values vary between devices.
        final MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        FtLog.i(TAG, "the glide use default memory cache size:" + defaultMemoryCacheSize);
        FtLog.i(TAG, "the glide use default bitmap pool cache size:" + defaultBitmapPoolSize);
    }

    private final void resetDiskCache(final Context context, GlideBuilder builder) {
        String cacheDir = DirUtils.cacheDirPath(context, "image");
        // 磁盘cache大小为250MB;
        builder.setDiskCache(new DiskLruCacheFactory(cacheDir, 250 * 1024 * 1024));
    }
}
