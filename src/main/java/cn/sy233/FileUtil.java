/*
 * Zip and delete helpers: unzipStream writes each zip entry under dir, creating directories as
 * needed, and unzip only opens a file stream for it. deleteRecursive empties or removes a
 * directory tree, depth first.
 */
package cn.sy233;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具：解压、递归删除
 */
public class FileUtil {

    /**
     * 把zip流解压到目录dir中，完成后关闭流
     */
    public static void unzipStream(InputStream in, String dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Creates the parent first, since an entry's directory need not come as an entry
                // of its own.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int read;
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // archive, so each file gets only its own bytes.
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    // Each output closes before the next entry is read, even when the write fails.
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * 把zip文件解压到目录dir中
     */
    public static void unzip(String zipPath, String dir) throws IOException {
        unzipStream(new FileInputStream(zipPath), dir);
    }

    /**
     * 删除file下的全部内容；deleteSelf为true时连file本身一起删除
     */
    public static void deleteRecursive(File file, boolean deleteSelf) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles gives null for a plain file or on an I/O error, so such a file goes straight
        // to deletion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are always deleted themselves; only the top call honours deleteSelf
                // false, which leaves file as an empty directory.
                deleteRecursive(child, true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }
}
