package cn.sy233;

public interface ProgressListener2 {
    void onProgress(long current, long total, boolean done);
}
