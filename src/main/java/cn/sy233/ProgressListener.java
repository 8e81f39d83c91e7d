/*
 * Receives each progress update in DownloadManager.onProgressInfo, before any status rewriting.
 */
package cn.sy233;

import cn.sy233.sdk.download.DownloadProgressInfo;

public interface ProgressListener {
	public void onProgress(DownloadProgressInfo pinfo);
}
