/*
 * Decodes the image behind a content Uri into a bitmap, writes it as a PNG file in a subdirectory
 * of the external cache, and returns that file's absolute path. Any exception along the way is
 * logged and turns into a null return, so callers must check the result for null.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import cn.velverio.component.log.FtLog;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageUriUtils {
    public static final ImageUriUtils INSTANCE = new ImageUriUtils();

    private ImageUriUtils() {
    }

    public final String saveImageToCache(Context context, Uri uri) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(uri, "uri");
        try {
            Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            File dir = new File(context.getExternalCacheDir(), "cached-images");
            // The name is the current time in milliseconds plus a suffix, for example 12345-image.
            File file = new File(dir, System.currentTimeMillis() + "-image");
            if (!dir.exists()) {
                // The directory is created only when missing, and before the file, because
                // createNewFile cannot make parent directories.
                dir.mkdir();
            }
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // Recycling releases the bitmap's pixel memory, so the bitmap must not be touched
            // after this line.
            imageBitmap.recycle();
            return file.getAbsolutePath();
        } catch (Exception e) {
            FtLog.e("ImageUriUtils", "saveImageByUri -> Exception: " + Log.getStackTraceString(e));
            return null;
        }
    }
}
