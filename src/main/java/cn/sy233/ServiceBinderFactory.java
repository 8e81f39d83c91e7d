package cn.sy233;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import cn.sy233.sdk.download.impl.DownloadInfo;
import cn.sy233.sdk.download.impl.DownloaderService;

/**
 * Builds the service-side stub: a Messenger whose handler turns the proxy's messages
 * (DownloadControllerFactory) into calls on the DownloadController.
 */
public class ServiceBinderFactory {

    public static MessengerHolder create(DownloadController controller) {
        return new Stub(controller);
    }

    static class Stub implements MessengerHolder {
        private final DownloadController controller;
        private final Messenger messenger;

        Stub(DownloadController c) {
            this.controller = c;
            this.messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    String apkId = data.getString(DownloaderService.KEY_APK_ID);
                    switch (msg.what) {
                        case DownloadControllerFactory.MSG_START_DOWNLOAD:
                            controller.startDownload((DownloadInfo) data.getParcelable(DownloaderService.KEY_DOWNLOAD_INFO));
                            break;
                        case DownloadControllerFactory.MSG_STOP_DOWNLOAD:
                            controller.stopDownload(apkId);
                            break;
                        case DownloadControllerFactory.MSG_RESUME_DOWNLOAD:
                            controller.resumeDownload(apkId);
                            break;
                        case DownloadControllerFactory.MSG_CANCEL_DOWNLOAD:
                            controller.cancelDownload(apkId);
                            break;
                        case DownloadControllerFactory.MSG_CANCEL_ALL:
                            controller.cancelAll();
                            break;
                        case DownloadControllerFactory.MSG_NOTIFY_DOWNLOAD_INFO:
                            controller.notifyDownloadInfo(apkId);
                            break;
                        case DownloadControllerFactory.MSG_SET_CLIENT_MESSENGER:
                            controller.setClientMessenger((Messenger) data.getParcelable(DownloaderService.EXTRA_MESSENGER));
                            break;
                        default:
                    }
                }
            });
        }

        @Override
        public void bind(Context context) {
        }

        @Override
        public void unbind(Context context) {
        }

        @Override
        public Messenger getMessenger() {
            return messenger;
        }
    }
}
