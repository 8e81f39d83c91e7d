/*
 * Runs app downloads as an Android service. Each DownloadInfo gets a DownloadThread, kept in
 * downloadThreads by apkId and run on a pool of three threads, while the records are saved in the
 * database through dbManager, also keyed by apkId. Clients bind with a Messenger, and a
 * RemoteClient built on it sends them progress and download info. A broadcast receiver polls the
 * network again on every connectivity or Wi-Fi change and pauses every tracked download when the
 * connection drops. onCreate must run before any download call, because it creates the pool, the
 * database handle and the thread map.
 */
package cn.sy233.sdk.download.impl;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import cn.sy233.MessengerHolder;
import cn.sy233.DbManagerFactory;
import cn.sy233.DebugLog;
import cn.sy233.DbManager;
import cn.sy233.DownloadController;
import cn.sy233.DownloadNotifier;
import cn.sy233.DownloadUtils;
import cn.sy233.DownloaderFactory;
import cn.sy233.RemoteClient;
import cn.sy233.ServiceBinderFactory;
import cn.sy233.sdk.download.DownloadProgressInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.xutils.ex.DbException;

public class DownloaderService extends CustomIntentService implements DownloadController {

	public static String TAG = "DownloaderService";
	public static final int NETWORK_OK = 1;
	public static final int NETWORK_NO_CONNECTION = 2;
	public static final int NETWORK_STATE_3 = 3;
	public static final int NETWORK_STATE_4 = 4;
	public static final int NETWORK_STATE_5 = 5;
	public static final int NETWORK_STATE_6 = 6;
	public static final int STATUS_493 = 493;
	public static final int STATUS_189 = 189;
	public static final int STATUS_190 = 190;
	public static final int STATUS_191 = 191;
	public static final int STATUS_192 = 192;
	public static final int STATUS_NO_CONNECTION = 193;
	public static final int STATUS_194 = 194;
	public static final int STATUS_195 = 195;
	public static final int STATUS_198 = 198;
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_RUNNING = 201;
	public static final int STATUS_202 = 202;
	public static final int STATUS_203 = 203;
	public static final int STATUS_204 = 204;
	public static final int STATUS_205 = 205;
	public static final int STATUS_489 = 489;
	public static final int STATUS_490 = 490;
	public static final int STATUS_491 = 491;
	public static final int STATUS_FILE_ERROR = 492;
	public static final int STATUS_ERROR_493 = 493;
	public static final int STATUS_NETWORK_ERROR = 496;
	public static final int RESULT_OK = 1;
	public static final int RESULT_NO_CONNECTION = 2;
	public static final String EXTRA_PACKAGE_NAME = "EPN";
	public static final String EXTRA_PENDING_INTENT = "EPI";
	public static final String EXTRA_MESSENGER = "EMH";
	public static final String KEY_DOWNLOAD_INFO = "downloadInfo";
	public static final String KEY_PROGRESS_INFO = "progressInfo";
	public static final String KEY_APK_ID = "apkId";
	public static final String KEY_DOWNLOAD_STATE = "downloadState";
	private static boolean sDownloading;
	private final MessengerHolder binderHolder;
	private final Messenger serviceMessenger;
	private Messenger clientMessenger;
	private ConnectivityManager connectivityManager;
	private WifiManager wifiManager;
	private PendingIntent wakeupIntent;
	private PendingIntent alarmIntent;

	private boolean isConnected = false;

	private boolean isWifi = false;
	private boolean networkChanged = false;

	private DbManager dbManager;

	private int downloadStatus;
	private RemoteClient remoteClient;
	private ThreadPoolExecutor executor;
	private Map<String, DownloadThread> downloadThreads;
	private static final float PROGRESS_THRESHOLD = 0.005f;
	private BroadcastReceiver connectivityReceiver;


	/**
	 * Polls the network again on every connectivity or Wi-Fi state broadcast that onCreate
	 * registers it for.
	 */
	class ConnectivityReceiver extends BroadcastReceiver {
		final Service service;

		ConnectivityReceiver(Service service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			updateNetworkState();
		}
	}

	/**
	 * The service-side Messenger is built here, before onCreate, so onBind can return its binder
	 * at any time.
	 */
	public DownloaderService() {
		super("LVLDownloadService");
		binderHolder = ServiceBinderFactory.create(this);
		serviceMessenger = binderHolder.getMessenger();
	}

	/**
	 * The client's Messenger is optional in the bind intent. Without it, remoteClient stays unset
	 * until setClientMessenger is called, and progress sent in the meantime is dropped.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d("LVLDL", "Service Bound");
		Messenger messenger = (Messenger) intent.getParcelableExtra(EXTRA_MESSENGER);
		if (messenger != null) {
			this.clientMessenger = messenger;
			this.remoteClient = DownloaderFactory.createSender(this.clientMessenger);
		}
		return serviceMessenger.getBinder();
	}

	/**
	 * Compares the fresh state with the previous isConnected and isWifi to set networkChanged, and
	 * acts only when something changed. Any network whose type name is not MOBILE counts as Wi-Fi,
	 * so WIFI and ETHERNET both set isWifi.
	 */
	void updateNetworkState() {
		if (null == connectivityManager) {
			connectivityManager =
					(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		}
		if (null == wifiManager) {
			wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		}
		ConnectivityManager cm = this.connectivityManager;
		if (null == cm) {
			Log.w("LVLDL", "couldn't get connectivity manager to poll network state");
		} else {
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork == null) {//网络未连接
				// With no active network, it counts as a change only if either flag was still true
				// from the last poll.
				networkChanged = isConnected || isWifi;
				isConnected = false;
				isWifi = false;
			} else {
				boolean wasWifi = isWifi;
				boolean wasConnected = isConnected;
				String typeName = activeNetwork.getTypeName();
				isWifi = !typeName.equals("MOBILE") ? true : false;
				isConnected = activeNetwork.isConnected();
				DebugLog.error(
						"isWifi=" + wasWifi + "  mIsWifi=" + isWifi + "   isConnected=" +
						wasConnected + "   mIsConnected=" + isConnected);
				networkChanged = wasWifi != isWifi || wasConnected != isConnected;
			}
			if (networkChanged) {
				// onCreate polls before it creates the map, so the map can still be null here.
				if (null != downloadThreads && downloadThreads.size() > 0) {
					if (!isConnected) {//断网
						// Each running or queued download is flagged paused, marked
						// PAUSE_BY_NETWORK and taken off the pool queue; the map entries stay so
						// the downloads can be resumed.
						for (String apkId : downloadThreads.keySet()) {
							downloadThreads.get(apkId).setPaused(true);
							DownloadInfo info = downloadThreads.get(apkId).getInfo();
							info.mControl = DownloadInfo.PAUSE_BY_NETWORK;
							stopDownload(info.apkId);
						}
					} else {//网络已连接
						if (isWifi) {
							onNetworkAvailable();
						} else {
							// 因断网暂停的任务在移动网络下不自动恢复
							for (String apkId : downloadThreads.keySet()) {
								DownloadInfo info = downloadThreads.get(apkId).getInfo();
								if (info.mControl == DownloadInfo.PAUSE_BY_NETWORK) {
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	private static synchronized boolean isDownloading() {
		return sDownloading;
	}

	private static synchronized void setDownloading(boolean b) {
		sDownloading = b;
	}

	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * delayMillis is a delay in milliseconds from now. RTC_WAKEUP fires even if the device is asleep.
	 * alarmIntent is kept so cancelRetry can cancel it.
	 */
	private void scheduleRetry(long delayMillis) {
		AlarmManager alarmmanager = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (null == alarmmanager) {
			Log.e("LVLDL", "couldn't get alarm manager");
			return;
		}
		Log.v("LVLDL", "scheduling retry in " + delayMillis + "ms");
		final Intent intent = new Intent("android.intent.action.DOWNLOAD_WAKEUP");
		intent.putExtra(EXTRA_PENDING_INTENT, wakeupIntent);
		intent.setClassName(getPackageName(), getReceiverClassName());
		alarmIntent =
				PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		alarmmanager.set(AlarmManager.RTC_WAKEUP, delayMillis + System.currentTimeMillis(), alarmIntent);
	}

	private void cancelRetry() {
		if (null != alarmIntent) {
			AlarmManager alarmmanager = (AlarmManager) getSystemService(ALARM_SERVICE);
			if (null == alarmmanager) {
				Log.e("LVLDL", "couldn't get alarm manager");
				return;
			}
			alarmmanager.cancel(alarmIntent);
			alarmIntent = null;
		}
	}

	/**
	 * shutdown does not interrupt the pool, so running and queued downloads still finish;
	 * cancelAll clears every notification this app has posted.
	 */
	@Override
	public void onDestroy() {
		DebugLog.error("DownloaderService onDestroy");
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
		final NotificationManager manager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancelAll();
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// At most three downloads run at once; later ones wait in the queue. The queue holds the
		// threads themselves, so stopDownload can take a waiting one out.
		executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		dbManager = DbManagerFactory.create(this);
		updateNetworkState();
		if (connectivityReceiver == null) {
			connectivityReceiver = new ConnectivityReceiver(this);
			IntentFilter intentFilter =
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			registerReceiver(connectivityReceiver, intentFilter);
		}
		downloadThreads = new HashMap<String, DownloadThread>();
		DebugLog.info("DownloaderServiceStart");
	}

	/**
	 * When offline, records STATUS_NO_CONNECTION in downloadStatus and returns
	 * RESULT_NO_CONNECTION (2). Otherwise it returns NETWORK_OK (1) and leaves downloadStatus
	 * unchanged.
	 */
	public int computeStatus() {
		if (!isConnected) {
			downloadStatus = STATUS_NO_CONNECTION;
			return RESULT_NO_CONNECTION;
		} else {
			if (isWifi) {
			}
			return NETWORK_OK;
		}
	}

	/**
	 * When the stored record's md5 matches, that record is reused so earlier progress carries
	 * over, and only the caller's new URI is taken. With a different md5 the caller's info is used
	 * and the stored row is left as it was. A new record is saved first, and a failed save is only
	 * logged.
	 */
	@Override
	public void startDownload(DownloadInfo info) {
		updateNetworkState();
		DownloadInfo storeInfo = queryDownloadInfo(info.apkId);
		if (storeInfo == null) {
			try {
				dbManager.save(info);
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			if (storeInfo.md5.equals(info.md5)) {
				storeInfo.mUri = info.mUri;
				info = storeInfo;
			}
		}
		DownloadNotifier notifier = new DownloadNotifier(this, info.mFileName, info.name, info.apkId);
		final DownloadThread downloadThread = new DownloadThread(info, this, notifier);
		// A new thread is queued only if none exists for this apkId or the old one has finished or
		// stopped. If a live thread exists, it keeps running and the new one is discarded.
		DownloadThread existsThread = downloadThreads.get(info.apkId);
		if ((existsThread == null) || (existsThread.isFinished()) || existsThread.isStopped()) {
			downloadThreads.put(info.apkId, downloadThread);
			executor.execute(downloadThread);
		} else {
			DebugLog.error("下载任务已存在");
		}

	}

	/**
	 * ThreadPoolExecutor.remove only takes out a task still waiting in the queue; a task already
	 * running is just flagged paused. The map entry is kept so resumeDownload can reuse the
	 * thread.
	 */
	@Override
	public void stopDownload(final String apkId) {
		DownloadThread downloadThread = downloadThreads.get(apkId);
		if (downloadThread != null) {
			downloadThread.setPaused(true);
			executor.remove(downloadThread);
		}

	}

	/**
	 * With no thread in the map, the record is reloaded from the database and started again; an
	 * unknown apkId does nothing.
	 */
	@Override
	public void resumeDownload(final String apkId) {
		DownloadThread downloadThread = downloadThreads.get(apkId);
		if (downloadThread == null) {
			DownloadInfo info = queryDownloadInfo(apkId);
			if (info != null) {
				startDownload(info);
			}
		} else {
			// Only a thread that has stopped short of the end is queued again; a running one
			// just carries on.
			boolean stopped = downloadThread.isStopped() && !downloadThread.isFinished();
			downloadThread.setPaused(false);
			if (stopped) {
				executor.execute(downloadThread);
			}
		}

	}

	@Override
	protected void handleIntent(Intent intent) {

	}

	@Override
	public void onNetworkAvailable() {
	}




	/**
	 * Returns null both when no row has this apkId and when the query fails.
	 */
	public DownloadInfo queryDownloadInfo(String apkId) {
		try {
			return dbManager.findById(DownloadInfo.class, apkId);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void deleteDownloadInfo(String apkId) {
		try {
			dbManager.deleteById(DownloadInfo.class, apkId);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	protected boolean shouldRetry() {
		return false;
	}

	public String getReceiverClassName() {
		return "com.imnet.sy233";
	}

	public int getServiceFlags() {
		return 1;
	}

	/**
	 * True for the 2xx and 4xx–5xx ranges: 200 and 496 pass, 193 does not.
	 */
	public static boolean isCompletedOrError(int status) {
		return status >= 200 && status < 300 || status >= 400 && status < 600;
	}

	public static boolean isHttpError(int status) {
		return status >= 400 && status < 600;
	}

	/**
	 * The thread is always paused first. Everything else happens only if a stored record exists:
	 * the thread, the row, the finished file and its .tmp file are all removed. Without a record,
	 * the paused thread stays in the map.
	 */
	@Override
	public void cancelDownload(String apkId) {
		stopDownload(apkId);
		DownloadInfo info = queryDownloadInfo(apkId);
		if (null != info) {
			downloadThreads.remove(apkId);
			deleteDownloadInfo(apkId);
			File file = new File(DownloadUtils.getDownloadFile(this, info.mFileName));
			if (file.exists()) {
				file.delete();
			}
			File tempFile = new File(getTempFilePath(info.mFileName));
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
	}

	@Override
	public void cancelAll() {
		// Walks a copy of the keys because cancelDownload removes entries from the map.
		for (String apkId : new java.util.ArrayList<String>(downloadThreads.keySet())) {
			cancelDownload(apkId);
		}
	}

	/**
	 * For example, game.apk becomes game.apk.tmp in the download directory.
	 */
	public String getTempFilePath(String fileName) {
		return DownloadUtils.getDownloadDir(this) +
				File.separator + fileName + ".tmp";
	}

	/**
	 * Once the entry is gone, a later startDownload for this apkId finds no thread and queues a
	 * new one.
	 */
	public void removeDownloadThread(DownloadInfo info) {
		downloadThreads.remove(info.apkId);
	}

	/**
	 * Needs both a thread for apkId in the map and a remoteClient that is already set.
	 */
	@Override
	public void notifyDownloadInfo(String apkId) {
		remoteClient.onDownloadInfo(downloadThreads.get(apkId).getInfo());
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	/**
	 * Keeps a single RemoteClient and points it at the latest messenger once it exists.
	 */
	@Override
	public void setClientMessenger(Messenger messenger) {
		this.clientMessenger = messenger;
		if (remoteClient == null) {
			remoteClient = DownloaderFactory.createSender(messenger);
		} else {
			remoteClient.setMessenger(messenger);
		}
	}

	/**
	 * Drops the update when no client messenger has been set yet.
	 */
	public void sendProgressInfo(DownloadProgressInfo info) {
		if (remoteClient != null) {
			remoteClient.onProgressInfo(info);
		}
	}
}
