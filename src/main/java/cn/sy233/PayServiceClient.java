package cn.sy233;

import android.os.Messenger;

import cn.sy233.sdk.usercenter.model.WxPayModel;

/**
 * Talks to the cashier app's service over its Messenger. The order goes out as MSG_REQUEST_PAY
 * with the WxPayModel under KEY_PAY_MODEL; the result comes back to the reply Messenger as
 * MSG_PAY_RESULT with the code in arg1.
 */
public interface PayServiceClient {
    int MSG_REQUEST_PAY = 1;
    int MSG_PAY_RESULT = 2;
    String KEY_PAY_MODEL = "wxPayModel";

    void setReplyMessenger(Messenger messenger);

    void requestPay(WxPayModel model);
}
