package cn.sy233;

/**
 * 用于监听下载状态变化
 */
public interface StatusListener {

	/**
	 * 下载状态变化回调
	 */
	void onStatusChanged(String apkId, int status);
}
