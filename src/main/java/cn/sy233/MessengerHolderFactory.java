package cn.sy233;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Binds the cashier app's service and turns its replies into PayServiceListener calls.
 */
public class MessengerHolderFactory {

    public static MessengerHolder create(PayServiceListener listener) {
        return new CashierBinder(listener);
    }

    static class CashierBinder implements MessengerHolder {
        private final PayServiceListener listener;
        private boolean isBound;
        private Messenger serviceMessenger;

        final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PayServiceClient.MSG_PAY_RESULT) {
                    listener.onPayResult(msg.arg1);
                }
            }
        });

        private final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                serviceMessenger = new Messenger(binder);
                listener.onServiceConnected(serviceMessenger);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                listener.onServiceDisconnected(serviceMessenger);
                serviceMessenger = null;
            }
        };

        CashierBinder(PayServiceListener listener) {
            this.listener = listener;
        }

        /**
         * Binds the first service the cashier app declares.
         */
        @Override
        public void bind(Context context) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(PayApkHelper.CASHIER_PACKAGE, PackageManager.GET_SERVICES);
                if (info.services == null || info.services.length == 0) return;
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(PayApkHelper.CASHIER_PACKAGE, info.services[0].name));
                isBound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void unbind(Context context) {
            if (isBound) {
                context.unbindService(connection);
                isBound = false;
            }
        }

        @Override
        public Messenger getMessenger() {
            return replyMessenger;
        }
    }
}
