/*
 * Encodes a Bitmap into a byte array in the given format and quality. The default variant uses
 * quality 85.
 */
package app.util2;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BitmapUtils {
    public static byte[] compressBitmap(Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
        // 64 KiB is only the starting buffer capacity, and the stream grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(64 * 1024);
        bitmap.compress(format, quality, baos);
        return baos.toByteArray();
    }

    public static byte[] compressBitmapDefault(Bitmap bitmap, Bitmap.CompressFormat format) {
        return compressBitmap(bitmap, 85, format);
    }
}
