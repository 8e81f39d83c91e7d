/*
 * Runs an in-game item purchase dialog. It reads the pending item from CacheManager, loads the
 * player's balances and coupons through PayController, lets the player pick a coupon, balance
 * deductions and a third-party pay method, and then places an order. Asynchronous results come
 * back by id to the @CallbackMethad handlers, and the dialog is registered with CallbackDispatcher
 * from onResume until onDestroy. Every price change goes through refreshPrices, which rebuilds the
 * shared PriceCalculator from userInfo, selectedCoupon and the calculator's own use flags, then
 * redraws the labels. Outcomes go to SdkMain.onPayResult as 0 for success, -1 for failure and -2
 * for cancellation.
 */
package cn.sy233;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.PayController;
import cn.sy233.sdk.usercenter.model.CouponModel;
import cn.sy233.sdk.usercenter.model.CouponParser;
import cn.sy233.sdk.usercenter.model.GameItem;
import cn.sy233.sdk.usercenter.model.UserBalance;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the DeductionProvider for OtherDeductionDialog, which sends the player's balance
 * choices back through computeDeductions.
 */
public class GameChargeDialog extends BaseDialogFragment implements View.OnClickListener, OtherDeductionDialog.DeductionProvider {

    private Button payButton;
    private View tvAlert;
    private TextView tvSelectCoupon;
    private TextView tvItemPrice;
    private TextView tvDiscount;
    private TextView tvAfterDiscount;
    private TextView tvOtherDiscount;
    private TextView tvNeedPrice;
    private ImageView wxIcon;
    private ImageView alipayIcon;
    private View llCoupon;
    private View llThirdPay;
    /**
     * Pay method code: 1 means the wx icon, 2 the alipay icon, and 0 means no third-party payment.
     * pay sets 0 when nothing is owed in cash, and so does the password path. Once set, 0 stays
     * until selectPayType runs again.
     */
    private int payType = 1;
    private View layoutView;
    /**
     * Read from CacheManager under PAY_ITEM_KEY in onCreateView, so the caller must store it there
     * before showing the dialog. The key is removed on success and on destroy.
     */
    private GameItem gameItem;
    private UserInfo userInfo;
    private List<CouponModel> couponList;
    private CouponModel selectedCoupon;
    private Handler handler;
    /**
     * Created once and reused. Each refresh re-initializes it in place rather than replacing it,
     * so OtherDeductionDialog, which is handed this same instance, sees the latest values.
     */
    private PriceCalculator calculator;
    /**
     * Kept in a field so that onPaySuccess and onDestroy can close it.
     */
    Dialog pwdDialog;
    private boolean balanceLoaded = true;

    public static final String TAG = "GameChargeDialog";
    public static final String PAY_ITEM_KEY = "payitem";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only to post the delayed guest prompt in onCreateView.
        handler=new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen once, from the orientation at creation time; onConfigurationChanged
        // does not re-inflate it.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            layoutView = inflater.inflate(ResourceHelper.getLayoutId(activity, "sy233game_charge_horizontal"), null);
        else {
            layoutView = inflater.inflate(ResourceHelper.getLayoutId(activity, "sy233game_charge_vertical"), null);
        }
        gameItem = (GameItem) CacheManager.peekInstance().get(PAY_ITEM_KEY);
        initViews(layoutView);
        super.setTitleText("支付");
        userInfo = getUserInfo();
        userInfo.getCurrentSubAccount();
        if (calculator == null) {
            calculator = new PriceCalculator();
        }
        // The no-argument overload binds the named views that refreshPrices writes to, so it must
        // run before any price refresh.
        initViews();
        // Guests must bind an account before any data loads. The prompt is posted 100 ms later, so
        // this method first returns its view.
        if (userInfo.isGuest()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = DialogHelper.createCustomDialog(activity, "为了您的账号安全，请立即绑定手机或用户名", "取消", "绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which == 0 opens the bind dialog, whose result returns to
                            // onBindResult through the "onBind" id. Any other choice reports -2
                            // (cancel) and closes the dialog.
                            if (which == 0) {
                                BindPhoneDialog.newInstance("onBind", false, true)
                                        .show(activity.getFragmentManager(), "BindOrUnbindPhoneDialog");
                            } else {
                                SdkMain.getInstance().onPayResult(-2,"取消支付");
                                dismiss();
                            }
                        }
                    });
                    // Not cancelable, so the guest has to pick one of the two buttons.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }, 100);
        } else {
            // Balance and coupons are requested together, and each success or error handler hides
            // the loading indicator. Prices are redrawn when the balance arrives and again when a
            // non-empty coupon list arrives.
            showLoading("加载数据中...");
            // The callback ids name onBalanceLoaded and onBalanceError below.
            PayController.getInstance(activity).getBalance(TAG, userInfo.getCurrentSubAccount().zoneId, userInfo.getCurrentSubAccount().zoneName, gameItem.price, "getBalanceSuccess", "getBalanceError");
            loadCoupons();
        }
        return layoutView;
    }

    /**
     * Looks up views by resource name and makes this dialog the click listener for the pay button,
     * both pay icons, the coupon row and the other-balance row. It ends by highlighting the wx
     * icon as the default pay type.
     */
    public void initViews() {
        findViewByName("back").setVisibility(View.GONE);
        payButton = (Button) findViewByName("sy233bt_pay");
        payButton.setOnClickListener(this);
        tvAlert = findViewByName("sy233tv_alrt");
        wxIcon = (ImageView) findViewByName("sy233iv_wxpay");
        alipayIcon = (ImageView) findViewByName("sy233iv_alipay");
        llCoupon = findViewByName("sy233ll_coupon");
        View llOtherBalance = findViewByName("sy233ll_other_balance");
        llOtherBalance.setOnClickListener(this);
        llCoupon.setOnClickListener(this);
        wxIcon.setOnClickListener(this);
        alipayIcon.setOnClickListener(this);
        tvSelectCoupon = (TextView) findViewByName("sy233tv_select_coupon");
        tvItemPrice = (TextView) findViewByName("sy233tv_item_price");
        tvDiscount = (TextView) findViewByName("sy233_tv_discount");
        tvAfterDiscount = (TextView) findViewByName("sy233_tv_after_discount_price");
        tvOtherDiscount = (TextView) findViewByName("sy233_tv_other_discount");
        tvNeedPrice = (TextView) findViewByName("sy233tv_need_price");
        llThirdPay = findViewByName("sy233ll_thrid_pay");
        selectPayType(true);
    }

    private void loadCoupons() {
        showLoading("加载数据中...");
        // Asks for coupons against the item price; the result comes back to onCouponLoaded or
        // onCouponError.
        PayController.getInstance(activity).getCouponList(TAG, 0, gameItem.price, 100, 1, "getCouponSuccess", "getCouponError");
    }
    @CallbackMethad(id = "onBind")
    private void onBindResult(int ret){
        // A positive ret means binding succeeded, so the same loading as the non-guest path
        // follows; otherwise the dialog shows a toast and closes.
        if(ret > 0){
            showLoading("加载数据中...");
            PayController.getInstance(activity).getBalance(TAG, userInfo.getCurrentSubAccount().zoneId, userInfo.getCurrentSubAccount().zoneName, gameItem.price, "getBalanceSuccess", "getBalanceError");
            loadCoupons();
        }else {
            showToast("绑定失败");
            dismiss();
        }
    }

    @CallbackMethad(id = "getCouponSuccess")
    private void onCouponLoaded(CouponParser res) {
        // The list is kept for the selection dialog and for the count label. Only a non-empty list
        // enables the coupon row and triggers best-coupon selection.
        couponList = res.couponList;
        hideLoading();
        if (couponList.size() > 0) {
            llCoupon.setEnabled(true);
            tvSelectCoupon.setText(Html.fromHtml(String.format("<font ><strong>%1$s</strong>张可用</font>", res.couponList.size())));
            selectBestCoupon(res.couponList);
        } else {
            tvSelectCoupon.setText("无");
        }
    }

    @CallbackMethad(id = "getCouponError")
    private void onCouponError(Object... args) {
        hideLoading();
    }

    @CallbackMethad(id = "onCouponSelect")
    private void onCouponSelected(CouponModel couponModel) {
        // Clears every flag first, so at most one coupon in the list is marked selected.
        Iterator<CouponModel> it = couponList.iterator();
        while (it.hasNext()) {
            it.next().isSelect = false;
        }
        // A placeholder (isNull) or a coupon that reduces nothing means no coupon. selectedCoupon
        // becomes null, so the CouponDeduction is built unselected.
        if (couponModel.isNull || couponModel.reduceMoney <= 0) {
            selectedCoupon = null;
        } else {
            couponModel.isSelect = true;
            selectedCoupon = couponModel;
        }
        refreshPrices();
    }


    /**
     * Precondition: the list is non-empty, since bestCoupon is dereferenced after the loop;
     * onCouponLoaded calls it only in that case.
     */
    private void selectBestCoupon(List<CouponModel> list) {
        CouponModel bestCoupon = null;
        for (CouponModel couponModel : list) {
            // CouponDeduction deducts couponPrice, so it is copied from reduceMoney for every
            // coupon here. This also prepares coupons picked later in SelectCouponDialog from the
            // same list.
            couponModel.couponPrice = couponModel.reduceMoney;
            // The strict comparison keeps the first of equal coupons; reductions 5, 10, 10 pick
            // the second one.
            if (bestCoupon == null || bestCoupon.couponPrice < couponModel.couponPrice) {
                bestCoupon = couponModel;
            }
        }
        // If even the best coupon reduces nothing, no coupon is selected.
        bestCoupon.isSelect = bestCoupon.reduceMoney > 0;
        selectedCoupon = bestCoupon.isSelect ? bestCoupon : null;
        refreshPrices();
    }

    /**
     * Scales price by percent/100 and adds 0.4 before rounding, so any fraction of 0.1 or more
     * rounds up. For example, 999 at 85 gives 849.15 + 0.4 = 849.55, which rounds to 850, and 1000
     * at 85 gives 850.4, which rounds to 850.
     */
    private int applyPercent(float price, int percent) {
        return (int) Math.round(price * (percent / 100f) + 0.4);
    }

    /**
     * With the flag set, returns the price truncated to int; otherwise applies the user's discount
     * disVal (a percent) with the same round-up rule. applyDeductions passes whether the PGAME
     * deduction is selected, so that balance and the discount never both apply. Example: 1000 at
     * disVal 90 gives 900.4, which rounds to 900; 15 at 90 gives 13.9, which rounds to 14.
     */
    private int computeAmount(boolean usePlatformMoney, float price) {
        if (usePlatformMoney)
            return (int) price;
        else {
            return (int) Math.round(price * (userInfo.disVal / 100f) + 0.4);
        }
    }

    /**
     * Converts a price by the pVal percent with the same round-up-from-0.1 rule, then formats it.
     */
    private String formatPlatformPrice(int price) {
        return PriceFormat.formatPrice(Math.round(price * ((float) userInfo.pVal / 100) + 0.4));
    }

    /**
     * A second pass runs when the first one set couponConsumed. A balance deduction that found
     * nothing left to pay has turned itself off, and applyDeductions copied that into the
     * calculator's flags. A coupon enabled by usePGameMoney that covers the whole remainder sets
     * the same flag. Rebuilding then draws the labels from the corrected flags.
     */
    private void refreshPrices() {
        updatePriceViews();
        if (calculator.couponConsumed) {
            updatePriceViews();
        }
        // Zero remaining means the coupon and balances cover the full price; pay then sends
        // payType 0.
        if (calculator.remainingPrice == 0) {
            showToast("已足够支付");
        }
    }
    private void updatePriceViews() {
        // Disabled while the numbers are recomputed, and enabled again below.
        payButton.setEnabled(false);
        super.setTitleText("购买道具：" + gameItem.itemName);
        tvItemPrice.setText(Html.fromHtml(String.format("%1$s元", PriceFormat.formatPrice(gameItem.price))));
        // initDeductions must come before applyDeductions: it resets the totals and supplies the
        // four map entries that applyDeductions and getDeducted read.
        calculator.initDeductions(gameItem.price, userInfo.platformMoney, userInfo.balance, userInfo.pGameMoney, selectedCoupon);
        calculator.applyDeductions();
        tvAfterDiscount.setText(Html.fromHtml(String.format("￥%1$s", PriceFormat.formatPrice(calculator.afterDiscountPrice))));
        // When the PGAME balance is used, computeAmount skips the discount, so a real discount is
        // shown as unavailable.
        if (calculator.usePGameMoney) {
            if (userInfo.disVal < 100) {
                tvDiscount.setText("折扣不可用");
            } else {
                tvDiscount.setText("无");
            }
        } else {
            // disVal is a percent, and only values strictly between 0 and 100 count as a discount
            // and show disDec.
            if (userInfo.disVal < 100 && userInfo.disVal > 0) {
                tvDiscount.setText(Html.fromHtml(String.format("<font >%1$s</font>", userInfo.disDec)));
            } else {
                tvDiscount.setText("无");
            }
        }
        // The third-party icons are enabled only while cash is still owed.
        updatePayIcons(calculator.remainingPrice > 0);
        payButton.setEnabled(true);
        payButton.setText("立即支付");
        if (calculator.getDeducted(PriceCalculator.COUPON_KEY) > 0)
            tvSelectCoupon.setText(Html.fromHtml(String.format("<strong><font color=#e62b00>-￥%1$s</font></strong>", PriceFormat.formatPrice(calculator.getDeducted(PriceCalculator.COUPON_KEY)))));
        else {
            tvSelectCoupon.setText(couponList == null ? "无" : Html.fromHtml(String.format("<font ><strong>%1$s</strong>张可用</font>", couponList.size())));
        }
        // These flags hold the values after applyDeductions, which may have switched off balances
        // that had nothing left to cover.
        if (!calculator.useVirtualMoney && !calculator.usePlatformMoney && !calculator.usePGameMoney) {
            tvOtherDiscount
                    .setText(userInfo.pGameMoney > 0 || userInfo.platformMoney > 0 || userInfo.balance > 0 ? "未选择" : "无");
        } else
            tvOtherDiscount.setText(Html.fromHtml(String.format("<strong><font color=#e62b00>-￥%1$s</font></strong>",
                    PriceFormat.formatPrice((calculator.getDeducted(PriceCalculator.PLATFORM_KEY) + calculator.getDeducted(PriceCalculator.VIRTUAL_KEY) + calculator.getDeducted(PriceCalculator.PGAME_KEY))))));
        // This is the cash still owed after coupon, discount and balances, the same value pay
        // sends as mMoney.
        tvNeedPrice.setText(Html.fromHtml(String.format("<strong><font color=#e62b00>￥%1$s</font></strong>", PriceFormat.formatPrice(calculator.remainingPrice))));
    }

    @Override
    public void onClick(View view) {
        // Views are matched by comparing against ids looked up by resource name.
        int vid = view.getId();
        if (vid == ResourceHelper.getViewId(activity, "sy233iv_wxpay")) {
            selectPayType(true);
        } else if (vid == ResourceHelper.getViewId(activity, "sy233iv_alipay")) {
            selectPayType(false);
        } else if (vid == ResourceHelper.getViewId(activity, "sy233ll_coupon")) {
            if (couponList.isEmpty()) {
                showToast("无可用优惠券");
            } else {
                SelectCouponDialog.newInstance(0, couponList).show(getFragmentManager(), "SelectCouponListDialog");
            }
        } else if (vid == ResourceHelper.getViewId(activity, "sy233ll_other_balance")) {
            // The other-balance dialog opens only when at least one of the three balances is
            // positive. It gets this calculator and reports the player's choices through
            // computeDeductions.
            if (userInfo.balance <= 0 && userInfo.platformMoney <= 0 && userInfo.pGameMoney <= 0) {
                showToast("无可用抵扣");
            } else {
                OtherDeductionDialog dialog = OtherDeductionDialog.newInstance();
                dialog.setListener(this);
                dialog.setCalculator(calculator);
                dialog.show(getFragmentManager(), "SelectOtherBalanceDialog");
            }
        } else if (vid == ResourceHelper.getViewId(activity, "sy233bt_pay")) {
            // When ClickThrottle.tryAcquire returns false, the click is dropped.
            if (!ClickThrottle.tryAcquire())
                return;
            // The pay password is asked only when nothing is owed in cash and the user has a pay
            // password. Otherwise a confirmation dialog leads to pay with an empty password.
            if (calculator.remainingPrice == 0 && userInfo.isPayPwd) {
                showPayPasswordDialog();
            } else {
                Dialog dialog = DialogHelper.createCustomDialog(activity, "确定要支付吗?", "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which == 0 is the confirm button, the same convention the password
                        // listener notes.
                        if (which == 0)
                            pay("");
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * 根据订单是否需要且能够付款更新图标
     *
     * @param state 订单应该有付款需求？
     */
    private void updatePayIcons(boolean state) {
        wxIcon.setImageResource(ResourceHelper.getMipmapId(activity, state ? "sy233wx" : "sy233wx_gray"));
        alipayIcon.setImageResource(ResourceHelper.getMipmapId(activity, state? "sy233alipay" : "sy233alipay_gray"));
        alipayIcon.setEnabled(state);
        wxIcon.setEnabled(state);
        if (state) {
            // Restores the highlight for the current payType after the icons were greyed out.
            switch (payType) {
                case 0:// 无法付款时，清除选中状态
                    alipayIcon.setBackgroundColor(Color.TRANSPARENT);
                    wxIcon.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 1:
                    wxIcon.setBackgroundResource(ResourceHelper.getDrawableId(activity, "sy233wxselect_bg"));
                    break;
                case 2:
                    alipayIcon.setBackgroundResource(ResourceHelper.getDrawableId(activity, "sy233wxselect_bg"));
                    break;
            }
        } else {
            // Nothing is owed, so both icons are greyed, disabled and unhighlighted.
            alipayIcon.setBackgroundColor(Color.TRANSPARENT);
            wxIcon.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void selectPayType(boolean isWx) {
        if (isWx) {
            wxIcon.setBackgroundResource(ResourceHelper.getDrawableId(activity, "sy233wxselect_bg"));
            alipayIcon.setBackgroundColor(Color.TRANSPARENT);
        } else {
            wxIcon.setBackgroundColor(Color.TRANSPARENT);
            alipayIcon.setBackgroundResource(ResourceHelper.getDrawableId(activity, "sy233wxselect_bg"));
        }
        payType = isWx ? 1 : 2;
    }

    private void pay(String pwd) {
        // If the cashier app is installed, its proxy activity is started in a new task; the order
        // is placed either way.
        if (PayApkHelper.isCashierInstalled(activity)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("cn.sy233.pay", "cn.sy233.pay.ProxyActivity"));//包名+类名
            activity.startActivity(intent);
        }
        showLoading("生成订单中...");
        final PayController.PayParams params = new PayController.PayParams();
        // With nothing owed in cash there is no third-party payment, so payType becomes 0 and
        // stays 0 afterwards.
        if (calculator.remainingPrice == 0) {
            payType = 0;
        }
        params.tag = getDialogTag();
        params.activity = activity;
        params.itemCode = gameItem.itemCode;
        params.type = 2;
        params.payType = payType;
        // 原价
        params.txAmount = gameItem.price;
        // 现金
        params.mMoney = calculator.remainingPrice;
        // 虚拟币
        params.vMoney = calculator.getDeducted(PriceCalculator.VIRTUAL_KEY);
        // 平台币
        params.pMoney = calculator.getDeducted(PriceCalculator.PLATFORM_KEY);
        params.pGameMoney = calculator.getDeducted(PriceCalculator.PGAME_KEY);
        // 折扣再减
        params.amountPay = calculator.afterDiscountPrice;
        //　优惠卷
        params.couponId = selectedCoupon == null ? "" : selectedCoupon.couponId;
        // yMoney is the coupon's face reduction, which can exceed the amount actually deducted.
        // For a price of 50 and a coupon of 80, getDeducted(COUPON_KEY) is 50 while yMoney is 80.
        params.yMoney = selectedCoupon != null ? selectedCoupon.reduceMoney : 0;
        UserInfo.SubAccount selectSubAccount = userInfo.getCurrentSubAccount();
        // Without a current sub-account no order is sent; the loading indicator is hidden and the
        // method returns.
        if (selectSubAccount != null) {
            params.id = selectSubAccount.id;
            params.subAccount = selectSubAccount;
        }else{
            showToast("请重新登录游戏");
            hideLoading();
            return;
        }
        // Empty on the confirmation path; the encrypted password on the password path.
        params.payPwd = pwd;
        params.gameOrderId=gameItem.gameOrderId;
        params.itemName=gameItem.itemName;
        // These ids send the order result to onPaySuccess and onPayError.
        params.sCallback = "paySuccess";
        params.eCallback = "payError";
        PayController.getInstance(activity).placeOrder(params);
        PayController.getInstance(activity).setDialog(loadingDialog);
    }

    /**
     * Returns true when the string has at least two distinct characters, by counting how many
     * equal the first one. "111111" counts 6 of 6 and gives false; "112233" counts 2 and gives
     * true. The string must be non-empty, since charAt(0) throws on "".
     */
    private boolean hasMixedChars(String str) {

        /* 取第一个字符

         * 和后面的比较

         */

        char c = str.charAt(0);

        // 转字符数组

        char[] charArray = str.toCharArray();

        int count = 0;

        for (char e : charArray) {

            if (c == e) {

                ++count;

            }

        }

        // 相等说明只有一中字符

        return count != str.length();

    }

    @Override
    public boolean isBackCloseEnabled() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * On confirm, an empty or shorter-than-6 trimmed password keeps the dialog open with a toast.
     * A valid one is encrypted and passed to pay.
     */
    private void showPayPasswordDialog() {
        pwdDialog = DialogHelper.createPasswordDialog(activity, "输入支付密码", "取消", "确认", new DialogHelper.PasswordInputListener() {
            @Override
            public void onInput(final EditText editText, int which) {
            // 只有点中确认键才会收到which == 0
            if (which == 0) {
                String pwd = editText.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    editText.requestFocus();
                    showToast(ResourceHelper.getStringValue(activity, "sy233input_newpwd"));
                    return;
                }
                if (pwd.length() < 6) {
                    editText.requestFocus();
                    showToast("密码长度不够");
                    return;
                }
                // This path is reached only when nothing is owed in cash, so no third-party method
                // applies.
                payType = 0;
                String encryptPwd = PasswordEncryptor.encrypt(pwd);
                pay(encryptPwd);
            }
        }

    });
        pwdDialog.show();
}

    @CallbackMethad(id = "getBalanceSuccess")
    private void onBalanceLoaded(UserBalance userBalance) {
        hideLoading();
        if (userInfo == null) {
            userInfo = getUserInfo();
        }
        // The balances are merged into userInfo and saved before the calculator is refreshed from
        // them.
        userInfo.setMoney(userBalance);
        saveUserInfo(userInfo);
        balanceLoaded = true;
        // Platform and virtual balances are switched on by default after every balance load,
        // replacing earlier choices made in OtherDeductionDialog.
        calculator.usePlatformMoney = true;
        calculator.useVirtualMoney = true;
        // usePlatformMoney was just set true, so computeAmount returns the raw item price, and
        // this aborts only when that price is zero or negative.
        if(computeAmount(calculator.usePlatformMoney,gameItem.price)<=0){
            abortPay("支付金额太小");
        }else{
            // The PGAME balance is switched on by default only when there is no discount (disVal
            // 100), since using it drops the discount.
            if(userInfo.pGameMoney > 0 && userInfo.disVal == 100){
                calculator.usePGameMoney = true;
            }
            refreshPrices();
        }
        }

    /**
     * The message reported to SdkMain is fixed, whatever the toast text is.
     */
    private void abortPay(String message) {
        showToast(message);

        SdkMain.getInstance().onPayResult(-1,"支付金额太小");
        dismiss();
    }

    @CallbackMethad(id = "getBalanceError")
    private void onBalanceError(Object... args) {
        hideLoading();
        // args[0] is the integer status code and args[1] the message. A 401 refreshes the account
        // instead of closing, and onUserInfoRefreshed requests the balance again.
        showToast(args[1] + "");
        int code = (int) args[0];
        if (code == 401) {
            refreshAccountInfo();
        } else {
            SdkMain.getInstance().onPayResult(-1, args[1].toString());
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration under this name lets the dispatcher deliver the callback ids used in this
        // class; onDestroy unregisters it.
        CallbackDispatcher.getInstance().register("GameChargeDialog", this);
    }

    @Override
    public void onUserInfoRefreshed() {
        showLoading("加载数据中...");
        // Only the balance is requested again; the coupon list is kept.
        PayController.getInstance(activity).getBalance(TAG, userInfo.getCurrentSubAccount().zoneId, userInfo.getCurrentSubAccount().zoneName, gameItem.price, "getBalanceSuccess", "getBalanceError");
    }

    @CallbackMethad(id = "paySuccess")
    private void onPaySuccess(Object... args) {
        hideLoading();
        // isReflash is set on the user info, which is saved before success is reported.
        userInfo.isReflash=true;
        saveUserInfo(userInfo);
        if (pwdDialog != null && pwdDialog.isShowing()) {
            pwdDialog.dismiss();
        }
        CacheManager.peekInstance().remove(PAY_ITEM_KEY);
        SdkMain.getInstance().onPayResult(0, "支付成功");
        dismiss();
    }

    @CallbackMethad(id = "payError")
    private void onPayError(Object... args) {
        // The dialog stays open on error so the player can try again; only the message is shown.
        hideLoading();
        showToast((String) args[1] + "");
        int code = (int) args[0];
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown undoes onResume and the loading started in onCreateView. It unregisters, clears
        // the cached item, cancels the balance and coupon-list requests by URL, hides loading and
        // closes a visible password dialog.
        CallbackDispatcher.getInstance().unregister("GameChargeDialog");
        CacheManager.peekInstance().remove(PAY_ITEM_KEY);
        HttpManager.getInstance().cancel("https://api.paysdk.example/sdk/user/balance");
        HttpManager.getInstance().cancel("https://api.paysdk.example/sdk/user3rd/couponlist");
        hideLoading();
        if (pwdDialog != null) {
            if (pwdDialog.isShowing()) {
                pwdDialog.dismiss();
            }
        }
    }

    @Override
    public void onCloseClicked(boolean isWhiteMode) {
        super.onCloseClicked(isWhiteMode);
        // Closing through the close button reports -2 (cancel).
        SdkMain.getInstance().onPayResult(-2, "取消支付");
    }


    @Override
    public PriceCalculator computeDeductions(boolean usePlatformMoney, boolean useVirtualMoney, boolean usePGameMoney) {
        calculator.usePlatformMoney = usePlatformMoney;
        calculator.useVirtualMoney = useVirtualMoney;
        calculator.usePGameMoney = usePGameMoney;
        refreshPrices();
        return calculator;
    }

    @Override
    public String getDialogTag() {
        return TAG;
    }

    @Override
    public boolean isAdaptiveWidth() {
        return false;
    }

    /**
     * Inner class, so it reads the dialog's calculator field and computeAmount, and initDeductions
     * rebuilds its state on each refresh. Object.clone makes a shallow copy, so a clone shares the
     * deductions map.
     */
    public class PriceCalculator implements Cloneable {
        /**
         * Inputs to initDeductions and outputs of applyDeductions, which writes each balance's
         * final selected state back here.
         */
        boolean useVirtualMoney, usePlatformMoney, usePGameMoney;

        public static final String COUPON_KEY = "couponKey";
        public static final String VIRTUAL_KEY = "vmKey";
        public static final String PLATFORM_KEY = "plKey";
        public static final String PGAME_KEY = "ptmKey";
        public int totalPrice;
        /**
         * Cash owed; it starts at totalPrice and shrinks as each deduction applies.
         */
        public int remainingPrice;
        /**
         * Price after the coupon and the discount, before any balance.
         */
        public int afterDiscountPrice;
        private CouponModel coupon;
        /**
         * Set by a deduction during applyDeductions to ask refreshPrices for a second pass;
         * initDeductions resets it.
         */
        public boolean couponConsumed = false;
        boolean reserved = false;

        /**
         * LinkedHashMap keeps first-insertion order, and later puts replace values in place, so
         * deductions always apply as coupon, platform, virtual, PGAME.
         */
        private Map<String, Deduction> deductions = new LinkedHashMap<>();

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Resets the price state and replaces all four deductions. Each balance's selected state
         * comes from the use flags of the dialog's calculator, the coupon's from whether one is
         * given, and the coupon's enabling flag from usePGameMoney.
         */
        public void initDeductions(int totalPrice, int plVal, int vmVal, int ptmVal, CouponModel coupon) {
            this.totalPrice = totalPrice;
            this.remainingPrice = totalPrice;
            couponConsumed = false;
            reserved = false;
            afterDiscountPrice = 0;
            this.coupon = coupon;
            deductions.put(COUPON_KEY, new CouponDeduction(coupon, calculator.usePGameMoney));
            deductions.put(PLATFORM_KEY, new BalanceDeduction(plVal, calculator.usePlatformMoney));
            deductions.put(VIRTUAL_KEY, new BalanceDeduction(vmVal, calculator.useVirtualMoney));
            // 平台折扣
            deductions.put(PGAME_KEY, new BalanceDeduction(ptmVal, calculator.usePGameMoney));
        }

        public int getDeducted(String key) {
            // Needs initDeductions to have run so the key exists. Before applyDeductions it
            // returns the full total set by the Deduction constructor.
            return deductions.get(key).deducted;
        }

        /**
         * Subtracts each deduction from the remainder in map order. Right after the coupon, the
         * remainder is discounted unless the PGAME deduction is selected, and that result becomes
         * afterDiscountPrice.
         */
        public void applyDeductions() {
            Iterator<String> it = deductions.keySet().iterator();
            while (it.hasNext()) {
                String k = it.next();
                Deduction deduction = deductions.get(k);
                // Trace with price 1000, coupon 100, disVal 90, platform 300, virtual 200 and
                // PGAME off. The coupon leaves 900, the discount gives 810 (afterDiscountPrice),
                // platform leaves 510, virtual leaves 310 and PGAME takes 0, so 310 is owed.
                remainingPrice -= deduction.deduct(remainingPrice);
                if (k.equals(COUPON_KEY)) {
                    remainingPrice = computeAmount(deductions.get(PGAME_KEY).selected, remainingPrice);
                    afterDiscountPrice = remainingPrice;
                }
            }

            // Copies each balance's selected state back into the flags, so a balance switched off
            // for lack of anything to cover stays off on the next refresh.
            Iterator<String> it2 = deductions.keySet().iterator();
            while (it2.hasNext()) {
                String k = it2.next();
                Deduction deduction = deductions.get(k);
                DebugLog.debug(k + "=" + deduction.deducted + "  select = " + deduction.selected);
                switch (k) {
                    case COUPON_KEY:
                        break;
                    case VIRTUAL_KEY:
                        useVirtualMoney = deduction.selected;
                        break;
                    case PLATFORM_KEY:
                        usePlatformMoney = deduction.selected;
                        break;
                    case PGAME_KEY:
                        usePGameMoney = deduction.selected;
                        break;
                }
            }
            DebugLog.info("payPrice=" + remainingPrice);
            DebugLog.info("afterDisPrice=" + afterDiscountPrice);
        }
    }

//计算抵扣

    abstract class Deduction {

        /**
         * 是否选中使用
         */
        public boolean selected;

        /**
         * Amount available for this deduction.
         */
        public int total;

        /**
         * Amount taken in the last deduct call.
         */
        public int deducted;


        /**
         * deducted starts at total and is overwritten when deduct runs.
         */
        public Deduction(int total, boolean selected) {
            this.selected = selected;
        this.total = total;
        this.deducted = total;
       }
//抵扣金额
        public abstract int deduct(int remaining);
    }

    /**
     * Selected whenever a coupon is given; its total is the coupon's couponPrice.
     */
    class CouponDeduction extends Deduction {

        private boolean couponEnabled;

        public CouponDeduction(CouponModel coupon, boolean couponEnabled) {
            super(coupon == null ? 0 : coupon.couponPrice, coupon != null);
            this.couponEnabled = couponEnabled;
        }

        @Override
        public int deduct(int remaining) {
            if (selected) {
                // When enabled and the coupon covers the whole remainder, it sets couponConsumed
                // once and then disables itself, so refreshPrices recomputes.
                if(couponEnabled && remaining <= total) {
                    couponEnabled = false;
                    calculator.couponConsumed = true;
                }
                // Deducts at most the remainder: a coupon of 80 against a remainder of 50 deducts
                // 50.
                return deducted = remaining >= total ? total : remaining;
            } else {
                deducted = 0;
                return 0;
            }
        }
    }

    class BalanceDeduction extends Deduction {

        public BalanceDeduction(int total, boolean selected) {
            super(total, selected);
        }

        @Override
        public int deduct(int remaining) {
            // A selected balance that meets a remainder of zero switches itself off and asks for a
            // second pass. It would deduct 0 either way, so only the flags change.
            if(remaining == 0 && selected) {
                calculator.couponConsumed = true;
                selected = false;
            }
            if (selected) {
                // Takes the smaller of remaining and total: a balance of 300 against 510 takes
                // 300, and against 120 takes 120.
                return deducted = remaining >= total ? total : remaining;
            } else {
                deducted = 0;
                return 0;
            }

        }
    }
}
