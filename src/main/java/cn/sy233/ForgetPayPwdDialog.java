/*
 * Builds on PhoneInputBase: it sets the title, the hint and a numeric password field, and checks
 * the phone and code on commit. It then sends the encrypted new password to AccountController with
 * mode 2. The controller answers through the updateSuccess or updateError ids, which match the two
 * annotated methods. The caller's id travels in the arguments Bundle, so it survives the fragment
 * being recreated.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;

/**
 * 找回支付密码: bound phone, SMS code and a new 6-digit pay password. On success the callback id given to
 * newInstance is dispatched with no arguments.
 */
public class ForgetPayPwdDialog extends PhoneInputBase {
    private static final String ARG_KEY = "data1";

    public static ForgetPayPwdDialog newInstance(String callbackId) {
        ForgetPayPwdDialog dialog = new ForgetPayPwdDialog();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, callbackId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText("找回支付密码");
        phoneEdit.setHint("请输入已绑定手机号");
        setNumericPassword(true);
    }

    @Override
    protected void onCommit() {
        if (isPhoneValid()) {
            String code = codeEdit.getText().toString().trim();
            // An empty code refocuses the field and stops the commit before any request is made.
            if (TextUtils.isEmpty(code)) {
                codeEdit.requestFocus();
                showToast(ResourceHelper.getStringValue(activity, "sy233alert_input_verify_code"));
                return;
            }
            String password = PasswordEncryptor.encrypt(pwdEdit.getText().toString().trim());
            // The old-password argument is passed empty, and the SMS code goes along with the new
            // password.
            AccountController.getInstance(activity).changePayPassword(getDialogTag(), 2, phone, "", password, code, "updateSuccess", "updateError");
            // Loading shows after the request is made; both callbacks hide it again.
            showLoading("");
        }
    }

    @CallbackMethad(id = "updateSuccess")
    private void onResetSuccess(Object... data) {
        hideLoading();
        showToast("重置成功");
        // Notifies the caller before dismissing, while getArguments is still readable.
        CallbackDispatcher.getInstance().dispatch(getArguments().getString(ARG_KEY), true);
        dismiss();
    }

    @CallbackMethad(id = "updateError")
    private void onResetError(Object... data) {
        hideLoading();
        // Shows the message from the second argument; the first is not read here.
        showToast((String) data[1]);
    }

    @Override
    public String getDialogTag() {
        return "ForgetPayPwdDialog";
    }

    @Override
    protected String getScene() {
        return "3";
    }

    @Override
    protected String getCommitText() {
        return "重置";
    }
}
