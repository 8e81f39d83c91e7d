/*
 * Runs a one-key phone-number login through the JVerification SDK inside a host Activity and
 * reports the outcome to two receivers, the AccountController.LoginCallback and the LoginListener.
 * startOneKeyLogin checks the SIM carrier and the network, shows a loading dialog, and initializes
 * the SDK unless told it already is. It then polls the shared initState until initialization
 * finishes and opens the authorization page through showAuthPage. A token from a successful
 * authorization is sent to the server through AccountController under this object's dispatcher
 * tag, and the replies arrive at the methods annotated loginSuccess and loginError. The
 * constructor registers with CallbackDispatcher, and release undoes that registration.
 */
package cn.sy233;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class OneKeyLoginUtils {

    /**
     * 登录结果回调
     */
    private AccountController.LoginCallback callback;


    /**
     * 流程监听
     */
    private LoginListener listener;

    /**
     * 初始化状态标识
     */
    enum InitState {
        /**
         * INITING holds from construction until the init result callback or the simpleLogin
         * shortcut sets one of the other two states; the polling loop in startOneKeyLogin waits on
         * this value.
         */
        INITING,
        INIT_SUCCESS,
        INIT_ERROR
    }

    /**
     * 点击“其他方式登录”后置为 false，不再处理一键登录的结果
     */
    private boolean callbackEnabled = true;

    /**
     * 设置回调开关
     *
     * @param enabled 预设的回调开关
     */
    public void setCallbackEnabled(boolean enabled) {
        callbackEnabled = enabled;
    }

    private InitState initState;

    /**
     * 回调分发时使用的注册标识
     */
    private String tag = "OneKeyLoginUtils";

    /**
     * Used as the Context for views and system services and as the key for
     * AccountController.getInstance; its window alpha is reset after every authorization result.
     */
    private Activity activity;


    /**
     * Created in startOneKeyLogin only after both environment checks pass; the authorization
     * result and both server reply handlers dismiss it, so they assume startOneKeyLogin reached
     * that point.
     */
    private Dialog loadingDialog;

    /**
     * Every path in this class calls the listener directly, while callback is null-checked first,
     * so the listener must be non-null.
     */
    public interface LoginListener {
        void onSuccess();

        void onFailure(String errMsg);
    }

    /**
     * Registering under tag lets AccountController replies sent with the same tag reach
     * handleLoginSuccess and handleLoginError; call release() to undo it.
     */
    public OneKeyLoginUtils(Activity activity, AccountController.LoginCallback callback, LoginListener listener) {
        initState = InitState.INITING;
        this.activity = activity;
        this.callback = callback;
        this.listener = listener;
        CallbackDispatcher.getInstance().register(tag, this);
    }


    /**
     * 检查当前运营商是否不支持一键登录（电信及无法识别的运营商均不支持）
     *
     * 根据运营商识别码而定：46000 46002移动，46001联通，46003电信
     */
    private boolean isUnsupportedCarrier() {
        // Returns false only for the codes 46000, 46002 and 46001. The code 46003, a null or empty
        // code, any other value, and any exception while reading the SIM are all treated as
        // unsupported.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
            String operator = telephonyManager.getSimOperator();
            if (operator != null) {
                if (operator.equals("46000") || operator.equals("46002")) {
                    //中国移动
                    return false;
                } else if (operator.equals("46001")) {
                    //中国联通
                    return false;
                } else if (operator.equals("46003")) {
                    //中国电信
                    return true;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }


    /**
     * 调起极光SDK一键登录 UI界面
     *
     * @param simpleLogin 为 true 时视为极光SDK已初始化，跳过初始化
     */
    public void startOneKeyLogin(boolean simpleLogin) {
        // Each early exit reports only through listener, not callback, and releases the
        // AccountController instance.
        if (isUnsupportedCarrier()) {
            listener.onFailure("不支持电信一键登录");
            AccountController.getInstance(activity).release();
            return;
        }


        AccountController.getInstance(activity).loadCurrentApplication();
        if (!JVerificationInterface.checkVerifyEnable(AccountController.getInstance(activity).getProxyApplication())) {
            listener.onFailure("当前网络环境不支持免密登录");
            AccountController.getInstance(activity).release();
            return;
        }
        // Shown before init so progress is visible while the SDK initializes; it stays up until
        // loginAuth reports a result.
        loadingDialog = DialogHelper.createLoadingDialog(activity, "请稍后...");
        loadingDialog.show();
        if (!simpleLogin) {
            // Init answers through this callback. Only code 8000 counts as success and any other
            // code becomes INIT_ERROR, but in both cases the auth page is still opened once the
            // state leaves INITING.
            JVerificationInterface.init(AccountController.getInstance(SdkMain.getInstance().getActivity()).getProxyApplication(), new RequestCallback() {
                @Override
                public void onResult(int code, Object message) {
                    handleInitResult(code, (String) message);
                }

                public void handleInitResult(int code, String message) {
                    DebugLog.error("JVerificationInterfaceonResult" + message + "   " + code);
                    if (code == 8000) {
                        initState = InitState.INIT_SUCCESS;
                    } else {
                        initState = InitState.INIT_ERROR;
                    }
                }
            });
        } else {
            // simpleLogin skips init and treats the SDK as ready.
            initState = InitState.INIT_SUCCESS;
        }
        // If init has already answered, showAuthPage runs directly. Otherwise a runnable re-posts
        // itself every 50 ms through CallbackDispatcher until initState changes; for example, an
        // init reply at 120 ms is seen by the third check at about 150 ms.
        if (initState == InitState.INITING) {
            CallbackDispatcher.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLog.error("JVerificationInterface2");
                    if (initState == InitState.INITING) {
                        CallbackDispatcher.getInstance().postDelayed(this, 50);
                    } else {
                        showAuthPage();
                    }
                }
            }, 50);
        } else {
            showAuthPage();
        }
    }

    private void showAuthPage() {
        // 250 dp is converted once and reused as the shared top margin of the divider lines and
        // text labels, for example 750 px at density 3.0.
        int line_y = dpToPx(activity, 250);
        // 布局参数单位为px，为了保证不同分辨率的机型上UI展示效果一致，这里由dp换算
        // 1. 创建控件
        View linev1 = new View(activity);
        linev1.setBackgroundColor(Color.parseColor("#FFE3E3E3"));
        // 2. 创建布局参数
        RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(
                dpToPx(activity, 360), 1
        );
        rllp1.topMargin = line_y;
        linev1.setLayoutParams(rllp1);

        View linev2 = new View(activity);
        linev2.setBackgroundColor(Color.parseColor("#FFE3E3E3"));
        RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(
                1, dpToPx(activity, 40)
        );
        rllp2.topMargin = line_y;
        rllp2.leftMargin = dpToPx(activity, 106);
        linev2.setLayoutParams(rllp2);

        View linev3 = new View(activity);
        linev3.setBackgroundColor(Color.parseColor("#FFE3E3E3"));
        RelativeLayout.LayoutParams rllp3 = new RelativeLayout.LayoutParams(
                1, dpToPx(activity, 40)
        );
        rllp3.topMargin = line_y;
        rllp3.leftMargin = dpToPx(activity, 212);
        linev3.setLayoutParams(rllp3);

        //账号注册 按钮
        TextView tv1 = ViewFactory.createTextView(activity, "账号注册", 13f);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                dpToPx(activity, 106), dpToPx(activity, 50)
        );
        tv1.setGravity(Gravity.CENTER);
        rlp.topMargin = line_y;
        rlp.leftMargin = 0;
        tv1.setLayoutParams(rlp);

        //账号登录 按钮
        TextView tv2 = ViewFactory.createTextView(activity, "账号登录", 13f);
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
                dpToPx(activity, 106), dpToPx(activity, 50)
        );
        tv2.setGravity(Gravity.CENTER);
        rlp2.topMargin = line_y;
        rlp2.leftMargin = dpToPx(activity, 100);
        tv2.setLayoutParams(rlp2);


        // 将自定义控件添加到授权页面
        TextView otherLoginButton = new TextView(activity);
        otherLoginButton.setGravity(Gravity.CENTER);
        otherLoginButton.setBackgroundResource(ResourceHelper.getDrawableId(activity, "sy233orth_login_bg"));
        otherLoginButton.setText("其他方式登录");
        otherLoginButton.setTextColor(0xff20c2cc);
        otherLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        RelativeLayout.LayoutParams otherLoginParams = new RelativeLayout.LayoutParams(
                dpToPx(activity, 230), dpToPx(activity, 32)
        );
        otherLoginParams.topMargin = dpToPx(activity, 190);
        otherLoginParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        otherLoginButton.setLayoutParams(otherLoginParams);

        JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder()
                .setDialogTheme(320, 300, 0, 0, false)
                .setAuthBGImgPath("main_bg")
                .setNavColor(0xff0086d0)
                .setNavText("登录")
                .setNavTextColor(Color.WHITE)
                .setNavReturnImgPath("umcsdk_return_bg")
                .setLogoWidth(70)
                .setLogoHeight(70)
                .setLogoHidden(false)
                .setNumberColor(0xff20c2cc)
                .setNumberSize(25)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xFFFFFFFF)
                .setLogBtnImgPath("sy233bt_detail_down_bg")
                .setAppPrivacyOne("示例游戏用户协议", "http://docs.example/doc/agreement.html")
                .setAppPrivacyTwo("隐私政策", "http://docs.example/doc/privacy.html")
                .setPrivacyTextCenterGravity(true)
                .setAppPrivacyColor(0xff666666, 0xff20c2cc)
                .setUncheckedImgPath("sy233_un_selected")
                .setCheckedImgPath("sy233_selected")
                .setSloganTextColor(0xff999999)
                .setLogoHeight(32)
                .setLogoWidth(111)
                .setLogoImgPath("sy233_logo")
                .setLogoOffsetY(20)
                .setNumFieldOffsetY(70)
                .setSloganOffsetY(108)
                .setLogBtnOffsetY(136)
                .setLogBtnHeight(32)
                .setLogBtnWidth(230)
                .setLogBtnText("本机号码登录")
                .setNumberSize(18)
                .setPrivacyOffsetY(8)
                .setPrivacyState(true)
                .setPrivacyTextCenterGravity(false)
                .setNavTransparent(false)
                .addCustomView(otherLoginButton, true, new JVerifyUIClickCallback() {

                    @Override
                    public void onClicked(Context context, View view) {
                        // Turning callbackEnabled off makes the later loginAuth result skip all
                        // reporting, so this -2 cancel is the only outcome the caller gets.
                        // onResult still dismisses the loader, releases the controller and
                        // restores the window alpha.
                        callbackEnabled = false;
                        if (callback != null) {
                            callback.onFailure(-2, "取消登录");
                        }
                    }
                }).build();

        // Set before loginAuth so the page that loginAuth opens uses this layout.
        JVerificationInterface.setCustomUIWithConfig(uiConfig);
        JVerificationInterface.loginAuth(AccountController.getInstance(activity).getProxyApplication(), true, new VerifyListener() {
            @Override
            public void onResult(int code, String message, String operator) {
                // These two steps run for every result code, whether or not callbackEnabled is
                // still set.
                loadingDialog.dismiss();
                AccountController.getInstance(activity).release();
                // 成功时 message 为登录令牌，不写入日志
                Log.d(tag, "[" + code + "]message=" + (code == 6000 ? "***" : message) + ", operator=" + operator);
                if (callbackEnabled) {
                    // For 6000, message holds the token, which loginWithoutCallback sends to the
                    // server; the reply is routed by tag to the loginSuccess or loginError handler
                    // rather than returned here. 6002 reports the same -2 cancel as the
                    // other-login button, and any other code goes to listener with the SDK's
                    // message.
                    if (code == 6000) { //本机号码验证成功
                        LoginModel loginModel = new LoginModel();
                        loginModel.loginType = LoginModel.ONE_KEY_LOGIN;
                        loginModel.jgToken = message;
                        AccountController.getInstance(activity).loginWithoutCallback(tag, loginModel, "loginSuccess", "loginError");
                    } else if (code == 6002) {
                        if (callback != null) {
                            callback.onFailure(-2, "取消登录");
                        }
                    } else {
                        listener.onFailure(message);
                    }
                }
                // The window is set back to fully opaque after every result.
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 一键登录成功 提交服务器请求成功 回调
     */
    @CallbackMethad(id = "loginSuccess")
    private void handleLoginSuccess(UserInfo userInfo) {
        // When userInfo.isLoginPwd is false, an UpdateLoginPwdDialog without a close button is
        // shown and both success notifications wait until it is dismissed; otherwise they fire at
        // once. In both branches callback receives the controller's current user info, not the
        // userInfo argument.
        loadingDialog.dismiss();
        if (!userInfo.isLoginPwd) {
            UpdateLoginPwdDialog updateLoginPwdDialog = UpdateLoginPwdDialog.newInstance("");
            updateLoginPwdDialog.setCloseHidden(true);
            updateLoginPwdDialog.show(activity.getFragmentManager(), "UpdateLoginPwd");
            updateLoginPwdDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onSuccess(AccountController.getInstance(activity).getUserInfo());
                    }
                    listener.onSuccess();
                }
            });
        } else {
            if (callback != null) {
                callback.onSuccess(AccountController.getInstance(activity).getUserInfo());
            }
            listener.onSuccess();
        }
    }

    /**
     * 错误监听
     */
    @CallbackMethad(id = "loginError")
    private void handleLoginError(int code, String message) {
        // A server-side failure is reported to both receivers and also shown to the user as a
        // toast.
        loadingDialog.dismiss();
        if (callback != null) {
            callback.onFailure(code, message);
        }
        listener.onFailure(message);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * dp和像素转换
     */
    private int dpToPx(Context context, float dipValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 106 dp at density 1.5 gives
        // 159 + 0.5 = 159.5, which becomes 159. If the display metrics cannot be read, the dp
        // value is returned unscaled.
        float scale = 0;
        try {
            scale = context.getResources().getDisplayMetrics().density;
            return (int) (dipValue * scale + 0.5f);
        } catch (Exception e) {
            return (int) dipValue;
        }


    }

    /**
     * Undoes the constructor's registration under tag.
     */
    public void release() {
        CallbackDispatcher.getInstance().unregister(tag);
    }

    /**
     * Closes the SDK authorization page that showAuthPage opened through loginAuth.
     */
    public void dismissAuthPage() {
        JVerificationInterface.dismissLoginAuthActivity();
    }
}
