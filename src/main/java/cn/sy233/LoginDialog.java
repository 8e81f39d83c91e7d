/*
 * An account and password login dialog with account history, a show-password toggle, and entry
 * points to registration, password recovery, other login dialogs and guest login. It registers
 * with CallbackDispatcher under its tag so that AccountController results reach the loginSuccess
 * and loginError methods. Picking a saved account fills the password field with a placeholder and
 * marks it with SAVED_PASSWORD_TAG. doLogin then sends the stored password instead of hashing the
 * field's text, and any edit to either field drops that mark and empties the password. The result
 * is reported to the LoginCallback given to the constructor or to setLoginCallback.
 */
package cn.sy233;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.dialog.QQAuthDialog;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class LoginDialog extends BaseDialogFragment implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, AccountListPopup.OnAccountSelectListener {
    private EditText phoneInput;
    private EditText passwordInput;
    private CheckBox showPasswordCheck;
    private CheckBox historyCheck;
    private Button loginButton;
    private TextView registerButton;
    private View oneKeyLoginButton;
    private ImageButton clearPhoneButton;
    private TextView forgetPwdView;
    private AccountListPopup historyPopup;
    /**
     * The password value from the chosen LoginModel's getPwd; it is sent as-is by doLogin and
     * never shown in the field.
     */
    private String savedPassword;

    /**
     * Tag on passwordInput meaning it holds the saved-account placeholder rather than typed text;
     * onCheckedChanged, doLogin and afterTextChanged all check it.
     */
    private int SAVED_PASSWORD_TAG = 11111;
    private boolean initialized = true;

    private AccountController.LoginCallback loginCallback;
    private boolean dismissable;
    public static final String DIALOG_TAG = "LoginDialog";

    /**
     * With this constructor loginCallback stays null until setLoginCallback is called, so success
     * and close are then not reported.
     */
    public LoginDialog() {
    }

    public LoginDialog(AccountController.LoginCallback callback, boolean dismissable) {
        loginCallback = callback;
        this.dismissable = dismissable;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is repeated in onResume and setLoginCallback.
        CallbackDispatcher.getInstance().register(getDialogTag(), this);
        View view = inflater.inflate(ResourceHelper.getLayoutId(activity, ""), null);
        initViews(view);
        initViews();
        dismissable = false;
        findViewByName("").setVisibility(View.VISIBLE);
        findViewByName("").setVisibility(View.GONE);
        findViewByName("close").setVisibility(View.GONE);
        return view;

    }

    public void initViews() {
        phoneInput = (EditText) findViewById2(ResourceHelper.getViewId(activity, "ed_phone"));
        phoneInput.addTextChangedListener(this);
        passwordInput = (EditText) findViewById2(ResourceHelper.getViewId(activity, ""));
        passwordInput.addTextChangedListener(this);
        // Each field has two watchers: the dialog itself handles the placeholder mark and the
        // clear button, and LoginInputWatcher enables or disables the login button.
        phoneInput.addTextChangedListener(new LoginInputWatcher());
        passwordInput.addTextChangedListener(new LoginInputWatcher());
        loginButton = (Button) findViewById2(ResourceHelper.getViewId(activity, "bt_login"));
        showPasswordCheck = (CheckBox) findViewById2(ResourceHelper.getViewId(activity, ""));
        showPasswordCheck.setOnCheckedChangeListener(this);
        // Checking and then unchecking makes sure the listener runs with isChecked false, so the
        // field starts out masked through the same code path.
        showPasswordCheck.setChecked(true);
        showPasswordCheck.setChecked(false);
        historyCheck = (CheckBox) findViewById2(ResourceHelper.getViewId(activity, "ib_acco_history"));
        historyCheck.setOnCheckedChangeListener(this);
        historyCheck.setChecked(false);
        clearPhoneButton = (ImageButton) findViewById2(ResourceHelper.getViewId(activity, "ib_phone_clean"));
        registerButton = (TextView) findViewById2(ResourceHelper.getViewId(activity, "bt_regster"));
        registerButton.setOnClickListener(this);
        oneKeyLoginButton = findViewById2(ResourceHelper.getViewId(activity, "bt_one_key_login"));
        oneKeyLoginButton.setOnClickListener(this);
        forgetPwdView = (TextView) findViewById2(ResourceHelper.getViewId(activity, ""));
        forgetPwdView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        findViewById2(ResourceHelper.getViewId(activity, "")).setOnClickListener(this);
        super.setInputFilters(phoneInput, false);
        super.setInputFilters(passwordInput, false);
        // Called directly so that the history toggle and last-account fill are also applied while
        // the view is first built.
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no history the toggle is hidden; otherwise the last-used account is filled in as a
        // saved account.
        if (AccountController.getInstance(activity).isLoginHistoryEmpty()) {
            historyCheck.setVisibility(View.GONE);
        } else {
            historyCheck.setVisibility(View.VISIBLE);
            LoginModel model = AccountController.getInstance(activity).getLastLoginModel();
            if (model != null) {
                fillAccount(model);
            }
        }
        CallbackDispatcher.getInstance().register(getDialogTag(), this);
    }

    public void setLoginCallback(AccountController.LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        CallbackDispatcher.getInstance().register(getDialogTag(), this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == ResourceHelper.getViewId(activity, "")) {
            // An untagged field reads as 0, so it never matches the saved-password mark.
            int passwordTag = passwordInput.getTag() == null ? 0 : (int) passwordInput.getTag();
            // The placeholder cannot be revealed: the check is undone at once and a toast explains
            // why.
            if (passwordTag == SAVED_PASSWORD_TAG) {
                buttonView.setChecked(false);
                showToast("不可查看密码");
                return;
            }
            if (isChecked) {
                // Changing the input type moves the cursor, so it is put back at the end of the
                // text.
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordInput.setSelection(passwordInput.getEditableText().length());
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setSelection(passwordInput.getEditableText().length());
            }
        } else if (buttonView.getId() == ResourceHelper.getViewId(activity, "ib_acco_history")) {
            // The history popup is created on the first toggle and reused after that.
            if (historyPopup == null) {
                ListView lv = (ListView) findViewById2(ResourceHelper.getViewId(activity, "lv_acco_history"));
                historyPopup = new AccountListPopup(activity, lv);
                historyPopup.setOnAccountSelectListener(this);
            }
            if (isChecked) {
                historyPopup.refresh();
            } else {
                historyPopup.hide();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows openId, nickname and icon from the result, joined by spaces; a null intent does
        // nothing.
        if (data != null) {
            String openId = data.getStringExtra("openId");
            String nickname = data.getStringExtra("nickname");
            String icon = data.getStringExtra("icon");
            String msg = openId + " " + nickname + " " + icon;
            showToast(msg);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getViewId(activity, "bt_login")) {
            doLogin();
        } else if (v.getId() == ResourceHelper.getViewId(activity, "")) {
            QQAuthDialog.newInstance(loginCallback, false, false).show(activity.getFragmentManager(), "QQAuthDialog");
            dismiss();
        } else if (v.getId() == ResourceHelper.getViewId(activity, "ib_phone_clean")) {
            phoneInput.setText("");
        } else if (v.getId() == ResourceHelper.getViewId(activity, "bt_regster")) {
            RegisterByPhoneDialog.newInstance("onRegisterByPhone").show(activity.getFragmentManager(), "RegisterByPhone");
        } else if (v.getId() == ResourceHelper.getViewId(activity, "")) {
            ForgetLoginPwdDialog.newInstance("").show(getFragmentManager(), "ForgetPayPwdDialog");
        } else if (v.getId() == ResourceHelper.getViewId(activity, "bt_one_key_login")) {
            // Builds a guest LoginModel for the one-key login.
            UserInfo userInfo = new UserInfo();
            LoginModel loginModel = new LoginModel();
            loginModel.loginType = LoginModel.GUEST_TYPE;
            userInfo.loginModel = loginModel;
            Dialog dialog = DialogHelper.createOperatorDialog(activity, "", "", "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Shared by both bind dialogs: onBound clears the user info, starts a new
                    // login and dismisses this dialog, while onCancelled only clears the login
                    // cache.
                    BindPhoneDialog.BindPhoneCallback bindPhoneCallback = new BindPhoneDialog.BindPhoneCallback() {
                        @Override
                        public void onBound() {
                            AccountController.getInstance(activity).clearUserInfo();
                            AccountController.getInstance(activity).startLogin(activity, false, false);
                            dismiss();
                        }

                        @Override
                        public void onCancelled() {
                            AccountController.getInstance(activity).clearLoginCache();
                        }
                    };
                    // The loading indicator stays until either callback of the guest login hides
                    // it.
                    showLoading("...");
                    AccountController.getInstance(activity).guestLogin(getDialogTag(), userInfo.loginModel, null, null, new AccountController.LoginCallback() {
                        @Override
                        public void onSuccess(UserInfo userInfo) {
                            hideLoading();
                            // which equal to 0 opens the phone binding dialog; any other value
                            // opens the user-name binding dialog, and neither can be cancelled.
                            if (which == 0) {
                                BindPhoneDialog bindPhoneDialog = BindPhoneDialog.newInstance("onBind", false, true);
                                bindPhoneDialog.setListener(bindPhoneCallback);
                                bindPhoneDialog.setCancelable(false);
                                bindPhoneDialog.show(activity.getFragmentManager(), "BindOrUnbindPhoneDialog");
                            } else {
                                BindUserNameDialog bindUserNameDialog = BindUserNameDialog.newInstance("BindOrUnbindPhoneDialog");
                                bindUserNameDialog.setListener(bindPhoneCallback);
                                bindUserNameDialog.setCancelable(false);
                                bindUserNameDialog.show(activity.getFragmentManager(), "BindUserNameDialog");
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            hideLoading();
                            showToast(msg);
                        }
                    });
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void doLogin() {
        // The username is not checked here; LoginInputWatcher already keeps the button disabled
        // below 6 characters. Both values are trimmed, so "  abc123 " passes as 6 characters.
        int passwordTag = passwordInput.getTag() == null ? 0 : (int) passwordInput.getTag();
        String userName = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            passwordInput.requestFocus();
            showToast(ResourceHelper.getStringValue(activity, ""));
            return;
        }
        LoginModel loginModel = new LoginModel();
        loginModel.uName = userName;
        // Typed passwords shorter than 6 characters are rejected, for example "abc12"; longer ones
        // are sent as PasswordEncryptor.hash of the text. A saved account sends savedPassword
        // unchanged.
        if (passwordTag != SAVED_PASSWORD_TAG) {
            if (password.length() < 6) {
                passwordInput.requestFocus();
                showToast("密码长度不够");
                return;
            }
            loginModel.setPwd(PasswordEncryptor.hash(password), false);
        } else {
            loginModel.setPwd(savedPassword, false);
        }
        // The keyboard is hidden and the loading indicator stays until onLoginSuccess or
        // onLoginError.
        AccountController.getInstance(activity).loginWithoutCallback(getDialogTag(), loginModel, "loginSuccess", "loginError");
        hideKeyboard(passwordInput);
        showLoading(ResourceHelper.getStringValue(activity, ""));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An edit to either field while the mark is set drops the saved password. The tag is reset
        // before setText so that the afterTextChanged fired by clearing sees 0 and does not clear
        // again.
        int tag = passwordInput.getTag() == null ? 0 : (int) passwordInput.getTag();
        if (tag == SAVED_PASSWORD_TAG) {
            passwordInput.setTag(0);
            passwordInput.setText("");
        }
        // The Editable is compared by identity to tell which field changed; phone edits update the
        // clear button and close any open history popup.
        if (s == phoneInput.getText()) {
            boolean empty = TextUtils.isEmpty(phoneInput.getText().toString());
            clearPhoneButton.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
            if (historyPopup != null) {
                historyPopup.hide();
                historyCheck.setChecked(false);
            }
        } else if (s == passwordInput.getText()) {

        }
    }

    class LoginInputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is enabled only when both trimmed values have at least 6 characters; the
            // 10-character placeholder counts, so a saved account of 6 or more characters can log
            // in at once.
            String userName = phoneInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            if (userName.length() < 6 ||
                    password.length() < 6) {
                loginButton.setEnabled(false);
            } else {
                loginButton.setEnabled(true);
            }
        }
    }

    @CallbackMethad(id = "loginSuccess")
    private void onLoginSuccess(Object... results) {
        // Clearing the fields fires the text watchers, which drop any saved-password mark and
        // disable the login button.
        hideLoading();
        phoneInput.setText("");
        passwordInput.setText("");
        if (loginCallback != null) {
            loginCallback.onSuccess(getUserInfo());
        }
        dismiss();
    }

    @CallbackMethad(id = "loginError")
    private void onLoginError(Object... results) {
        // results[1] holds the error message shown.
        hideLoading();
        Toast.makeText(activity, results[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCloseClicked(boolean isBack) {
        // Closing reports failure code -2 to the callback, if one is set.
        super.onCloseClicked(isBack);
        if (loginCallback != null) {
            loginCallback.onFailure(-2, "");
        }
    }

    @Override
    public String getDialogTag() {
        return DIALOG_TAG;
    }

    @Override
    public void onAccountSelect(LoginModel model) {
        fillAccount(model);
    }

    private void fillAccount(LoginModel model) {
        // Order matters: setting the phone text fires afterTextChanged, which clears any old mark
        // first. The placeholder is written before the tag is set, otherwise the watcher would see
        // the mark and empty the field again.
        phoneInput.setText(model.uName);
        historyCheck.setChecked(false);
        savedPassword = model.getPwd();
        passwordInput.setText("**********");
        passwordInput.setTag(SAVED_PASSWORD_TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
