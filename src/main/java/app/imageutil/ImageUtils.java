/*
 * Prepares a local image for upload by reading its size and format, choosing a preview size, and
 * placing either a byte copy or a re-encoded version in the default disk cache. resolveUploadImage
 * drives the flow: decodeImageInfo reads the file, and the size rules pick copyToCache or
 * compressImage, which passes its encoded bytes to writeBytesToCache. Both cache writers name the
 * entry by timestamp and format and then update the same ImageInfo to point at the cached file;
 * every failure returns null.
 */
package app.imageutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.velverio.component.log.FtLog;
import cn.velverio.component.media.image.ImageLoader;

import storage.DiskCache;
import app.util2.BitmapUtils;
import app.util2.FileUtils;
import app.url.ImageUrls;
import app.core.AppContextHolder;
import cache.DiskCacheHolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ImageUtils {
    private static List pendingImages = new ArrayList();

    /**
     * Filled in stages: decodeImageInfo sets the file and pixel data, resolveUploadImage adds the
     * target size, and the cache writers replace path and name with the cached file's.
     */
    public static class ImageInfo {
        public long fileSize;   //文件大小
        public String path;
        public String name;     //文件名
        public String format;
        public int width;       //图片宽
        public int height;      //图片高
        public int targetWidth;
        public int targetHeight;
    }

    /**
     * Type 1 marks a plain copy ("org") and any other value a re-encode ("compress"); e.g. type 2,
     * timestamp 42 and format png give 42-1000-android-compress.png.
     */
    private static String buildFileName(int imageType, long uploadTs, String format) {
        String imageSuffix = "org";
        if (imageType != 1) {
            imageSuffix = "compress";
        }
        return String.format("%d-%s-android-%s.%s", uploadTs, "1000", imageSuffix, format);
    }

    /**
     * 获取图片的基本信息
     * @param imagePath 图片路径
     * @return 分析好的图片信息
     */
    private static ImageInfo decodeImageInfo(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }

        File file = new File(imagePath);
        if (!file.exists()) {
            return null;
        }
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.path = imagePath;
        imageInfo.name = file.getName();
        imageInfo.fileSize = file.length();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds and MIME type are read, so no pixel memory is allocated; on an
        // out-of-memory error the width and height stay 0 and the caller rejects the image.
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
            FtLog.e("ImageUtils", "decode image by in just decode bounds oom.");
            System.gc();
        }

        // If the file cannot be read, width and height stay zero and resolveUploadImage discards
        // the result.
        if (options.outWidth > 0 && options.outHeight > 0) {
            imageInfo.width = options.outWidth;
            imageInfo.height = options.outHeight;
            //default format
            imageInfo.format = "jpg";
        }

        if (!TextUtils.isEmpty(options.outMimeType)) {
            int index = options.outMimeType.indexOf('/');
            if (index != -1) {
                // Takes the MIME subtype, so image/png becomes png and image/jpeg becomes jpeg.
                imageInfo.format = options.outMimeType.substring(index + 1).toLowerCase();
            }
        }
        return imageInfo;
    }

    private static ImageInfo compressImage(ImageInfo imageInfo) {
        Bitmap bitmap = ImageLoader.get().getBitmap(imageInfo.path, imageInfo.width, imageInfo.height);
        if (bitmap == null) {
            FtLog.e("ImageUtils", "decode image failed :" + imageInfo.path);
            return null;
        }

        // PNG sources stay PNG; every other format is re-encoded as JPEG.
        byte[] bytes = BitmapUtils.compressBitmapDefault(bitmap,
                "png".equalsIgnoreCase(imageInfo.format) ?
                        Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
        // The cached file is named after the format it now holds.
        if (!"png".equalsIgnoreCase(imageInfo.format) && !"jpeg".equalsIgnoreCase(imageInfo.format)) {
            imageInfo.format = "jpg";
        }
        if (bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return writeBytesToCache(bytes, imageInfo);
    }

    /**
     * 分析上传文件 根据图片大小 批注图片 压缩图片（会考虑压缩与拷贝文件）
     * @param imagePath 图片路径
     * @param isComment 是否批注图片
     * @return 分析结果（如果没有结果 代表分析失败 忽略图片）
     */
    public static ImageInfo resolveUploadImage(String imagePath, boolean isComment) {
        ImageInfo imageInfo = decodeImageInfo(imagePath);
        if (imageInfo == null ||
                imageInfo.width == 0 ||
                imageInfo.height == 0) {
            return null;
        }

        // Fits the longer side into 320 while keeping the aspect ratio, but holds the shorter side
        // at 160 or more. For example, 1000x500 has scale 2, a cut of round(680/2)=340, and a
        // target of 320x160. For 1200x400 the computed height is 107, which is raised to 160.
        if (imageInfo.width > 320 ||
                imageInfo.height > 320) {
            if (imageInfo.width >= imageInfo.height) {
                float scale = imageInfo.width / ((float) imageInfo.height);
                int height = Math.round((imageInfo.width - 320) / scale);

                imageInfo.targetWidth = 320;
                imageInfo.targetHeight = imageInfo.height - height;
                imageInfo.targetHeight = imageInfo.targetHeight < 160 ?
                        160 : imageInfo.targetHeight;
            } else {
                float scale = imageInfo.height / ((float) imageInfo.width);
                int width = Math.round((imageInfo.height - 320) / scale);

                imageInfo.targetHeight = 320;
                imageInfo.targetWidth = imageInfo.width - width;
                imageInfo.targetWidth = imageInfo.targetWidth < 160 ?
                        160 : imageInfo.targetWidth;
            }
        }
        //扩展宽高
        if (imageInfo.targetWidth == 0) {
            imageInfo.targetWidth = imageInfo.width;
        }
        if (imageInfo.targetHeight == 0) {
            imageInfo.targetHeight = imageInfo.height;
        }

        // GIF files and comment images are copied byte for byte, whatever their size.
        if ("gif".equalsIgnoreCase(imageInfo.format)) {
            return copyToCache(imageInfo);
        }

        if (isComment) {
            return copyToCache(imageInfo);
        } else if (imageInfo.width <= 2048 &&
                imageInfo.height <= 2048) {
            // When neither side exceeds 2048, only files over 153600 bytes (150 KiB) are
            // re-encoded and smaller ones are copied.
            if (imageInfo.fileSize > 153600L) {
                return compressImage(imageInfo);
            } else {
                return copyToCache(imageInfo);
            }
        }

        if (imageInfo.width >= imageInfo.height) {
            float wh = imageInfo.width / ((float)imageInfo.height);
            // A ratio of 3 or more, e.g. 6000x1500, is re-encoded at full size instead of being
            // shrunk.
            if (wh >= 3) {
                //长截图直接压缩
                return compressImage(imageInfo);
            }
            float scale = imageInfo.width / ((float) imageInfo.height);
            // Shrinks the long side to 2048 keeping the ratio, and overwrites width and height,
            // which compressImage then decodes at; e.g. 4096x3072 has scale 1.333 and a cut of
            // round(2048/1.333)=1536, so it becomes 2048x1536.
            int height = Math.round((imageInfo.width - 2048) / scale);

            imageInfo.width = 2048;
            imageInfo.height -= height;
        } else {
            float wh = imageInfo.height / ((float)imageInfo.width);
            if (wh >= 3) {
                //长截图直接压缩
                return compressImage(imageInfo);
            }
            float scale = imageInfo.height / ((float) imageInfo.width);
            int width = Math.round((imageInfo.height - 2048)/ scale);

            imageInfo.height = 2048;
            imageInfo.width -= width;
        }
        return compressImage(imageInfo);
    }

    private static ImageInfo copyToCache(ImageInfo imageInfo) {
        DiskCache diskCache = DiskCacheHolder.getDefaultCache(AppContextHolder.getAppContext());
        if (diskCache == null) {
            FtLog.e("ImageUtils", "the image cache is not exist");
            return null;
        }

        long timestamp = System.currentTimeMillis();
        String fileName = buildFileName(1, timestamp, imageInfo.format);
        String imageId = ImageLoader.get().generateDownloadImageName(ImageUrls.buildImageUrl(fileName));

        File tmpFile = diskCache.getEntryFile(imageId, true);
        String cachePath = tmpFile.getPath();

        // commitEntry runs only after the copy succeeds, and the ImageInfo changes only then, so
        // on failure it still points at the source file.
        if (!FileUtils.copyFile(new File(imageInfo.path), tmpFile)) {
            FtLog.e("ImageUtils", "save image to cache failed :" + cachePath);
            return null;
        }

        diskCache.commitEntry(imageId);
        imageInfo.name = fileName;
        imageInfo.path = cachePath;

        return imageInfo;
    }

    private static ImageInfo writeBytesToCache(byte[] bytes, ImageInfo imageInfo) {
        // A null or empty encoding counts as failure before any cache entry is requested.
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        DiskCache diskCache = DiskCacheHolder.getDefaultCache(AppContextHolder.getAppContext());
        if (diskCache == null) {
            FtLog.e("ImageUtils", "the image cache is not exist");
            return null;
        }

        long timestamp = System.currentTimeMillis();
        String fileName = buildFileName(2, timestamp, imageInfo.format);
        String imageId = ImageLoader.get().generateDownloadImageName(ImageUrls.buildImageUrl(fileName));
        File tmpFile = diskCache.getEntryFile(imageId, true);
        String cachePath = tmpFile.getPath();

        if (!FileUtils.writeStreamToFile(new ByteArrayInputStream(bytes), tmpFile, true)) {
            FtLog.e("ImageUtils", "save image to cache failed :" + cachePath);
            return null;
        }

        diskCache.commitEntry(imageId);
        imageInfo.name = fileName;
        imageInfo.path = cachePath;

        return imageInfo;
    }
}
