package cn.sy233;

import android.content.Context;

import java.io.File;
import java.util.Locale;
import java.util.Random;

/**
 * Paths and text shared by the download classes.
 */
public class DownloadUtils {
    public static Random random = new Random();

    /**
     * "1.50M/3.00M".
     */
    public static String formatProgress(long current, long total) {
        return String.format(Locale.US, "%.2fM/%.2fM", current / 1048576f, total / 1048576f);
    }

    /**
     * Beside the APKs (the external cache), so that a finished temp file is renamed on the same file system.
     */
    public static String getDownloadDir(Context context) {
        return new File(context.getExternalCacheDir(), "download").getAbsolutePath();
    }

    /**
     * An absolute path is kept as it is; a bare name lies in the download directory.
     */
    public static String getDownloadFile(Context context, String fileName) {
        if (new File(fileName).isAbsolute()) {
            return fileName;
        }
        return getDownloadDir(context) + File.separator + fileName;
    }
}
