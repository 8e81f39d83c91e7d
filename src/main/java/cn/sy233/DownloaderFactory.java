/*
 * Carries download events between a service and its client over Android Messenger. MessengerSender
 * packs progress and download info into Bundles under fixed keys and message codes. ServiceBinder
 * binds to a given service class, puts its own reply Messenger in the bind Intent, and turns
 * incoming messages back into RemoteClient calls on its listener, so both ends must share these
 * keys and codes.
 */
package cn.sy233;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import cn.sy233.sdk.download.DownloadProgressInfo;
import cn.sy233.sdk.download.impl.DownloadInfo;

public class DownloaderFactory {
    /**
     * bind stores the reply Messenger in the Intent under this extra key.
     */
    public static final String EXTRA_MESSENGER = "EMH";
    public static final String PROGRESS_INFO_KEY = "progressInfo";
    public static final String DOWNLOAD_INFO_KEY = "downloadInfo";
    public static final String DOWNLOAD_STATE_KEY = "downloadState";

    public static final int MSG_PROGRESS = 600;
    public static final int MSG_DOWNLOAD_INFO = 601;
    public static final int MSG_DOWNLOAD_STATE = 602;

    public static RemoteClient createSender(Messenger m) {
        return new MessengerSender(m);
    }

    public static MessengerHolder createServiceBinder(RemoteClient c, Class<?> clazz) {
        return new ServiceBinder(c, clazz);
    }

    static class MessengerSender implements RemoteClient {

        private Messenger messenger;

        public MessengerSender(Messenger messenger) {
            this.messenger = messenger;
        }

        /**
         * Takes a pooled Message with no target. On a RemoteException the error is printed and the
         * message is dropped.
         */
        private void send(int what, Bundle data) {
            Message msg = Message.obtain(null, what);
            msg.setData(data);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(Messenger m) {

        }

        @Override
        public void setMessenger(Messenger messenger) {
            this.messenger = messenger;
        }

        @Override
        public void onProgressInfo(DownloadProgressInfo progressInfo) {
            Bundle data = new Bundle();
            data.putParcelable(PROGRESS_INFO_KEY, progressInfo);
            send(MSG_PROGRESS, data);
        }

        @Override
        public void onDownloadInfo(DownloadInfo downloadInfo) {
            Bundle data = new Bundle();
            data.putParcelable(DOWNLOAD_INFO_KEY, downloadInfo);
            send(MSG_DOWNLOAD_INFO, data);
        }
    }

    static class ServiceBinder implements MessengerHolder {
        private Messenger serviceMessenger;
        private RemoteClient listener = null;
        /**
         * The no-argument Handler uses the Looper of the thread that builds this ServiceBinder,
         * and that thread must have one. DownloadManager builds it on the main thread, so replies
         * are handled there.
         */
        final Messenger replyMessenger = new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DebugLog.error("DownloaderClientMarshaller=>handleMessage");
                switch (msg.what) {
                    case MSG_PROGRESS:
                        // The Parcelable is cast back to the type the sender stored under the same
                        // key; other message codes fall through and are ignored.
                        listener.onProgressInfo((DownloadProgressInfo) msg.getData().getParcelable(PROGRESS_INFO_KEY));
                        break;
                    case MSG_DOWNLOAD_INFO:
                        listener.onDownloadInfo((DownloadInfo) msg.getData().getParcelable(DOWNLOAD_INFO_KEY));
                        break;
                    default:
                }
            }
        });

        private ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                serviceMessenger = new Messenger(binder);
                // Android calls this on the main thread. The listener receives the wrapped binder
                // and talks to the service through it.
                listener.onServiceConnected(serviceMessenger);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Only the field is cleared; the listener is not told of the disconnect.
                serviceMessenger = null;
            }
        };

        private Class<?> serviceClass;
        private boolean isBound;
        private Context context;

        public ServiceBinder(RemoteClient listener, Class<?> serviceClass) {
            this.listener = listener;
            this.serviceClass = serviceClass;
        }

        @Override
        public void bind(Context c) {
            this.context = c;
            Intent i = new Intent(c, serviceClass);
            i.putExtra(EXTRA_MESSENGER, replyMessenger);
            // When bindService returns false, isBound stays false, so a later unbind skips
            // unbindService for a connection that never bound.
            if (!c.bindService(i, connection, Context.BIND_AUTO_CREATE)) {
                Log.d("LVLDL", "Service Unbound");
            } else {
                isBound = true;
            }
        }

        @Override
        public void unbind(Context c) {
            // unbindService throws IllegalArgumentException for a connection that is not bound,
            // and this flag avoids that call.
            if (isBound) {
                c.unbindService(connection);
                isBound = false;
            }
            context = null;
        }

        @Override
        public Messenger getMessenger() {
            // This is the same Messenger that bind placed in the Intent. DownloadManager hands it
            // to its controller so the service can reply.
            return replyMessenger;
        }

    }

}
