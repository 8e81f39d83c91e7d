package cn.sy233;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.sy233.sdk.usercenter.model.WxPayModel;

public class PayServiceClientFactory {

    public static PayServiceClient create(Messenger service) {
        return new MessengerPayClient(service);
    }

    static class MessengerPayClient implements PayServiceClient {
        private final Messenger service;
        private Messenger replyMessenger;

        MessengerPayClient(Messenger service) {
            this.service = service;
        }

        @Override
        public void setReplyMessenger(Messenger messenger) {
            this.replyMessenger = messenger;
        }

        @Override
        public void requestPay(WxPayModel model) {
            Message msg = Message.obtain(null, MSG_REQUEST_PAY);
            Bundle data = new Bundle();
            data.putSerializable(KEY_PAY_MODEL, model);
            msg.setData(data);
            msg.replyTo = replyMessenger;
            try {
                service.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
