/*
 * Tracks download entries in memory, in an active list, a finished list and lists grouped by
 * action code, and persists them through a database manager while driving a bound download service
 * over Messenger. Each operation is wrapped in a ServiceReadyCallback and posted to a main-looper
 * handler. The first posted callback starts the bind, a pool thread waits until onServiceConnected
 * sets downloadService, and the handler then runs that callback and any that queued meanwhile.
 * Progress comes back through onProgressInfo, which updates matching entries, moves finished
 * grouped ones, notifies listeners and unbinds once nothing is active.
 */
package cn.sy233;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import cn.sy233.sdk.datamanager.UpdateInfo;
import cn.sy233.sdk.download.DownloadProgressInfo;
import cn.sy233.sdk.download.impl.DownloadInfo;
import cn.sy233.sdk.download.impl.DownloaderService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import org.xutils.ex.DbException;

public class DownloadManager implements RemoteClient {

	public static int ACTION_DELETE = 2;
	public static int ACTION_PAUSE = 3;
	public static final int ACTION_START_DOWNLOAD = 11;


	/**
	 * Newest entries come first: startDownload inserts at index 0, and loadFromDatabase appends
	 * rows in the reverse of findAll order.
	 */
	private List<UpdateInfo> activeList;// 下载中列表
	/**
	 * refreshLists inserts newly succeeded entries at index 0 and skips any whose package is
	 * already listed.
	 */
	private List<UpdateInfo> finishedList;// 已下载列表
	/**
	 * Keyed by action code. Every list in it is walked on each refreshLists call. Only
	 * removeFromLists removes entries from it.
	 */
	private SparseArray<List<UpdateInfo>> groupedUpdates;
	private Map<String, StatusListener> listeners;

	private List<UpdateInfo> finishedPending;

	/**
	 * Requests that arrive while the first bind is still pending, in the order they came.
	 */
	private List<ServiceReadyCallback> waitingCallbacks = new ArrayList<>();

	private ProgressListener progressListener;

	private static DownloadManager instance;
	/**
	 * Volatile because WaitForServiceTask polls it from a pool thread while onServiceConnected
	 * sets it on the main thread. stopDownloadService resets it to null.
	 */
	volatile DownloadController downloadService;
	/**
	 * Non-null from the first bind request until stopDownloadService. The main handler uses this
	 * to tell whether a bind is already under way.
	 */
	private MessengerHolder downloaderClient;
	private Context appContext;
	private Handler mainHandler;
	private ThreadPoolExecutor executor;
	private DbManager dbManager;

	private DownloadManager(Context context) {
		activeList = new ArrayList<>();
		finishedList = new ArrayList<>();
		groupedUpdates = new SparseArray<>();
		finishedPending = new ArrayList<>();

		this.appContext = context;
		this.executor = new ScheduledThreadPoolExecutor(3);
		this.mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Only the first request binds and starts the poller. Later requests wait behind
				// it while the bind is pending, and run the callback at once after that.
				case MSG_START_SERVICE:
					ServiceReadyCallback callback = (ServiceReadyCallback) msg.obj;
					if (downloaderClient == null) {
						downloaderClient = DownloaderFactory.createServiceBinder(DownloadManager.this, DownloaderService.class);
						downloaderClient.bind(appContext);
						// The wait runs on the pool because it sleeps in a loop until the service
						// connects. Waiting on the main thread would also block the connection
						// callback that ends the wait.
						executor.execute(new WaitForServiceTask(callback));
					} else if (downloadService == null) {
						waitingCallbacks.add(callback);
					} else {
						if (callback != null) {
							callback.onServiceReady(downloadService);
						}
					}
					break;
				case MSG_SERVICE_READY:
					ServiceReadyCallback firstCallback = (ServiceReadyCallback) msg.obj;
					if (firstCallback != null) {
						firstCallback.onServiceReady(downloadService);
					}
					// Then the waiting requests in order; once a callback has unbound the service,
					// the rest are asked again and bind anew.
					for (ServiceReadyCallback waiting : waitingCallbacks) {
						if (downloadService != null) {
							waiting.onServiceReady(downloadService);
						} else {
							// requestService only posts a message, so this loop's list is not
							// changed while it is walked.
							requestService(waiting);
						}
					}
					waitingCallbacks.clear();
					break;
				}
			}
		};
		loadFromDatabase();

		listeners = new HashMap<String, StatusListener>();
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			// The singleton keeps the application context rather than the caller's. Later calls
			// ignore their argument.
			instance = new DownloadManager(context.getApplicationContext());
		}
		return instance;
	}

	public Handler getHandler() {
		return mainHandler;
	}

	public ThreadPoolExecutor getExecutor() {
		return executor;
	}

	public interface ServiceReadyCallback {
		public void onServiceReady(DownloadController service);
	}

	private static final int MSG_START_SERVICE = 16;
	private static final int MSG_SERVICE_READY = 17;

	/**
	 * This always posts, so the callback runs on the main looper after the current message, even
	 * when called from the main thread.
	 */
	private void requestService(ServiceReadyCallback readyCallback) {
		mainHandler.sendMessage(mainHandler.obtainMessage(MSG_START_SERVICE, readyCallback));
	}

	/**
	 * Sorts stored rows by state. STATUS_SUCCESS rows go to finishedList, state 202 rows are left
	 * out of both lists, and every other row goes to activeList. A null result leaves both lists
	 * empty. A DbException is printed and keeps whatever was added so far.
	 */
	private void loadFromDatabase() {
		dbManager = DbManagerFactory.getDbManager(appContext);
		try {
			List<UpdateInfo> update = dbManager.findAll(UpdateInfo.class);
			if (update == null) {
				return;
			}
			Collections.reverse(update);
			if (update != null && update.size() > 0) {
				DownloadInfo downloadInfo;
				for (UpdateInfo info : update) {
					if (info.state == DownloaderService.STATUS_SUCCESS) {
						finishedList.add(info);
					} else if (info.state == 202) {
						// skipped
					} else {
						downloadInfo = dbManager.findById(DownloadInfo.class, info.gameId);
						// now create DownloadProgressInfo
						if (downloadInfo != null) {
							// A resumable row is set to state 193 in memory only, not saved here.
							// Its progress is rebuilt from the stored total and current byte
							// counts. Rows without a stored DownloadInfo keep their saved state.
							info.state = 193;
							DownloadProgressInfo progressInfo = new DownloadProgressInfo(downloadInfo.mTotalBytes, downloadInfo.mCurrentBytes, 0, 0.0f, info.state);
							progressInfo.apkId = info.gameId;
							downloadInfo.mProgressInfo = progressInfo;
							info.downloadInfo = downloadInfo;
						}
						activeList.add(info);
					}
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Once the service is bound, this builds a DownloadInfo from the entry and marks it state 198.
	 * It then moves the entry to the front of activeList and out of finishedList, saves the full
	 * row, files it under ACTION_START_DOWNLOAD, and pushes a zero-progress update through
	 * refreshLists. Only then does it start the service download.
	 */
	public void startDownload(final UpdateInfo updateInfo) {
		requestService(new ServiceReadyCallback() {
			@Override
			public void onServiceReady(DownloadController service) {
				DownloadInfo info = new DownloadInfo(updateInfo.gameId, updateInfo.filePath, updateInfo.packageName, updateInfo.md5);
				info.name = updateInfo.gameName;
				info.mUri = updateInfo.downloadUrl;
				info.mTotalBytes = updateInfo.fileSize;
				info.isAutoInstall = !updateInfo.isSdk ? 1 : 0;
				info.isNotifaction = !updateInfo.isSdk;
				info.isSdk = updateInfo.isSdk;
				updateInfo.downloadInfo = info;
				updateInfo.state = 198;

				DownloadProgressInfo progressInfo = new DownloadProgressInfo(updateInfo.fileSize, 0, 0, 0.0f, updateInfo.state);
				if (updateInfo.downloadInfo != null) {
					progressInfo.mOverallProgress = updateInfo.downloadInfo.mCurrentBytes;
				}
				progressInfo.apkId = updateInfo.gameId;
				if (!activeList.contains(updateInfo)) {
					activeList.add(0, updateInfo);
				}
				finishedList.remove(updateInfo);
				try {
					dbManager.saveOrUpdate(updateInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
				// addToGroup appends without a duplicate check, so starting the same entry twice
				// puts it in the group twice and refreshLists updates it twice.
				addToGroup(ACTION_START_DOWNLOAD, updateInfo);
				refreshLists(progressInfo);
				downloadService.startDownload(info);
			}
		});
	}

	/**
	 * Unlike startDownload this does not go through requestService. The service must already be
	 * connected, or downloadService is null.
	 */
	public void sendToService(DownloadInfo info) {
		downloadService.startDownload(info);
	}

	public void pauseDownload(final UpdateInfo updateInfo) {
		requestService(new ServiceReadyCallback() {
			@Override
			public void onServiceReady(DownloadController service) {
				// Only states 198 and STATUS_RUNNING become 193. Any other state is kept and
				// reported as it is.
				if (updateInfo.state == 198 || updateInfo.state == DownloaderService.STATUS_RUNNING) {
					updateInfo.state = 193;
				}
				downloadService.stopDownload(updateInfo.gameId);

				DownloadProgressInfo progressInfo = new DownloadProgressInfo(updateInfo.fileSize, 0, 0, 0.0f, updateInfo.state);
				if (updateInfo.downloadInfo != null) {
					progressInfo.mOverallTotal = updateInfo.downloadInfo.mTotalBytes;
					progressInfo.mOverallProgress = updateInfo.downloadInfo.mCurrentBytes;
				}
				progressInfo.apkId = updateInfo.gameId;
				refreshLists(progressInfo);
				// Calling onProgressInfo directly sends the paused state on to the progress and
				// status listeners.
				onProgressInfo(progressInfo);
			}
		});

	}

	public void removeDownload(final UpdateInfo updateInfo) {
		requestService(new ServiceReadyCallback() {
			@Override
			public void onServiceReady(DownloadController service) {
				activeList.remove(updateInfo);
				finishedList.remove(updateInfo);
				downloadService.cancelDownload(updateInfo.gameId);
				try {
					dbManager.deleteById(UpdateInfo.class, updateInfo.gameId);
				} catch (DbException e) {
					e.printStackTrace();
				}

				// State 202 is kept and anything else becomes 0, which onProgressInfo lets through
				// without a toast. The entry already left activeList above, so deleting the last
				// active entry makes onProgressInfo unbind the service.
				if (updateInfo.state != 202) {
					updateInfo.state = 0;
				}
				DownloadProgressInfo progressInfo = new DownloadProgressInfo(0, 0, 0, 0f, updateInfo.state);
				if (updateInfo.downloadInfo != null) {
					progressInfo.mOverallTotal = updateInfo.downloadInfo.mTotalBytes;
					progressInfo.mOverallProgress = updateInfo.downloadInfo.mCurrentBytes;
				}
				progressInfo.apkId = updateInfo.gameId;
				refreshLists(progressInfo);
				onProgressInfo(progressInfo);
			}
		});
	}

	public void cancelAll() {
		downloadService.cancelAll();
	}

	/**
	 * Walks a copy so that selected can shrink during the loop, which matters when selected is
	 * activeList or finishedList itself. Delete acts only when isList is true, pause ignores
	 * isList, and any other action does nothing. The removal from selected happens at once, while
	 * removeDownload's own work is posted for later.
	 */
	public void applyActionToList(List<UpdateInfo> selected, int action, boolean isList) {
		List<UpdateInfo> temp = new ArrayList<>();
		temp.addAll(selected);
		for (UpdateInfo updateInfo : temp) {
			if (action == ACTION_DELETE) {
				if (isList) {
					removeDownload(updateInfo);
					selected.remove(updateInfo);
				}
			} else if (action == ACTION_PAUSE) {
				pauseDownload(updateInfo);
			}
		}
		temp.clear();
	}

	/**
	 * Returns the live list, so changes made by the caller alter the manager's own state.
	 */
	public List<UpdateInfo> getActiveList() {
		return activeList;
	}

	public List<UpdateInfo> getFinishedList() {
		return finishedList;
	}

	public void addListener(String key, StatusListener listener) {
		this.listeners.put(key, listener);
	}

	public void removeListener(String key) {
		this.listeners.remove(key);
	}


	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * Iterates the HashMap directly, so a listener must not add or remove listeners from inside
	 * onStatusChanged.
	 */
	public void notifyListeners(String pkName, int status) {
		for (String key : listeners.keySet()) {
			listeners.get(key).onStatusChanged(pkName, status);
		}
	}

	/**
	 * Applies one progress update to every entry whose gameId equals its apkId, across the groups,
	 * activeList and finishedList. Only grouped entries that end in STATUS_SUCCESS move. For
	 * example, an entry filed under ACTION_START_DOWNLOAD that receives success leaves activeList
	 * and is inserted at finishedList index 0, unless that package is already there. An entry
	 * found only in activeList gets the new state but stays where it is.
	 */
	private void refreshLists(DownloadProgressInfo progressInfo) {
		finishedPending.clear();
		for (int n = 0; n < groupedUpdates.size(); n++) {
			int key = groupedUpdates.keyAt(n);
			List<UpdateInfo> updates = groupedUpdates.get(key);
			for (UpdateInfo grouped : updates) {
				updateFromProgress(progressInfo, grouped);
				if (grouped.state == DownloaderService.STATUS_SUCCESS) {
					finishedPending.add(grouped);
				}
			}
		}
		for (UpdateInfo active : activeList) {
			updateFromProgress(progressInfo, active);
		}
		for (UpdateInfo finished : finishedList) {
			updateFromProgress(progressInfo, finished);
		}
		for (UpdateInfo info : finishedPending) {
			activeList.remove(info);
			if (!containsPackage(finishedList, info.packageName)) {
				finishedList.add(0, info);
			}
		}
	}

	private boolean containsPackage(List<UpdateInfo> list, String packageName) {
		boolean found = false;
		for (UpdateInfo info : list) {
			if (info.packageName.equals(packageName)) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * Every matched entry shares the same progress object and gains a DownloadInfo if it lacked
	 * one. Its state is then written out asynchronously. progressInfo.apkId must be non-null.
	 */
	private void updateFromProgress(DownloadProgressInfo progressInfo, final UpdateInfo updateInfo) {
		if (progressInfo.apkId.equals(updateInfo.gameId)) {
			updateInfo.state = progressInfo.mStatus;
			DebugLog.info(updateInfo.toString());
			if (updateInfo.downloadInfo == null) {
				updateInfo.downloadInfo = new DownloadInfo(updateInfo.gameId, updateInfo.filePath, updateInfo.packageName, updateInfo.md5);
				updateInfo.downloadInfo.name = updateInfo.gameName;
				updateInfo.downloadInfo.mUri = updateInfo.downloadUrl;
			}
			updateInfo.downloadInfo.mProgressInfo = progressInfo;
			// update to database
			saveState(updateInfo);
		}
	}

	/**
	 * Writes only the state column, on the pool, so the write finishes after this returns. A
	 * DbException is only printed.
	 */
	public void saveState(final UpdateInfo updateInfo) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					dbManager.update(updateInfo, "state");
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private DownloadProgressInfo buildProgressInfo(UpdateInfo update) {
		DownloadProgressInfo info;
		if (update.downloadInfo != null && update.downloadInfo.mProgressInfo != null) {
			info = update.downloadInfo.mProgressInfo;
			info.mStatus = update.state;
		} else {
			info = new DownloadProgressInfo(update.fileSize, 0, 0, 0, update.state);
			info.apkId = update.gameId;
		}
		return info;
	}

	/**
	 * Polls every 100 ms and returns only once onServiceConnected has set downloadService; an
	 * interrupt is printed and polling goes on. It then hands its callback to the main handler,
	 * which also drains waitingCallbacks.
	 */
	public class WaitForServiceTask implements Runnable {

		private ServiceReadyCallback callback;

		public WaitForServiceTask(ServiceReadyCallback callback) {
			this.callback = callback;
		}

		@Override
		public void run() {
			while (downloadService == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mainHandler.sendMessage(mainHandler.obtainMessage(MSG_SERVICE_READY, callback));
		}
	}

	/**
	 * The progress listener sees the raw status first. Listed codes pass through unchanged. Any
	 * other code shows its StatusMessages text as a toast when that text is non-empty, and is
	 * rewritten to 193, so the lists, database and status listeners see 193. The unbind check
	 * comes after refreshLists, so a success that moves the last active entry to finishedList also
	 * ends the binding.
	 */
	@Override
	public void onProgressInfo(DownloadProgressInfo progressInfo) {
		if (progressListener != null) {
			progressListener.onProgress(progressInfo);
		}
		DebugLog.info(progressInfo.toString());
		switch (progressInfo.mStatus) {
		case 198:
			break;
		case 0:
			break;
		case DownloaderService.STATUS_RUNNING:
			break;
		case DownloaderService.STATUS_SUCCESS:
			findDownloadInfo(progressInfo.apkId);
			break;
		case 193:
			break;
		case 202:
			break;
		case 204:
			break;
		default:
			String msg = StatusMessages.getMessage(progressInfo.mStatus);
			if (!TextUtils.isEmpty(msg)) {
				Toast.makeText(appContext.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
			progressInfo.mStatus = 193;
		}
		refreshLists(progressInfo);
		if (activeList.size() == 0) {
			stopDownloadService();
		}
		notifyListeners(progressInfo.apkId, progressInfo.mStatus);
	}

	@Override
	public void setMessenger(Messenger m) {

	}

	@Override
	public void onDownloadInfo(DownloadInfo download) {

	}

	@Override
	public void onServiceConnected(Messenger m) {
		// Setting downloadService here is what ends WaitForServiceTask's loop. Registering the
		// client's reply Messenger lets the service send progress back to onProgressInfo.
		downloadService = DownloadControllerFactory.create(m);
		downloadService.setClientMessenger(downloaderClient.getMessenger());
	}

	public void deleteAll() {
		// Both lists empty right away through applyActionToList, while the service cancels and
		// database deletes are posted for later.
		applyActionToList(activeList, ACTION_DELETE, true);
		applyActionToList(finishedList, ACTION_DELETE, true);
	}

	public void removeFromLists(UpdateInfo info) {
		finishedList.remove(info);
		activeList.remove(info);
		for (int n = 0; n < groupedUpdates.size(); n++) {
			groupedUpdates.valueAt(n).remove(info);
		}
	}

	public DownloadInfo findDownloadInfo(String key) {
		DownloadInfo info = null;
		try {
			info = dbManager.findById(DownloadInfo.class, key);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Pause requests are posted to the main handler, so when there are any, the clearing and
	 * unbinding below are posted the same way and run after them.
	 */
	public void release() {
		applyActionToList(activeList, ACTION_PAUSE, true);
		ServiceReadyCallback clearAndUnbind = new ServiceReadyCallback() {
			@Override
			public void onServiceReady(DownloadController service) {
				listeners.clear();
				finishedList.clear();
				activeList.clear();
				stopDownloadService();
			}
		};
		// With nothing active no pause was posted, so the cleanup runs at once. It ignores its
		// argument, so a null service has no effect on it.
		if (activeList.isEmpty()) {
			clearAndUnbind.onServiceReady(downloadService);
		} else {
			requestService(clearAndUnbind);
		}
	}

	private void stopDownloadService() {
		// Clearing both fields makes the next requestService bind from scratch. With no client,
		// nothing happens.
		if (downloaderClient != null) {
			downloaderClient.unbind(appContext);
			downloadService = null;
			downloaderClient = null;
		}
	}


	/**
	 * Copies the given entries into a list owned by the map, appending to any existing group. A
	 * null argument is ignored and duplicates are kept.
	 */
	public void addGroup(int groupName, List<UpdateInfo> updates) {
		if (updates == null) {
			return;
		}
		List<UpdateInfo> list = groupedUpdates.get(groupName);
		if (list != null) {
			list.addAll(updates);
		} else {
			list = new ArrayList<>();
			list.addAll(updates);
			groupedUpdates.put(groupName, list);
		}
	}

	public void addToGroup(int groupName, UpdateInfo updateInfo) {
		List<UpdateInfo> list = new ArrayList<>();
		list.add(updateInfo);
		addGroup(groupName, list);
	}
}
