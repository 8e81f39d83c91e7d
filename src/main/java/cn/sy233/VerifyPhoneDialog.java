/*
 * Runs an SMS check on the stored user's phone. sendVerifyCode asks AccountController for a code,
 * and onVeriCodeSuccess keeps the returned key and starts a 60-second countdown on the send
 * button. The commit button is enabled only for a six-character code and sends the code and key to
 * checkSmsCode. Server replies and countdown ticks arrive through @CallbackMethad handlers matched
 * by id under this dialog's tag. A passed check hands the key to the listener set with
 * setOnVerifiedListener, and the dialog does not close itself.
 */
package cn.sy233;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyPhoneDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Created for each successful send and cancelled on the final tick, on a resend and in
     * onDestroy.
     */
    protected Timer countdownTimer;
    protected TextView phoneView;
    protected EditText codeInput;
    protected TextView sendCodeView;
    /**
     * Set only by onVeriCodeSuccess, so a check submitted before any successful send passes null.
     */
    private String verifyKey;
    private Button commitButton;
    /**
     * May be null, in which case onCheckSuccess does nothing beyond hiding the loading state.
     */
    private OnVerifiedListener verifiedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = ResourceHelper.getLayoutId(getActivity(), "sy233verify_phone");
        View view = inflater.inflate(layoutId, null);
        initViewsBase(view);
        initViews();
        return view;
    }

    protected void initViews() {
        setTitleText("安全验证");
        findViewByName("sy233line").setVisibility(View.GONE);
        phoneView = (TextView) findViewById2(ResourceHelper.getViewId(activity, "sy233_tv_phone"));
        phoneView.setText("你的手机号：" + getUserInfo().phone);
        codeInput = (EditText) findViewById2(ResourceHelper.getViewId(activity, "ed_msgcode"));
        sendCodeView = (TextView) findViewById2(ResourceHelper.getViewId(activity, "bt_msgcode"));
        commitButton = (Button) findViewById2(ResourceHelper.getViewId(activity, "bt_commit"));
        // Stays disabled until CodeWatcher sees exactly six characters.
        commitButton.setEnabled(false);
        commitButton.setOnClickListener(this);
        codeInput.addTextChangedListener(new CodeWatcher());
        ColorStateList textColor = activity.getResources().getColorStateList(ResourceHelper.getDrawableId(activity, "sy233scode_bg"));
        sendCodeView.setTextColor(textColor);
        sendCodeView.setOnClickListener(this);
    }

    public void setOnVerifiedListener(OnVerifiedListener listener) {
        this.verifiedListener = listener;
    }

    //获取验证码success
    @CallbackMethad(id = "getVeriCodeSuccess")
    protected void onVeriCodeSuccess(String key) {
        hideLoading();
        this.verifyKey = key;
        Toast.makeText(activity, "发送验证码成功", Toast.LENGTH_SHORT).show();
        sendCodeView.setEnabled(false);
        // Cancelling any running timer first keeps a resend from starting a second countdown.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            // Decremented before each dispatch: the tick after 1 s sends 59, after 60 s sends 0,
            // and after 61 s sends -1, which ends the countdown.
            int time = 60;

            @Override
            public void run() {
                --time;
                // Ticks run on the Timer's background thread and only dispatch the count, and
                // onCountdownTick updates the button.
                CallbackDispatcher.getInstance()
                        .dispatch("updateTime", getDialogTag(), true, time);
            }
        }, 1000, 1000);
    }

    //获取验证码error
    @CallbackMethad(id = "getVeriCodeError")
    protected void onVeriCodeError(Object... params) {
        // Re-enables sending, since sendVerifyCode disabled the button before the request.
        sendCodeView.setEnabled(true);
        hideLoading();
        Toast.makeText(activity, (String) params[1], Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "updateTime")
    private void onCountdownTick(Object... params) {
        int count = (int) params[0];
        // A negative count ends the countdown and restores the button, while 0 still shows as a
        // remaining count.
        if (count < 0) {
            countdownTimer.cancel();
            sendCodeView.setEnabled(true);
            sendCodeView.setText("获取验证码");
        } else {
            sendCodeView.setEnabled(false);
            sendCodeView.setText(String.format(ResourceHelper.getStringValue(activity, "sy233waite_date"), "" + count));
        }
    }

    private void sendVerifyCode() {
        AccountController.getInstance(activity).sendSmsCode(
                getDialogTag(), getUserInfo().phone,
                "commonCode", "getVeriCodeSuccess", "getVeriCodeError");
        // Disabled at once so taps during the request cannot send again; the success or error
        // handler decides when it comes back.
        sendCodeView.setEnabled(false);
        showLoading(ResourceHelper.getStringValue(activity, "sy233input_get_msgcode"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            // Stops ticks from continuing after the dialog is destroyed.
            countdownTimer.cancel();
        }
    }

    private void commitCode(String code) {
        showLoading("请稍后...");
        AccountController.getInstance(activity)
                .checkSmsCode(getDialogTag(),
                        getUserInfo().phone,
                        verifyKey,
                        code,
                        "checkSuccessSmsCode",
                        "checkErrorSmsCode");
    }

    @CallbackMethad(id = "checkSuccessSmsCode")
    private void onCheckSuccess(Object... params) {
        hideLoading();
        if (verifiedListener != null) {
            verifiedListener.onVerified(verifyKey);
        }
    }

    @CallbackMethad(id = "checkErrorSmsCode")
    private void onCheckError(Object... params) {
        hideLoading();
        // The second callback argument is the message text.
        Toast.makeText(activity, params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getDialogTag() {
        return "VerifyPhoneDialog";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name through the base helper.
        if (id == getResId("bt_msgcode")) {
            sendVerifyCode();
        } else if (id == getResId("bt_commit")) {
            commitCode(codeInput.getText().toString().trim());
        }
    }

    public interface OnVerifiedListener {
        public void onVerified(String verifyKey);
    }

    class CodeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = codeInput.getText().toString().trim();
            // The trimmed length must be exactly 6: "12345" keeps commit disabled and " 123456 "
            // enables it.
            if (content.length() == 6) {
                commitButton.setEnabled(true);
            } else {
                commitButton.setEnabled(false);
            }
        }
    }
}
