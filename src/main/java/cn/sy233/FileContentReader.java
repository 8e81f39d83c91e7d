/*
 * Finds a value stored under an integer id in an APK's signing block. read first locates the ZIP
 * end-of-central-directory record with findCentralDirOffset. It then checks the 24-byte footer
 * just before the central directory for the block magic, and walks the id-value pairs. Every read
 * goes through readBytes as a little-endian buffer. An IOException or any malformed size or length
 * makes read return null.
 */
package cn.sy233;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * 读取APK签名块（APK Signing Block）中按id保存的内容
 */
public final class FileContentReader {

    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final String BLOCK_MAGIC = "APK Sig Block 42";

    private FileContentReader() {
    }

    /**
     * 返回签名块中id对应的值（UTF-8），找不到或文件不是带签名块的APK时返回null
     */
    public static String read(File apk, int id) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(apk, "r");
            long centralDirOffset = findCentralDirOffset(file);
            // Eight bytes of leading size plus the 24-byte footer need at least 32 bytes before
            // the central directory; -1 from the search also stops here.
            if (centralDirOffset < 32) {
                return null;
            }
            // the block ends with: uint64 size, 16-byte magic
            ByteBuffer footer = readBytes(file, centralDirOffset - 24, 24);
            long blockSize = footer.getLong(0);
            byte[] magic = new byte[16];
            footer.position(8);
            footer.get(magic);
            if (!BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
                return null;
            }
            // The footer's size counts everything after the leading uint64, so the block starts 8
            // bytes earlier. Example: size 4096 with the central directory at 100000 puts
            // blockStart at 95896.
            long blockStart = centralDirOffset - blockSize - 8;
            if (blockSize < 24 || blockStart < 0) {
                return null;
            }
            // pairs sit between the leading uint64 size and the footer
            ByteBuffer pairs = readBytes(file, blockStart + 8, (int) (blockSize - 24));
            // Twelve bytes is the smallest pair header: a uint64 length followed by a uint32 id.
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                // A length under 4 cannot hold the id, and one past the buffer would read out of
                // range, so both end the search.
                if (length < 4 || length > pairs.remaining()) {
                    return null;
                }
                int pairId = pairs.getInt();
                int valueLength = (int) (length - 4);
                if (pairId == id) {
                    byte[] value = new byte[valueLength];
                    pairs.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                // Skips this pair's value to reach the next pair.
                pairs.position(pairs.position() + valueLength);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(file);
        }
        return null;
    }

    /**
     * 从文件末尾向前找中央目录结束记录，返回中央目录的偏移，找不到时返回-1
     */
    private static long findCentralDirOffset(RandomAccessFile file) throws IOException {
        long fileLength = file.length();
        if (fileLength < EOCD_MIN_SIZE) {
            return -1;
        }
        // The comment after the record is at most 65535 bytes, so only the last 22 + 65535 bytes,
        // or the whole file if it is shorter, need scanning.
        int maxCommentLength = (int) Math.min(fileLength - EOCD_MIN_SIZE, 0xffff);
        ByteBuffer tail = readBytes(file, fileLength - EOCD_MIN_SIZE - maxCommentLength, EOCD_MIN_SIZE + maxCommentLength);
        // Tries positions from the end backward. A match needs the signature and a comment-length
        // field equal to the bytes that follow, so a file with no comment matches on the first try
        // at the last 22 bytes.
        for (int commentLength = 0; commentLength <= maxCommentLength; commentLength++) {
            int eocd = maxCommentLength - commentLength;
            if (tail.getInt(eocd) == EOCD_SIGNATURE && (tail.getShort(eocd + 20) & 0xffff) == commentLength) {
                // The offset field is a uint32, masked so it never turns negative as a long.
                return tail.getInt(eocd + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer readBytes(RandomAccessFile file, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
