// Stand-in for the JiGuang verification SDK (cn.jiguang.verifysdk.api, carrier one-key sign-in), which is not served: only the members OneKeyLoginUtils calls. One-key sign-in is not available here, and every call reports so.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    public static final int CODE_NOT_AVAILABLE = -1;
    public static final String MSG_NOT_AVAILABLE = "not available";

    private static JVerifyUIConfig customUIConfig;

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void init(Context context, RequestCallback<String> callback) {
        callback.onResult(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE);
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        customUIConfig = config;
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener) {
        listener.onResult(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE, "");
    }

    public static void dismissLoginAuthActivity() {
    }
}
