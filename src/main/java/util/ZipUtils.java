package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.velverio.component.log.FtLog;

public abstract class ZipUtils {
    /**
     * Each file is stored under its own name at the top of the archive. Returns false when any
     * file cannot be read or the archive cannot be written.
     */
    public static boolean zipFiles(List<File> files, File zipFile) {
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            FtLog.e("ZipUtils", "zipFiles --> " + zipFile, e);
            return false;
        }
    }
}
