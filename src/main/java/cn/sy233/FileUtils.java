/*
 * Stream helpers: read a whole stream as UTF-8 text, write text as UTF-8 and flush, and close
 * without throwing. readStream, closeInputStream and closeOutputStream only forward to readString
 * and closeQuietly.
 */
package cn.sy233;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流读写工具（UTF-8 文本）
 */
public class FileUtils {

    /**
     * 读出流中全部内容作为UTF-8字符串，不关闭流
     */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Decoding once at the end keeps a multi-byte character that is split across two reads
        // intact.
        return out.toString("UTF-8");
    }

    public static String readStream(InputStream in) throws IOException {
        return readString(in);
    }

    /**
     * 以UTF-8写入字符串，不关闭流
     */
    public static void writeString(OutputStream out, String text) throws IOException {
        // Flushes so that buffered streams pass the text on, while the stream stays open for the
        // caller.
        out.write(text.getBytes("UTF-8"));
        out.flush();
    }

    public static void closeInputStream(InputStream in) {
        closeQuietly(in);
    }

    public static void closeOutputStream(OutputStream out) {
        closeQuietly(out);
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is skipped and an IOException on close is swallowed, so this call can sit in
        // finally blocks.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
