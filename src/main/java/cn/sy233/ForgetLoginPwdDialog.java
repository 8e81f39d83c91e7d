/*
 * Resets the login password with a bound phone number and a verification code, using
 * PhoneInputBase for the phone and code inputs. onCommit checks the phone with isPhoneValid,
 * requires a code and rejects a password made of one repeated character. It then encrypts the
 * password and asks AccountController to change it, and the reply arrives at updateSuccess or
 * updateError.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.UserInfo;

/**
 * 忘记密码
 *
 */
public class ForgetLoginPwdDialog extends PhoneInputBase {
    private static final String ARG_KEY = "data1";

    public static ForgetLoginPwdDialog newInstance(String arg0) {

        ForgetLoginPwdDialog phoneInputDialog = new ForgetLoginPwdDialog();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, arg0);

        phoneInputDialog.setArguments(args);
        return phoneInputDialog;
    }

    private UserInfo userInfo;

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText("忘记密码");
        phoneEdit.setHint("请输入已邦定手机号");
        setNumericPassword(false);
    }

    @Override
    protected void onCommit() {
        if (isPhoneValid()) {
            final String code = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                codeEdit.requestFocus();
                showToast(ResourceHelper.getStringValue(activity, "sy233alert_input_verify_code"));
                return;
            }

            final String pwd = pwdEdit.getText().toString().trim();

            // For example 111111 fails because all six characters match the first, while 112233
            // passes.
            if (!isVaried(pwd)) {
                pwdEdit.requestFocus();
                showToast("密码不能设置重复数字");
                return;
            }


            String password = PasswordEncryptor.encrypt(pwd);
            // The old password is sent as an empty string, together with the phone and the code.
            AccountController.getInstance(activity).changePassword(getDialogTag(), phone, "", password, code, "updateSuccess", "updateError");

            // The loading dialog appears only after the request has been issued.
            showLoading("");
        }
    }

    /**
     * Counts the characters equal to the first one and returns false only when that count equals
     * the length, so one differing character is enough to pass.
     */
    private boolean isVaried(String pwd) {
        char key = pwd.charAt(0);
        char[] charSet = pwd.toCharArray();
        int count = 0;
        for (char v : charSet) {
            if (key == v) {
                count++;
            }
        }

        return count != pwd.length();
    }

    @CallbackMethad(id = "updateSuccess")
    private void onResetSuccess(Object... data) {
        hideLoading();
        showToast("重置成功");
        dismiss();
    }


    @CallbackMethad(id = "updateError")
    private void onResetError(Object... data) {
        hideLoading();
        // data[1] is cast to String and shown as the message.
        showToast((String) data[1]);
    }

    @Override
    public String getDialogTag() {
        return "ForgetLoginPwdDialog";
    }

    @Override
    protected String getScene() {
        return "2";
    }

    @Override
    protected String getCommitText() {
        return "重置";
    }
}
