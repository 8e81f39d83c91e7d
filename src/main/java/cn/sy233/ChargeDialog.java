/*
 * Lets the user pick one of two payment options and an amount, then places a charge order through
 * PayController. onTextChanged keeps the int amount in step with the input field. The preset
 * buttons write into that field, so they update amount by the same path. Submitting first opens an
 * external cashier activity when PayApkHelper reports it installed. It then shows a loading
 * dialog, which PayController also receives, and waits for the paySuccess or payError callback.
 * Success marks UserInfo for refresh, saves it and dismisses.
 */
package cn.sy233;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.PayController;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.ButtonGroup;

/**
 * 充值对话框
 *
 */
public class ChargeDialog extends BaseDialogFragment implements TextWatcher, View.OnClickListener, ButtonGroup.OnCheckedChangeListener {

    /**
     * 充值按钮组
     */
    private ButtonGroup buttonGroup;
    /**
     * 充值金额输入框
     */
    private EditText amountInput;
    /**
     * 提交订单按钮
     */
    private Button submitButton;
    /**
     * The two tappable pay options; the selected one gets the highlight drawable and the other a
     * transparent background.
     */
    private View wxpay, alipay;
    // first是微信
    private int payType = 1;
    /**
     * The typed amount; 0 means no valid number has been entered yet or the field is empty.
     */
    private int amount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the keyboard hidden when the dialog opens and resizes the window when the keyboard
        // does appear.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // PaymentPopup builds the layout in code, so views are found by the fixed ids in
        // PaymentPopup.ViewIds rather than by resource name.
        PaymentPopup view = new PaymentPopup(inflater.getContext());

        initViews(view);
        // Runs after the base initViews(view) has been given the popup; it ends by selecting the
        // first option so the highlight matches payType's initial value 1.
        initViews();

        return view;
    }

    public void initViews() {
        buttonGroup = (ButtonGroup) findViewById(PaymentPopup.ViewIds.ID_BUTTON_GROUP);
        buttonGroup.setOnCheckedChangeListener(this);
        amountInput = (EditText) findViewById(PaymentPopup.ViewIds.ID_AMOUNT_INPUT);
        amountInput.addTextChangedListener(this);
        submitButton = (Button) findViewById(PaymentPopup.ViewIds.ID_PAY_BUTTON);
        submitButton.setOnClickListener(this);
        wxpay = findViewById(PaymentPopup.ViewIds.ID_WECHAT);
        alipay = findViewById(PaymentPopup.ViewIds.ID_ALIPAY);
        wxpay.setOnClickListener(this);
        alipay.setOnClickListener(this);

        selectPayType(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The ViewIds values serve as case labels, so they must be compile-time constants.
            case PaymentPopup.ViewIds.ID_WECHAT:
                selectPayType(true);
                break;
            case PaymentPopup.ViewIds.ID_ALIPAY:
                selectPayType(false);
                break;
            case PaymentPopup.ViewIds.ID_PAY_BUTTON:
                // A tap on the pay button is ignored whenever tryAcquire returns false.
                if (!ClickThrottle.tryAcquire()) return;
                submitOrder();
                break;
            default:
                break;
        }
    }

    private void selectPayType(boolean first) {
        if (first) {
            wxpay.setBackgroundResource(ResourceHelper.getDrawableId(activity, "sy233wxselect_bg"));
            alipay.setBackgroundColor(0);
        } else {
            wxpay.setBackgroundColor(0);
            alipay.setBackgroundResource(ResourceHelper.getDrawableId(activity, "sy233wxselect_bg"));
        }
        // 1 for the first option (wxpay) and 2 for the second (alipay), later passed on as
        // params.payType.
        payType = first ? 1 : 2;
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // amount is 0 for an empty field, or when only unparseable text has been typed since it
        // last was.
        if (amount == 0) {
            showToast("请输入充值金额");
        } else {
            // The cashier activity is started first, but the order is placed whether or not it is
            // installed.
            if (PayApkHelper.isCashierInstalled(activity))  {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("cn.sy233.pay", "cn.sy233.pay.ProxyActivity"));
                activity.startActivity(intent);
            }
            showLoading("生成订单中...");
            PayController.PayParams params = new PayController.PayParams();
            params.activity = activity;
            params.tag = getDialogTag();
            params.type = 1;
            params.payType = payType;
            // The typed amount is multiplied by 100, so 30 becomes 3000; amounts above 21474836 go
            // past the int range in this product.
            params.txAmount = amount * 100;
            UserInfo.SubAccount account = getUserInfo().getCurrentSubAccount();
            // Without a current sub account, params.id is left unset.
            if(account != null) {
                params.id = account.id;
            }
            // These names match the @CallbackMethad ids of onPaySuccess and onPayError below.
            params.sCallback = "paySuccess";
            params.eCallback = "payError";
            // PayController receives the loading dialog before placeOrder is called.
            PayController.getInstance(activity).setDialog(loadingDialog);
            PayController.getInstance(activity).placeOrder(params);
        }
    }

    /**
     * 支付成功
     */
    @CallbackMethad(id = "paySuccess")
    private void onPaySuccess(Object... data) {
        hideLoading();
        showToast("支付成功");
        UserInfo userInfo = getUserInfo();
        // The refresh flag is written back through saveUserInfo before the dialog closes.
        userInfo.isReflash = true;
        saveUserInfo(userInfo);
        dismiss();
    }


    /**
     * 支付失败
     */
    @CallbackMethad(id = "payError")
    private void onPayError(Object... data) {
        hideLoading();
        // data[1] is cast to String and shown; data[0] is read as an Integer.
        showToast((String) data[1]);
        int code = (Integer) data[0];
    }


    @Override
    public void onCheckedChanged(ButtonGroup buttonGroup, int position) {
        hideKeyboard(amountInput);
        // setText fires onTextChanged, which is how a preset choice updates amount; the selection
        // then puts the cursor after the last character.
        amountInput.setText(ThemeResources.presetAmounts[position]);
        amountInput.setSelection(ThemeResources.presetAmounts[position].length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field sets amount to 0. Any other change re-parses the whole field. If parsing
        // fails, amount keeps its previous value.
        if (s.length() == 0) {
            amount = 0;
        } else {
            try {
                amount = Integer.parseInt(amountInput.getText().toString());
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public String getDialogTag() {
        return "ChargeDialog";
    }

}
