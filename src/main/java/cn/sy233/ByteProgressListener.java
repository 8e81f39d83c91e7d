/*
 * Callback for byte progress: the bytes done, the total, and whether the transfer has finished.
 */
package cn.sy233;

public interface ByteProgressListener {
    void onProgress(long current, long total, boolean done);
}
