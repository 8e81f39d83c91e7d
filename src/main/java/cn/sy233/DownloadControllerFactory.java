/*
 * Client side of the download service link. create wraps the service's Messenger in a Proxy that
 * turns each DownloadController call into one Message. The Message's what code is one of the MSG
 * constants. Its Bundle carries the apk id, the DownloadInfo parcel or the client Messenger under
 * DownloaderService's keys. Sending is one-way: nothing comes back, and a RemoteException is only
 * printed.
 */
package cn.sy233;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.sy233.sdk.download.impl.DownloadInfo;
import cn.sy233.sdk.download.impl.DownloaderService;

/**
 * Builds the client-side proxy of DownloaderService: each call becomes a Message sent to the
 * service's Messenger, which ServiceBinderFactory's handler turns back into the call.
 */
public class DownloadControllerFactory {
    /**
     * The receiving handler switches on these same values, so a code changed on only one side no
     * longer reaches its method.
     */
    public static final int MSG_START_DOWNLOAD = 700;
    public static final int MSG_STOP_DOWNLOAD = 701;
    public static final int MSG_RESUME_DOWNLOAD = 702;
    public static final int MSG_CANCEL_DOWNLOAD = 703;
    public static final int MSG_CANCEL_ALL = 704;
    public static final int MSG_NOTIFY_DOWNLOAD_INFO = 705;
    public static final int MSG_SET_CLIENT_MESSENGER = 706;

    public static DownloadController create(Messenger serviceMessenger) {
        return new Proxy(serviceMessenger);
    }

    static class Proxy implements DownloadController {
        private final Messenger messenger;

        Proxy(Messenger messenger) {
            this.messenger = messenger;
        }

        private void send(int what, Bundle data) {
            // A pooled Message with no handler target; Messenger.send delivers it to the handler
            // behind the service's Messenger.
            Message msg = Message.obtain(null, what);
            msg.setData(data);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Shared by the four calls that need only an apk id, so all of them use the same key.
         */
        private Bundle apkId(String apkId) {
            Bundle data = new Bundle();
            data.putString(DownloaderService.KEY_APK_ID, apkId);
            return data;
        }

        @Override
        public void startDownload(DownloadInfo info) {
            Bundle data = new Bundle();
            data.putParcelable(DownloaderService.KEY_DOWNLOAD_INFO, info);
            send(MSG_START_DOWNLOAD, data);
        }

        @Override
        public void stopDownload(String apkId) {
            send(MSG_STOP_DOWNLOAD, apkId(apkId));
        }

        @Override
        public void resumeDownload(String apkId) {
            send(MSG_RESUME_DOWNLOAD, apkId(apkId));
        }

        @Override
        public void cancelDownload(String apkId) {
            send(MSG_CANCEL_DOWNLOAD, apkId(apkId));
        }

        @Override
        public void cancelAll() {
            // Cancel-all sends an empty Bundle rather than null.
            send(MSG_CANCEL_ALL, new Bundle());
        }

        @Override
        public void notifyDownloadInfo(String apkId) {
            send(MSG_NOTIFY_DOWNLOAD_INFO, apkId(apkId));
        }

        @Override
        public void setClientMessenger(Messenger clientMessenger) {
            Bundle data = new Bundle();
            // Passes the client's own Messenger as a parcelable, so the service side has a way to
            // reach this client.
            data.putParcelable(DownloaderService.EXTRA_MESSENGER, clientMessenger);
            send(MSG_SET_CLIENT_MESSENGER, data);
        }
    }
}
