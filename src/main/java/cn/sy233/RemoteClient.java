package cn.sy233;

import android.os.Messenger;

import cn.sy233.sdk.download.DownloadProgressInfo;
import cn.sy233.sdk.download.impl.DownloadInfo;

/**
 * The download client side: what DownloaderService reports back to DownloadManager.
 */
public interface RemoteClient {
    void onServiceConnected(Messenger m);

    void setMessenger(Messenger m);

    void onProgressInfo(DownloadProgressInfo progressInfo);

    void onDownloadInfo(DownloadInfo downloadInfo);
}
