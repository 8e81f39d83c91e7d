package cn.sy233;

import cn.sy233.sdk.download.impl.DownloaderService;

/**
 * Toast text for the download statuses that end a download without finishing it; null for the rest.
 */
public class StatusMessages {

    public static String getMessage(int status) {
        if (status == DownloaderService.STATUS_FILE_ERROR) {
            return "文件校验失败，请重新下载";
        }
        if (status == DownloaderService.STATUS_NETWORK_ERROR) {
            return "网络异常，下载已暂停";
        }
        if (DownloaderService.isHttpError(status)) {
            return "下载失败(" + status + ")";
        }
        return null;
    }
}
