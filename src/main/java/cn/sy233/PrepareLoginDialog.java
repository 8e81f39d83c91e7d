/*
 * Shows a pre-login dialog for an existing account that greets the user and, unless they tap
 * something within two seconds, logs in automatically with the stored LoginModel. onCreate creates
 * the Handler that onCreateView uses for that delayed login. onCreateView also starts a Timer
 * whose ticks reach onTextProgress through CallbackDispatcher to animate trailing dots. The guest
 * path logs in and then opens a phone-binding dialog, whose onBind result restarts the login flow;
 * other paths switch to another login method. Results go to the LoginCallback supplied by the
 * caller.
 */
package cn.sy233;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

public class PrepareLoginDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String DIALOG_TAG = "PrepareLoginDialog";
    private AccountController.LoginCallback callback;
    private TextView usernameAnim;
    private TextView usernameAnim2;
    private TextView usernameView;
    private TextView bindAlertView;
    private Button bindPhoneButton;
    private TextView switchLoginView;
    /**
     * Set by any click or by closing the dialog; the two-second auto-login checks it once, so any
     * interaction before then stops the automatic login.
     */
    private boolean userInteracted = false;
    private UserInfo userInfo;
    private Handler handler;
    private Timer progressTimer;
    /**
     * Incremented before use and taken modulo dots.length (4), so the first tick shows dots[1] and
     * the display cycles ".", "..", "...", "" and repeats.
     */
    int dotIndex = 0;
    String[] dots = {"", ".", "..", "..."};

    /**
     * userInfo must carry a loginModel and a nickname for bindViews, and callback must be non-null
     * for the auto-login path, which calls it without a check.
     */
    public PrepareLoginDialog(AccountController.LoginCallback callback, UserInfo userInfo) {
        this.callback = callback;
        this.userInfo = userInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here because onCreateView posts the delayed auto-login on this handler.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceHelper.getLayoutId(activity, "sy233activity_prepare_login"), null);

        initViews(rootView);

        bindViews();

        // Auto-login after 2000 ms, skipped if userInteracted was set first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!userInteracted) {
                    showLoading("请稍等...");
                    doLogin();
                }
            }
        }, 2000);

        // Starts after 400 ms and then ticks every 400 ms. Each tick dispatches "textProgress",
        // which reaches onTextProgress only after onResume has registered this dialog. onDestroy
        // cancels the timer.
        progressTimer = new Timer();

        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                CallbackDispatcher.getInstance().dispatch("textProgress", true);
            }
        }, 400, 400);

        return rootView;
    }

    private void doLogin()
    {
        // Both outcomes close the loading indicator and this dialog before forwarding the result
        // to the caller's callback.
        AccountController.getInstance(activity).login(getDialogTag(), userInfo.loginModel, null, null, new AccountController.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                hideLoading();
                dismiss();
                callback.onSuccess(userInfo);
            }

            @Override
            public void onFailure(int code, String message) {
                hideLoading();
                dismiss();
                callback.onFailure(code, message);
            }
        });
    }

    @CallbackMethad(id = "textProgress")
    private void onTextProgress(Object... objects) {
        // Only the dot view shown for this kind of account changes: usernameAnim for guests,
        // usernameAnim2 for everyone else.
        dotIndex++;
        if (userInfo.isGuest()) {
            usernameAnim.setText(dots[dotIndex % dots.length]);
        } else {
            usernameAnim2.setText(dots[dotIndex % dots.length]);
        }
    }

    private void bindViews()
    {
        usernameAnim = (TextView) findViewById(ResourceHelper.getViewId(activity, "tv_username_anim"));
        usernameAnim2 = (TextView) findViewById(ResourceHelper.getViewId(activity, "tv_username_anim2"));
        usernameView = (TextView) findViewById(ResourceHelper.getViewId(activity, "tv_username"));
        bindAlertView = (TextView) findViewById(ResourceHelper.getViewId(activity, "tv_bind_alert"));
        bindPhoneButton = (Button) findViewById(ResourceHelper.getViewId(activity, "bt_bind_phone"));
        switchLoginView = (TextView) findViewById(ResourceHelper.getViewId(activity, "bt_switch_login"));

        bindPhoneButton.setOnClickListener(this);
        switchLoginView.setOnClickListener(this);

        CircleImageView avatarView = (CircleImageView) findViewById(ResourceHelper.getViewId(activity, "avatar"));
        avatarView.setImageResource(ResourceHelper.getMipmapId(activity, "sy233default_icon"));

        // The default icon is set first and is replaced only when the login model has a non-empty
        // usericon, which is loaded through TaskExecutor.
        if (!TextUtils.isEmpty(userInfo.loginModel.usericon)) {
            TaskExecutor.getInstance(1, TaskExecutor.QueueType.LIFO).loadImage(userInfo.loginModel.usericon, avatarView, true);
        }

        UserInfo.SubAccount subAccount = userInfo.getCurrentSubAccount();
        StringBuilder welcomeText = new StringBuilder();
        welcomeText.append("欢迎, ");

        // Stays empty when there is no current sub-account; otherwise the sub-account nickname is
        // appended to the greeting in parentheses.
        String subAccountName = "";
        if (subAccount != null) {
            subAccountName = " (" + subAccount.nickname + ")";
        }

        // PHONE_TYPE, USER_type and ONE_KEY_LOGIN mask the middle four digits of any 11-digit run
        // in the nickname, so 12345678901 becomes 123****8901. QQ_type shows the nickname
        // unmasked, and GUEST_TYPE shows a fixed label. In each case the last setText replaces the
        // earlier one with the full greeting plus the sub-account suffix.
        switch (userInfo.getLoginType()) {
            case LoginModel.PHONE_TYPE:
            case LoginModel.USER_type:
                welcomeText.append(userInfo.nickname.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                usernameView.setText(userInfo.nickname.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                // For non-guests this button is labelled with the switch-account string, and
                // onClick sends non-guests to switchToOtherLogin.
                bindPhoneButton.setText(ResourceHelper.getStringValue(activity, "sy233switch_account"));
                usernameAnim.setVisibility(View.GONE);
                usernameAnim2.setVisibility(View.VISIBLE);
                switchLoginView.setVisibility(View.INVISIBLE);
                bindAlertView.setText("正在登录");
                welcomeText.append(subAccountName);
                usernameView.setText(welcomeText);
                break;
            case LoginModel.GUEST_TYPE:
                welcomeText.append("游客登录");
                usernameView.setText("游客登录");
                bindAlertView.setText(ResourceHelper.getStringValue(activity, "sy233bind_alert"));
                // Guests see the bind alert text and keep the switch-login link, while this button
                // is hidden.
                bindPhoneButton.setVisibility(View.GONE);
                usernameAnim.setVisibility(View.VISIBLE);
                usernameAnim2.setVisibility(View.GONE);
                welcomeText.append(subAccountName);
                usernameView.setText(welcomeText);
                break;
            case LoginModel.QQ_type:
                welcomeText.append(userInfo.nickname);
                usernameView.setText(userInfo.nickname);
                bindPhoneButton.setText(ResourceHelper.getStringValue(activity, "sy233switch_account"));
                usernameAnim.setVisibility(View.GONE);
                usernameAnim2.setVisibility(View.VISIBLE);
                switchLoginView.setVisibility(View.INVISIBLE);
                bindAlertView.setText("正在使用QQ登录");
                welcomeText.append(subAccountName);
                usernameView.setText(welcomeText);
                break;
            case LoginModel.ONE_KEY_LOGIN:
                welcomeText.append(userInfo.nickname.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                usernameView.setText(userInfo.nickname.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                bindPhoneButton.setText(ResourceHelper.getStringValue(activity, "sy233switch_account"));
                usernameAnim.setVisibility(View.GONE);
                usernameAnim2.setVisibility(View.VISIBLE);
                switchLoginView.setVisibility(View.INVISIBLE);
                bindAlertView.setText("正在登录");
                welcomeText.append(subAccountName);
                usernameView.setText(welcomeText);
                break;
            // Any other login type shows only the welcome prefix plus the sub-account suffix.
            default:
                welcomeText.append(subAccountName);
                usernameView.setText(welcomeText);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens here rather than in onCreateView, so textProgress ticks and the
        // onBind result are delivered only after the first resume; the key equals DIALOG_TAG.
        CallbackDispatcher.getInstance().register("PrepareLoginDialog", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelable = false;
        // Cancelling the timer stops further textProgress dispatches.
        progressTimer.cancel();
    }

    @Override
    public void onCloseClicked(boolean isBack) {
        super.onCloseClicked(isBack);
        // Marks interaction so the pending auto-login does nothing, then reports a -2 cancel if a
        // callback is present.
        userInteracted = true;
        if (callback != null) {
            callback.onFailure(-2, "取消登录");
        }
    }

    @CallbackMethad(id = "onBind")
    private void onBindResult(int bindResult) {
        // Reached through the onBind id given to BindPhoneDialog. bindResult is not inspected: the
        // cached user info is cleared, the whole login UI is started again, and this dialog
        // closes.
        AccountController.getInstance(activity).clearUserInfo();
        AccountController.getInstance(activity).startLogin(activity, false, false);
        dismiss();
    }

    @Override
    public String getDialogTag() {
        return DIALOG_TAG;
    }

    @Override
    public void onClick(View v) {
        userInteracted = true;
        if (v.getId() == ResourceHelper.getViewId(activity, "bt_bind_phone")) {
            // The guest path first logs in with the stored model and, on success, opens
            // BindPhoneDialog with callback id onBind, which lands in onBindResult. A failure only
            // shows a toast and leaves this dialog open.
            if (userInfo.isGuest()) {
                showLoading("...");

                AccountController.getInstance(activity).login(getDialogTag(), userInfo.loginModel, null, null, new AccountController.LoginCallback() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        hideLoading();
                        BindPhoneDialog bindPhoneDialog = BindPhoneDialog.newInstance("onBind", false, true);
                        bindPhoneDialog.show(activity.getFragmentManager(), "BindOrUnbindPhoneDialog");
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        hideLoading();
                        showToast(message);
                    }
                });
            } else {
                switchToOtherLogin();
            }
        } else if (v.getId() == ResourceHelper.getViewId(activity, "bt_switch_login")) {
            switchToOtherLogin();
        }
    }

    private void switchToOtherLogin() {
        // Resets the click throttle, clears the cached login and stops the heartbeat before asking
        // SdkMain for a fresh login with no callback. It then closes this dialog without notifying
        // the original callback.
        ClickThrottle.reset();
        AccountController.getInstance(activity).clearLoginCache();
        HeartbeatManager.getInstance(activity).stop(true);
        SdkMain.getInstance().login(activity, null);
        dismiss();
    }
}
