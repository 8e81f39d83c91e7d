/*
 * Drives a dialog that either changes an existing login password or sets a first one, based on the
 * stored user's isLoginPwd flag, which is read once in onCreate. initViews, getCommitText and
 * submitNewPassword all branch on that same flag. A submit validates the fields, encrypts both
 * values with PasswordEncryptor and passes them to AccountController.changePassword. The call also
 * carries this dialog's tag and the ids "updateSuccess" and "updateError", which match the two
 * @CallbackMethad handlers below that end the loading state and report the result.
 */
package cn.sy233;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class UpdateLoginPwdDialog extends PasswordChangeBase {

    private static final String ARG_KEY = "data1";
    private UserInfo userInfo;
    /**
     * Read only in initViews, so it has an effect only when setCloseHidden is called before the
     * views are built.
     */
    private boolean closeHidden = false;

    public static UpdateLoginPwdDialog newInstance(String data1) {
        UpdateLoginPwdDialog dialog = new UpdateLoginPwdDialog();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, data1);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once, and every later mode branch uses this copy, while the success handler
        // re-reads and saves the stored user separately.
        userInfo = getUserInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (closeHidden) {
            findViewByName("close").setVisibility(View.GONE);
        }
        if (userInfo.isLoginPwd) {
            setTitleText("修改登录密码");
            oldPwdEdit.setHint("请输入6-16位旧密码");
            newPwdEdit.setHint("请输入6-16位新密码");
            againPwdEdit.setHint("再次请输入6-16位新密码");
        } else {
            setTitleText("设置登录密码");
            againPwdEdit.setHint("请输入6-16位新密码");
        }
        setPwdLayoutVisible(userInfo.isLoginPwd);
        setNumericPassword(false);
    }

    public void setCloseHidden(boolean flag) {
        this.closeHidden = flag;
    }

    @Override
    protected String getCommitText() {
        return userInfo.isLoginPwd ? "修改" : "设置";
    }

    @Override
    protected void onForgetPwd() {
        ForgetLoginPwdDialog.newInstance("").show(getFragmentManager(), "ForgetPayPwdDialog");
    }

    @Override
    protected void onCleanPwd() {
    }

    @Override
    protected void onCommit() {
        submitNewPassword();
    }

    private void submitNewPassword() {
        String oldPwd = oldPwdEdit.getText().toString().trim();
        String newPwd = newPwdEdit.getText().toString().trim();
        String confirmPwd = againPwdEdit.getText().toString().trim();

        // Changing requires the new and repeated fields to match; setting skips that check, blanks
        // the old value and uses only the againPwdEdit text.
        if (userInfo.isLoginPwd) {
            if (!newPwd.equals(confirmPwd)) {
                showToast("两次密码不一致");
                againPwdEdit.requestFocus();
                return;
            }
        } else {
            oldPwd = "";
        }

        if (!hasMixedChars(confirmPwd)) {
            againPwdEdit.requestFocus();
            showToast("密码不能设置重复数字");
            return;
        }

        String oldPwdEncrypted = PasswordEncryptor.encrypt(oldPwd);
        String newPwdEncrypted = PasswordEncryptor.encrypt(confirmPwd);
        // Both values are encrypted the same way before the request, and the loading state stays
        // up until one of the two callbacks hides it.
        AccountController.getInstance(activity).changePassword(
                getDialogTag(),
                userInfo.loginModel.uName,
                oldPwdEncrypted, newPwdEncrypted,
                "",
                "updateSuccess", "updateError");
        showLoading("");
    }

    /**
     * Counts the characters equal to the first and returns false only when every character
     * matches, e.g. "111111" gives 6 of 6 and fails, while "111112" gives 5 and passes.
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
        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
        UserInfo info = getUserInfo();
        if (info != null) {
            // Marks the stored user as having a login password and flags it for refresh;
            // UserCenterDialog.onResume reads that flag to fetch the balance again.
            info.isLoginPwd = true;
            info.isReflash = true;
            saveUserInfo(info);
        }
        dismiss();
    }

    @CallbackMethad(id = "updateError")
    private void onUpdateError(Object... params) {
        hideLoading();
        // The second callback argument carries the message text.
        Toast.makeText(activity, (String) params[1], Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getDialogTag() {
        return "UpdateLoginPwd";
    }

}
