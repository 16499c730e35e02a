package app.util2;

import cn.velverio.component.log.FtLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileUtils {
    /**
     * Copies src over dst; false after logging when either cannot be read or written.
     */
    public static boolean copyFile(File src, File dst) {
        try {
            return writeStreamToFile(new FileInputStream(src), dst, true);
        } catch (IOException e) {
            FtLog.e("FileUtils", "copyFile(), " + e);
            return false;
        }
    }

    /**
     * Writes the rest of the stream over file, then closes the stream if closeInput is set.
     */
    public static boolean writeStreamToFile(InputStream input, File file, boolean closeInput) {
        try (OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            FtLog.e("FileUtils", "writeStreamToFile(), " + e);
            return false;
        } finally {
            if (closeInput) {
                try {
                    input.close();
                } catch (IOException e) {
                    FtLog.e("FileUtils", "writeStreamToFile(), close: " + e);
                }
            }
        }
    }
}
