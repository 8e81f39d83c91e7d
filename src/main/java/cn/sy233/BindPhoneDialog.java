/*
 * Binds a phone number to the account, or replaces the bound number in change mode, using the
 * phone and code inputs from PhoneInputBase. newInstance packs its options into fragment
 * arguments, and onCreate unpacks them before initViews sets up the title, agreement views and
 * password field for the chosen mode. onCommit checks the inputs and calls AccountController; the
 * result comes back under the tag "BindOrUnbindPhoneDialog" to onBindSuccess or onBindError.
 * Success updates and saves the login model, then reports 1 to the caller's callback id, while
 * closing reports -1.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class BindPhoneDialog extends PhoneInputBase {

    /**
     * Argument keys shared by newInstance and onCreate; both sides must use the same constants.
     */
    private static final String KEY_CALLBACK_ID = "data1";
    private static final String KEY_CHANGE_MODE = "data2";
    private static final String KEY_SHOW_AGREEMENT = "data3";
    private static final String KEY_VERIFY_KEY = "data4";

    private String mCallbackId;

    private boolean mChangeMode;
    private boolean mShowAgreement;
    private String mVerifyKey;

    public static BindPhoneDialog newInstance(String callbackId, boolean changeMode, boolean showAgreement) {
        // Plain bind requests need no verify key, so an empty string is passed.
        return newInstance(callbackId, changeMode, showAgreement, "");
    }

    public static BindPhoneDialog newInstance(String callbackId, boolean changeMode, boolean showAgreement, String verifyKey) {
        BindPhoneDialog dialog = new BindPhoneDialog();
        Bundle args = new Bundle();
        args.putString(KEY_CALLBACK_ID, callbackId);
        args.putBoolean(KEY_CHANGE_MODE, changeMode);
        args.putBoolean(KEY_SHOW_AGREEMENT, showAgreement);
        args.putString(KEY_VERIFY_KEY, verifyKey);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to an empty string or false, so an empty callback id means no
        // result is dispatched.
        mCallbackId = getArguments().getString(KEY_CALLBACK_ID, "");
        mChangeMode = getArguments().getBoolean(KEY_CHANGE_MODE, false);
        mShowAgreement = getArguments().getBoolean(KEY_SHOW_AGREEMENT, false);
        mVerifyKey = getArguments().getString(KEY_VERIFY_KEY, "");
    }

    /**
     * Not stored in the arguments, and read by initViews, so setListener must be called before the
     * dialog is shown.
     */
    private BindPhoneCallback mListener;

    public void setListener(BindPhoneCallback listener) {
        this.mListener = listener;
    }

    @Override
    protected void initViews() {
        super.initViews();
        final UserInfo info = getUserInfo();
        // Change mode hides the password field; bind mode shows it only when the account has no
        // login password yet.
        if (mChangeMode) {
            setPwdLayoutVisible(false);
            setTitleText("更换手机号绑定");
        } else {
            setTitleText("");
            if (mShowAgreement) {
                registerByUsernameView.setText("");
                bindAlertView.setText("");
                // The switch to binding a username is offered only when no listener is set.
                if(mListener==null) {
                    registerByUsernameView.setVisibility(View.VISIBLE);
                }
                clauseView.setVisibility(View.VISIBLE);
                clauseView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewDialog dialog = WebViewDialog.newInstance("", "http://docs.example/doc/agreement.html");
                        dialog.show(getFragmentManager(), "WebViewDialog");
                    }
                });
                registerByUsernameView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BindUserNameDialog dialog = BindUserNameDialog.newInstance(mCallbackId);
                        dialog.show(getFragmentManager(), "BindUserNameDialog");
                    }
                });
            }
            setPwdLayoutVisible(!info.isLoginPwd);
        }
    }

    @Override
    protected String getCommitText() {
        return mChangeMode ? "" : "";
    }

    @Override
    protected void onCommit() {
        // isPhoneValid comes from PhoneInputBase; on failure the method returns with no request
        // sent.
        if (!isPhoneValid()) {
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            codeEdit.requestFocus();
            showToast(ResourceHelper.getStringValue(activity, "sy233alert_input_verify_code"));

        } else {
            if (mChangeMode) {
                // Change mode uses scene 22 and sends the key from the earlier phone verification
                // together with the code.
                AccountController.getInstance(activity).bindAccountWithCallback(getDialogTag(), phone, 22, phone, null, getUserInfo().isGuest(), "", mVerifyKey, code, "bindSuccess", "bindError");
            } else {
                showLoading(ResourceHelper.getStringValue(activity, ""));
                // The password is sent in encrypted form only when its field is shown; otherwise
                // an empty string is sent.
                String password = pwdLayoutVisible ? PasswordEncryptor.encrypt(pwdEdit.getText().toString().trim()) : "";
                // In this branch mChangeMode is false, so the scene is always 21.
                int scene = mChangeMode ? 22 : 21;
                AccountController.getInstance(activity).bindAccount(getDialogTag(), phone, scene, phone, null, getUserInfo().isGuest(), password, code, "bindSuccess", "bindError");
            }
        }
    }

    @CallbackMethad(id = "bindSuccess")
    private void onBindSuccess(String phone, String password) {
        hideLoading();
        if (mChangeMode) {
            showToast("");
        } else {
            showToast("");
        }
        //此处需要更新手机登录号，登录信息，是否绑定手机等信息，更新个人中心界面
        UserInfo info = getUserInfo();
        LoginModel loginModel = info.loginModel;
        // A guest login becomes a phone login with the new number and password, with auto-login
        // turned off. A phone login only gets its username updated, and other login types keep
        // their login model.
        if (info.getLoginType() == LoginModel.GUEST_TYPE) {
            //如果为游客登录，调整为手机号登录，相当于转化为线上账号
            loginModel.isAutoLogin = false;
            loginModel.loginType = LoginModel.PHONE_TYPE;
            loginModel.uName = phone;
            loginModel.setPwd(password, false);
        } else if (info.getLoginType() == LoginModel.PHONE_TYPE) {
            loginModel.uName = phone;
        }
        info.phone = phone;
        info.isLoginPwd = true;

        // The changes to the cached user info take effect only once saved here.
        saveUserInfo(info);
        if (!TextUtils.isEmpty(mCallbackId)) {
            // A success reports 1 to the caller's callback id, and a close reports -1.
            CallbackDispatcher.getInstance().dispatch(mCallbackId, true, 1);
        }
        dismiss();
    }

    @CallbackMethad(id = "bindError")
    private void onBindError(Object... data) {
        hideLoading();
        // Expects the error message as a String in data[1].
        Toast.makeText(activity, (String) data[1], Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCloseClicked(boolean isBack) {
        if (!TextUtils.isEmpty(mCallbackId)) {
            // Runs for both the back and close paths in the base class, so the caller always
            // learns the dialog closed without binding.
            CallbackDispatcher.getInstance().dispatch(mCallbackId, true, -1);
        }
        if(mListener!=null){
            mListener.onCancelled();
        }
    }

    @Override
    public String getDialogTag() {
        // The tag under which the bind results are delivered; it must match what
        // AccountSecurityDialog and other callers pass when showing this dialog.
        return "BindOrUnbindPhoneDialog";
    }

    @Override
    protected String getScene() {
        return "5";
    }

    @CallbackMethad(id = "onBind")
    private void onBindResult(int isBind) {
        dismiss();
        if(mListener!=null){
            mListener.onBound();
        }
    }

    public interface BindPhoneCallback{
        void onBound();
        void onCancelled();
    }
}
