/*
 * Drives a dialog for the payment password with three server actions: set a first one, change an
 * existing one, or clear it. All three go through AccountController.changePayPassword with a
 * numeric mode of 0, 1 or 3. The stored user's isPayPwd flag, cached in onCreate, decides which
 * fields show, whether the forget and clear buttons appear, and whether onCommit sets or changes.
 * Each request carries this dialog's tag plus success and error ids that match the @CallbackMethad
 * handlers here, which hide the loading state, update and save the stored user, and dismiss.
 */
package cn.sy233;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class UpdatePayPwdDialog extends PasswordChangeBase {

    private static final String ARG_KEY = "data1";
    private UserInfo userInfo;
    /**
     * Holds the clear-password prompt so that a repeat tap can dismiss the old one and
     * onCleanSuccess can close it.
     */
    private Dialog clearDialog;

    public static UpdatePayPwdDialog newInstance(String data1) {
        UpdatePayPwdDialog dialog = new UpdatePayPwdDialog();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, data1);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = getUserInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText(userInfo.isPayPwd ? "修改支付密码" : "设置支付密码");
        oldPwdEdit.setHint("请输入6位数字旧密码");
        newPwdEdit.setHint("请输入6位数字新密码");
        againPwdEdit.setHint("再次输入6位数字新密码");
        // Old-password fields show only when a payment password exists, and digit-only entry is
        // turned on in every mode.
        setPwdLayoutVisible(userInfo.isPayPwd);
        if (userInfo.isPayPwd) {
            // Forget and clear are revealed only when a payment password already exists.
            forgetPwdButton.setVisibility(View.VISIBLE);
            cleanPwdButton.setVisibility(View.VISIBLE);
        }
        setNumericPassword(true);
    }

    @Override
    protected String getCommitText() {
        return userInfo.isPayPwd ? "修改" : "设置";
    }

    @Override
    protected void onForgetPwd() {
        // The argument equals the id of onForgetSuccess below.
        ForgetPayPwdDialog.newInstance("onForgetSuccess").show(getFragmentManager(), "ForgetPayPwdDialog");
    }

    @Override
    protected void onCleanPwd() {
        // Dismissing any earlier prompt first keeps at most one clear dialog open.
        if (clearDialog != null) clearDialog.dismiss();
        clearDialog = DialogHelper.createPasswordDialog(activity, "清除支付密码", "取消", "确认", new DialogHelper.PasswordInputListener() {
            @Override
            public void onInput(EditText input, int which) {
                // Button index 0 validates and submits; any other index only closes the prompt.
                if (which == 0) {
                    String pwd = input.getText().toString().trim();
                    if (TextUtils.isEmpty(pwd)) {
                        input.requestFocus();
                        showToast(ResourceHelper.getStringValue(activity, "sy233input_newpwd"));
                        return;
                    }
                    // Only a minimum length is enforced here, so "12345" is rejected while any
                    // entry of six or more characters is encrypted and sent.
                    if (pwd.length() < 6) {
                        input.requestFocus();
                        showToast("密码长度不够");
                        return;
                    }
                    String pwdEncrypted = PasswordEncryptor.encrypt(pwd);
                    // Mode 3 clears the password; the encrypted current password goes in the
                    // fourth argument, and success routes to onCleanSuccess rather than
                    // onUpdateSuccess.
                    AccountController.getInstance(activity).changePayPassword(
                            getDialogTag(),
                            3,
                            "",
                            pwdEncrypted,
                            "", "",
                            "cleanSuccess", "updateError"
                    );
                    showLoading("");
                } else {
                    clearDialog.dismiss();
                }
            }
        });
        clearDialog.show();
    }

    @Override
    protected void onCommit() {
        if (userInfo.isPayPwd) {
            submitNewPassword();
        } else {
            // First-time set: only the repeated field is read, checked against all-identical
            // characters, and sent with mode 0 in the fifth argument.
            String password = againPwdEdit.getText().toString().trim();
            if (!hasMixedChars(password)) {
                againPwdEdit.requestFocus();
                showToast("密码不能设置重复数字");
            } else {
                String pwdEncrypted = PasswordEncryptor.encrypt(password);
                AccountController.getInstance(activity).changePayPassword(
                        getDialogTag(),
                        0,
                        "",
                        "",
                        pwdEncrypted,
                        "",
                        "updateSuccess",
                        "updateError"
                );
                showLoading("");
            }
        }
    }

    private void submitNewPassword() {
        String oldPwd = oldPwdEdit.getText().toString().trim();
        String newPwd = newPwdEdit.getText().toString().trim();
        String confirmPwd = againPwdEdit.getText().toString().trim();

        // Mode 1 change: the two new entries must match and then pass the repetition rule before
        // old and new are encrypted into the fourth and fifth arguments.
        if (!newPwd.equals(confirmPwd)) {
            showToast("两次密码不一致");
            againPwdEdit.requestFocus();
            return;
        }
        if (!hasMixedChars(confirmPwd)) {
            againPwdEdit.requestFocus();
            showToast("密码不能设置重复数字");
            return;
        }

        String oldPwdEncrypted = PasswordEncryptor.encrypt(oldPwd);
        String newPwdEncrypted = PasswordEncryptor.encrypt(confirmPwd);
        AccountController.getInstance(activity).changePayPassword(
                getDialogTag(),
                1,
                "",
                oldPwdEncrypted,
                newPwdEncrypted,
                "",
                "updateSuccess",
                "updateError"
        );
        showLoading("");
    }

    /**
     * Returns false only when every character equals the first, so "888888" is refused and
     * "888889" accepted.
     */
    private boolean hasMixedChars(String password) {
        char first = password.charAt(0);
        char[] chars = password.toCharArray();
        int sameCount = 0;
        for (char c : chars) {
            if (first == c) sameCount++;
        }
        return sameCount != password.length();
    }

    @CallbackMethad(id = "updateSuccess")
    private void onUpdateSuccess(Object... params) {
        hideLoading();
        // userInfo still holds the flag from when the dialog opened, so the toast tells a change
        // apart from a first set.
        Toast.makeText(activity, userInfo.isPayPwd ? "修改成功" : "设置成功", Toast.LENGTH_SHORT).show();
        UserInfo info = getUserInfo();
        if (info != null) {
            // Records that a payment password now exists and flags the stored user for refresh
            // before saving.
            info.isPayPwd = true;
            info.isReflash = true;
            saveUserInfo(info);
        }
        dismiss();
    }

    @CallbackMethad(id = "cleanSuccess")
    private void onCleanSuccess(Object... params) {
        hideLoading();
        // Closes the prompt as well as this dialog; clearing isPayPwd makes the next open show the
        // set flow.
        clearDialog.dismiss();
        Toast.makeText(activity, "清除成功", Toast.LENGTH_SHORT).show();
        UserInfo info = getUserInfo();
        if (info != null) {
            info.isReflash = true;
            info.isPayPwd = false;
            saveUserInfo(info);
        }
        dismiss();
    }

    @CallbackMethad(id = "updateError")
    private void onUpdateError(Object... params) {
        hideLoading();
        Toast.makeText(activity, (String) params[1], Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "onForgetSuccess")
    private void onForgetSuccess() {
        // Dismisses this dialog 150 ms later through a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdatePayPwdDialog.this.dismiss();
            }
        }, 150);
    }

    @Override
    public String getDialogTag() {
        return "UpdatePayPwd";
    }
}
