/*
 * Shows a username-binding form built on UsernameInputBase, asks for confirmation, then sends a
 * bind request through AccountController. The reply goes to the @CallbackMethad methods whose ids
 * match the strings passed in doBind. A password field is shown and sent only when the current
 * user has no login password yet. On success the stored UserInfo is updated and saved, and the
 * dialog closes. The caller then hears of it through the optional listener and, after a short
 * delay, through CallbackDispatcher with 1; closing dispatches -1 instead.
 */
package cn.sy233;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

/**
 * 绑定用户名弹窗
 */
public class BindUserNameDialog extends UsernameInputBase {
    private static final String ARG_KEY = "data1";

    /**
     * The callback id travels in the arguments Bundle so initViews can read it back once the
     * fragment is created.
     */
    public static BindUserNameDialog newInstance(String callbackId) {

        BindUserNameDialog simpleDialog = new BindUserNameDialog();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, callbackId);

        simpleDialog.setArguments(args);
        return simpleDialog;
    }

    private String callbackId;
    private BindPhoneDialog.BindPhoneCallback listener;

    public void setListener(BindPhoneDialog.BindPhoneCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // A missing argument becomes an empty string, which later stops onBindSuccess from
        // dispatching.
        callbackId = getArguments().getString(ARG_KEY,"");
        usernameEdit.setHint(ResourceHelper.getStringValue(activity, "sy233input_username"));
        setTitleText("绑定用户名");
        // The password row appears only when isLoginPwd is false, and doBind uses the same test to
        // decide whether to send a password.
        setPwdLayoutVisible(!getUserInfo().isLoginPwd);
    }

    @Override
    protected void onCommit() {
        DialogHelper.createCustomDialog(activity,"用户名绑定成功后不能修改， 确定要绑定吗？", "取消", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a which value of 0 starts the bind.
                if (which == 0) {
                    doBind();
                }
            }
        }).show();
    }

    private void doBind() {
        showLoading(ResourceHelper.getStringValue(activity, "sy233binding"));
        final String username = usernameEdit.getText().toString().trim();

        int bindType = 11;
        // Users who already have a login password send an empty string; otherwise the typed
        // password is trimmed and encrypted.
        String password = !getUserInfo().isLoginPwd ?  PasswordEncryptor.encrypt(pwdEdit.getText().toString().trim()): "";
        AccountController.getInstance(activity).bindAccount(getDialogTag(), username,
                bindType,username, null, getUserInfo().isGuest(), password, null, "bindSuccess", "bindError");
    }

    @CallbackMethad(id = "bindSuccess")
    private void onBindSuccess(String uname,String pwd ) {
        final UserInfo userInfo = getUserInfo();

        LoginModel loginModel = userInfo.loginModel;
        // A guest's saved login model is switched to a username login with the new name and
        // password, and auto-login is turned off.
        if (userInfo.getLoginType() == LoginModel.GUEST_TYPE) {
            loginModel.isAutoLogin = false;
            loginModel.loginType = LoginModel.USER_type;
            loginModel.uName = uname;
            loginModel.setPwd(pwd, false);
        }

        userInfo.uName = uname;
        userInfo.isLoginPwd = true;
        saveUserInfo(userInfo);

        hideLoading();
        Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
        // The dispatch runs 100 ms later from the view's queue, so it comes after the dismiss call
        // below.
        usernameEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(callbackId)) {
                    CallbackDispatcher.getInstance().dispatch(callbackId, true, 1);
                }
            }
        }, 100l);
        dismiss();
        if (listener != null) {
            listener.onBound();
        }
    }

    @CallbackMethad(id = "bindError")
    private void onBindError(Object... data) {
        hideLoading();
        // data[1] is cast to String and shown as the error message.
        Toast.makeText(activity, (String) data[1], Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCloseClicked(boolean isBack) {
        // Closing always dispatches with -1, even when callbackId is empty.
        CallbackDispatcher.getInstance().dispatch(callbackId, true, -1);
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public String getDialogTag() {
        return "BindUserNameDialog";
    }

    @Override
    protected String getCommitText() {
        return "绑定";
    }
}
