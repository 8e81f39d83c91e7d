/*
 * Abstract base for a form built on a phone number and an SMS code, with an optional password.
 * Tapping the code button checks the number and asks AccountController to send a code, naming the
 * callback ids "getVeriCodeSuccess" and "getVeriCodeError". On success, a Timer dispatches
 * "updateTime" once a second through CallbackDispatcher to updateCountdown, which drives the
 * button label. FieldTextWatcher enables commit from the field lengths. The countdownTimer field
 * is shared by the success handler, updateCountdown and onDestroy.
 */
package cn.sy233;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PhoneInputBase extends BaseDialogFragment implements View.OnClickListener {
    protected EditText phoneEdit;
    protected EditText pwdEdit;
    protected EditText codeEdit;
    protected TextView getCodeButton;      // 获取验证码
    protected ImageButton clearButton;     // 插叉按钮
    protected Button commitButton;          // 提交按钮
    protected CheckBox pwdToggle;         // 密码明文开关按钮
    protected View clauseView;               // 免责声明
    protected TextView bindAlertView;       // 绑定提醒
    protected TextView registerByUsernameView;
    protected String phone;               // 输入的手机号
    protected View pwdLayout;              // 设置密码layout

    private int visibleInputType;
    private int hiddenInputType;

    private boolean numericMode = false;
    protected boolean pwdLayoutVisible = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getLayoutId(getActivity(), "sy233input_by_phone"), null);
        initViews(view);
        initViews();
        return view;
    }

    protected void initViews() {
        findViewByName("sy233line").setVisibility(View.GONE);
        clauseView = findViewByName("sy233ll_clause");
        phoneEdit = (EditText) findViewByName("ed_phone");
        pwdEdit = (EditText) findViewByName("ed_pwd");
        pwdLayout = findViewByName("sy233ll_pwd_layout");
        codeEdit = (EditText) findViewById2(ResourceHelper.getViewId(activity, "ed_msgcode"));
        getCodeButton = (TextView) findViewById2(ResourceHelper.getViewId(activity, "bt_msgcode"));
        // Each of the three fields gets a FieldTextWatcher, so editing any of them re-checks the
        // whole form.
        phoneEdit.addTextChangedListener(new FieldTextWatcher());
        pwdEdit.addTextChangedListener(new FieldTextWatcher());
        codeEdit.addTextChangedListener(new FieldTextWatcher());
        // The code button's text color comes from a color state list, which Android resolves per
        // view state, such as enabled.
        ColorStateList colorList = activity.getResources().getColorStateList(ResourceHelper.getColorId(activity, "sy233scode_bg"));
        getCodeButton.setTextColor(colorList);
        getCodeButton.setOnClickListener(this);

        clearButton = (ImageButton) findViewByName("ib_clean");
        registerByUsernameView = (TextView) findViewByName("bt_regster_by_username");
        bindAlertView = (TextView) findViewByName("tv_bind_alert");
        pwdToggle = (CheckBox) findViewByName("ib_pwd_show");
        commitButton = (Button) findViewByName("bt_commit");
        commitButton.setText(getCommitText());
        commitButton.setOnClickListener(this);
        // Commit starts disabled until FieldTextWatcher sees a complete form.
        commitButton.setEnabled(false);
        // edittext 加入监听 监听到文本改变时 显示或隐藏插叉按钮
        phoneEdit.addTextChangedListener(new ClearButtonWatcher(phoneEdit, clearButton));
        // 给明文密码开关按钮加入监听 隐藏或明文密码
        pwdToggle.setOnCheckedChangeListener(new PasswordToggleListener(pwdEdit));
        // 插叉按钮 监听 清空手机号
        clearButton.setOnClickListener(this);
        // 限制密码长度和可输入类型
        super.setInputFilters(pwdEdit, false);
        // Sets the password input types before the toggle can fire. Without it, both would still
        // be 0.
        setNumericPassword(false);
    }

    protected abstract String getScene();

    /**
     * FieldTextWatcher reads pwdLayoutVisible, so hiding the layout drops the password from the
     * commit check.
     */
    protected void setPwdLayoutVisible(boolean visible) {
        pwdLayoutVisible = visible;
        pwdLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNumericPassword(boolean numberic) {
        numericMode = numberic;
        if (numberic) {
            visibleInputType = InputType.TYPE_CLASS_NUMBER;
            hiddenInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            // setFilters replaces the whole array, so numeric mode swaps the filters from
            // setInputFilters for a single 6-character limit.
            pwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        } else {
            visibleInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            hiddenInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        pwdEdit.setInputType(hiddenInputType);
    }

    @CallbackMethad(id = "getVeriCodeSuccess")
    protected void onVeriCodeSuccess(Object... args) {
        hideLoading();
        Toast.makeText(activity, "发送验证码成功", Toast.LENGTH_SHORT).show();
        // The button stays disabled from here, and only the countdown's final tick enables it
        // again.
        getCodeButton.setEnabled(false);
        // A running countdown from an earlier send is stopped first, so two timers never feed the
        // same label.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        // The first tick comes after 1 s. t starts at 60, so ticks carry 59, 58 … 0, -1, and the
        // -1 tick ends the countdown about 61 s after sending. The timer thread only passes the
        // value on through CallbackDispatcher and does not touch views.
        countdownTimer.schedule(new TimerTask() {
            int t = 60;

            @Override
            public void run() {
                t--;
                // The count arrives in updateCountdown as its first argument.
                CallbackDispatcher.getInstance().dispatch("updateTime", getDialogTag(), true, t);
            }
        }, 1000, 1000);
    }

    @CallbackMethad(id = "getVeriCodeError")
    protected void onVeriCodeFailed(Object... args) {
        // Re-enabled so the user can ask again after a failed send. The error text is the second
        // callback argument.
        getCodeButton.setEnabled(true);
        hideLoading();
        Toast.makeText(activity, (String) args[1], Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取验证码倒计时
     */
    @CallbackMethad(id = "updateTime")
    private void updateCountdown(Object... args) {
        int sec = (int) args[0];
        // A negative count ends the countdown. For example, tick 59 shows the wait text filled
        // with "59", while tick -1 cancels the timer and restores the original label. The field
        // keeps the cancelled timer.
        if (sec < 0) {
            countdownTimer.cancel();
            getCodeButton.setEnabled(true);
            getCodeButton.setText(ResourceHelper.getStringValue(activity, "sy233input_get_msgcode"));
        } else {
            getCodeButton.setEnabled(false);
            getCodeButton.setText(String.format(ResourceHelper.getStringValue(activity, "sy233waite_date"), sec + ""));
        }
    }

    private void requestVeriCode() {
        // isPhoneValid also stores the trimmed number in phone, which the request below sends, so
        // it must run first.
        if (isPhoneValid()) {
            AccountController.getInstance(activity).sendVerifyCode(getDialogTag(), phone, getScene(), "getVeriCodeSuccess", "getVeriCodeError");
            // The button is disabled while the request is pending. Success keeps it disabled
            // through the countdown, and failure re-enables it.
            getCodeButton.setEnabled(false);
            showLoading(ResourceHelper.getStringValue(activity, "sy233input_get_msgcode"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer thread, so no "updateTime" ticks are dispatched after
        // the dialog is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * 判断手机号格式是否有效
     *
     * @return boolean
     */
    public boolean isPhoneValid() {
        // Trimmed first, so surrounding spaces do not fail the pattern.
        phone = phoneEdit.getText().toString().trim();
        // The pattern requires exactly 11 digits: a 1, then a digit from 2 to 9, then nine more.
        // For example, "12000000000" passes, while "10000000000" and any 10-digit entry fail.
        Pattern p = Pattern.compile("^1[2-9][0-9]\\d{8}$");
        Matcher m = p.matcher(phone);
        if (!m.matches()) {
            phoneEdit.requestFocus();
            showToast(ResourceHelper.getStringValue(activity, "sy233alert_phone"));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == getResId("ib_clean")) {
            // Only the phone field is cleared, and its ClearButtonWatcher then hides the clear
            // button.
            phoneEdit.setText("");
        } else if (id == getResId("bt_msgcode")) {
            requestVeriCode();
        } else if (id == getResId("bt_commit")) {
            onCommit();
        }
    }

    protected abstract String getCommitText();

    protected abstract void onCommit();

    /**
     * Null until the first successful send, and reset to null only by the success handler and
     * onDestroy.
     */
    protected Timer countdownTimer;

    class ClearButtonWatcher implements TextWatcher {
        private EditText editText;// 动态改变该对象 （插叉消失或显示）
        private View clearView;         // 插叉按钮

        // 构造函数
        public ClearButtonWatcher(EditText editText, View clearView) {
            this.editText = editText;
            this.clearView = clearView;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // 文本改变后事件
        @Override
        public void afterTextChanged(Editable s) {
            boolean isEmpty = TextUtils.isEmpty(editText.getText().toString());
            // INVISIBLE keeps the clear button's space in the layout, so the phone field does not
            // shift.
            clearView.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
        }
    }

    class PasswordToggleListener implements CompoundButton.OnCheckedChangeListener {

        private EditText editText;

        public PasswordToggleListener(EditText ed) {
            editText = ed;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uses the outer input types, so it follows the last setNumericPassword call.
            editText.setInputType(isChecked ? visibleInputType : hiddenInputType);
            // Changing the input type can move the caret, so it is put back at the end.
            editText.setSelection(editText.getEditableText().length());
        }
    }

    class FieldTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phoneString = phoneEdit.getText().toString().trim();
            String pwdString = pwdEdit.getText().toString().trim();
            String codeString = codeEdit.getText().toString().trim();
            // The phone only needs 11 or more characters here, with no pattern check. The code
            // must be exactly 6 characters, and the password 6 or more only while its layout is
            // visible. For example, with the password hidden and an 11-digit phone, code "12345"
            // keeps commit disabled while "123456" enables it.
            if (phoneString.length() >= 11 && (!pwdLayoutVisible || pwdString.length() >= 6) && codeString.length() == 6) {
                commitButton.setEnabled(true);
            } else {
                commitButton.setEnabled(false);
            }
        }
    }
}
