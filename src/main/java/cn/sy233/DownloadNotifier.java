/*
 * Shows one download's state in the status bar under a single notification id, so each show call
 * replaces the previous one. showProgress posts an ongoing bar; showComplete swaps it for a
 * tap-to-install entry built on ApkInstaller's intent; showFailed posts an error; cancel removes
 * the notification. On API 26 and up, the constructor creates a low-importance channel before
 * anything is posted.
 */
package cn.sy233;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * The status-bar notification of one download: progress, then done (tap to install) or failed.
 */
public class DownloadNotifier {
    private static final String CHANNEL_ID = "sy233download";
    private final Context context;
    private final String fileName;
    private final String name;
    private final int notifyId;
    private final NotificationManager manager;

    public DownloadNotifier(Context context, String fileName, String name, String apkId) {
        this.context = context;
        this.fileName = fileName;
        this.name = name;
        // The same apk id always gives the same id, so a later notifier for that download updates
        // the notification instead of adding a second one.
        this.notifyId = apkId.hashCode();
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists does not add a new one, so each notifier can
            // call this.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
    }

    private Notification.Builder builder(int icon, String text) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        return builder.setSmallIcon(icon).setContentTitle(name).setContentText(text);
    }

    public void showProgress(long current, long total) {
        // Example: 3 MB of 12 MB gives 300/12 = 25. A total of 0 or less shows an indeterminate
        // bar instead of dividing.
        int percent = total > 0 ? (int) (current * 100 / total) : 0;
        manager.notify(notifyId, builder(android.R.drawable.stat_sys_download, DownloadUtils.formatProgress(current, total))
                .setProgress(100, percent, total <= 0).setOngoing(true).build());
    }

    public void showComplete() {
        // The notify id doubles as the request code, so each download keeps its own PendingIntent.
        // The bare file name resolves inside the download directory.
        PendingIntent install = PendingIntent.getActivity(context, notifyId,
                ApkInstaller.getInstallIntent(DownloadUtils.getDownloadFile(context, fileName)),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(notifyId, builder(android.R.drawable.stat_sys_download_done, "下载完成，点击安装")
                .setContentIntent(install).setAutoCancel(true).build());
    }

    public void showFailed() {
        manager.notify(notifyId, builder(android.R.drawable.stat_notify_error, "下载失败").setAutoCancel(true).build());
    }

    public void cancel() {
        manager.cancel(notifyId);
    }
}
