package cn.sy233;

import android.os.Messenger;

/**
 * Told by the cashier connection (MessengerHolderFactory) when the cashier's service connects or
 * goes away, and of each payment result it sends back (PayController's WXPAY_* codes).
 */
public interface PayServiceListener {
    void onPayResult(int errCode);

    void onServiceDisconnected(Messenger m);

    void onServiceConnected(Messenger m);
}
