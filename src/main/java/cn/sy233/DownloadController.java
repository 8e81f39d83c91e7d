package cn.sy233;

import android.os.Messenger;

import cn.sy233.sdk.download.impl.DownloadInfo;

/**
 * The download service side: implemented by DownloaderService and by the Messenger proxy that
 * DownloadControllerFactory builds.
 */
public interface DownloadController {
    void startDownload(DownloadInfo info);

    void stopDownload(String apkId);

    void resumeDownload(String apkId);

    void cancelDownload(String apkId);

    void cancelAll();

    void notifyDownloadInfo(String apkId);

    void setClientMessenger(Messenger messenger);
}
