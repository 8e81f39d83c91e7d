/*
 * Wallet panel showing balances and the coupon count, with entries that open the recharge, help
 * page, record and coupon dialogs. onCreateView binds the views, draws the cached UserInfo and
 * sets its isReflash flag. While that flag is set, onResume registers with CallbackDispatcher,
 * shows the cached values, requests the balance from PayController and clears the flag. The
 * balance callbacks, matched by the ids passed to getBalance, merge the result into the cached
 * user, save and redraw it, or on a 401 status refresh the account info.
 */
package cn.sy233;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.PayController;
import cn.sy233.sdk.usercenter.model.UserBalance;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class WalletDialog  extends BaseDialogFragment implements View.OnClickListener{

    private TextView vMoneyText, pMoneyText, chargeText, aboutText, couponCountText;
    private View privateMoneyLayout;
    private TextView privateNameText, privateMoneyText;
    private UserInfo userInfo;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceHelper.getLayoutId(activity, ""), null);

        userInfo = getUserInfo();
        // Setting the flag here makes the next onResume fetch a fresh balance.
        userInfo.isReflash = true;

        initViews(view);
        // This call binds the fields that refreshBalance writes next, so the order must stay.
        initViews();
        refreshBalance(userInfo);
        setTitleText("");
        return view;

    }

    public void initViews() {
        // Each view is resolved by resource name at runtime; the clickable ones route to onClick,
        // which compares ids resolved from the same names.
        vMoneyText = (TextView) findViewById2(ResourceHelper.getViewId(activity, "tv_vmoney"));
        pMoneyText = (TextView) findViewById2(ResourceHelper.getViewId(activity, "tv_pmoney"));
        chargeText = (TextView) findViewById2(ResourceHelper.getViewId(activity, "tv_charge"));
        aboutText = (TextView) findViewById2(ResourceHelper.getViewId(activity, "tv_about"));
        couponCountText = (TextView) findViewById2(ResourceHelper.getViewId(activity, "sy233tv_coupon_count"));
        privateMoneyLayout =  findViewById2(ResourceHelper.getViewId(activity, "ll_private_money"));
        privateMoneyText = (TextView) findViewById2(ResourceHelper.getViewId(activity, "tv_private_money"));
        privateNameText =  (TextView) findViewById2(ResourceHelper.getViewId(activity, "tv_private_name"));
        chargeText.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        findViewById2(ResourceHelper.getViewId(activity,"bt_record")).setOnClickListener(this);
        findViewById2(ResourceHelper.getViewId(activity,"sy233ll_coupon")).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each branch opens its own dialog fragment through the same fragment manager; a click
        // matching no branch does nothing.
        if (v.getId() == ResourceHelper.getViewId(activity, "tv_charge")) {
            //充值
            ChargeDialog chargeDialog = new ChargeDialog();
             chargeDialog.show(getFragmentManager(), "ChargeDialog");
        }else if (v.getId() == ResourceHelper.getViewId(activity, "tv_about")) {
            //关于点数
            WebViewDialog webViewDialog = WebViewDialog.newInstance("", "https://api.sdk-portal.example/guide/coin-guide.html");
            webViewDialog.show(getFragmentManager(), "WebViewDialog");
        }else if (v.getId() == ResourceHelper.getViewId(activity,"bt_record")) {
            //明细
            TransactionRecordDialog  dialog = new  TransactionRecordDialog();
             dialog.show(getFragmentManager(), "RecordDialog");
        }else if (v.getId() == ResourceHelper.getViewId(activity,"sy233ll_coupon")) {
            //优惠券列表
             CouponDialog  dialog = new  CouponDialog();
             dialog.show(getFragmentManager(), "CouponDialog");
        }


    }


    @CallbackMethad(id = "getBalanceSuccess")
    private void onBalanceSuccess(Object... params) {
        hideLoading();
        // params[0] must be a UserBalance; it is merged into a freshly read cached user, which is
        // saved before the redraw.
        UserBalance userbalance = (UserBalance) params[0];
        UserInfo user = getUserInfo();
        user.setMoney(userbalance);
        userInfo = user;
        saveUserInfo(user);
        refreshBalance(user);
    }


    private void refreshBalance(UserInfo user) {
 
        // Balances are cast to long before PriceFormat formats them.
        vMoneyText.setText(String.format("", PriceFormat.formatPrice((long) user.balance)));
            pMoneyText.setText(String.format("", user.platformMoney + "", PriceFormat.formatPrice((long) user.platformMoney)));
         //优惠券数量
          couponCountText.setText( user.totalcoupon+"");
        //APP的内部点数
            privateMoneyLayout.setVisibility(View.VISIBLE);
            privateMoneyText.setText(String.format("", user.pGameMoney + "", PriceFormat.formatPrice((long) user.pGameMoney)));

            try {
            // The app's display name comes from its label resource; any failure in this lookup
            // falls back to a fixed text.
            int labelRes = activity.getApplicationInfo().labelRes;
            privateNameText.setText(activity.getResources().getString(labelRes)+"");
        } catch (Exception e) {
            privateNameText.setText("");
            e.printStackTrace();
        }
    }

    @CallbackMethad(id = "getBalanceError")
    private void onBalanceError(Object... params) {
        hideLoading();
        showToast(params[1].toString());
        // params[0] must be an Integer status; a 401 additionally triggers refreshAccountInfo
        // after the toast.
        if ((Integer) params[0] == 401) {
            refreshAccountInfo();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume under the same name that getDialogTag returns, before any
        // request is sent.
        CallbackDispatcher.getInstance().register("WalletDialog", this);
        UserInfo user = getUserInfo();
        // reload the balance only when the cached user info is flagged for refresh
        if (user!=null&&user.isReflash){
        this.userInfo=user;
        if (userInfo != null) {
            vMoneyText.setText(String.format("", PriceFormat.formatPrice((long) userInfo.balance)));
            pMoneyText.setText(String.format("", userInfo.platformMoney + ""));
            couponCountText.setText( user.totalcoupon+"");
        }
        // The success and error ids match the two @CallbackMethad handlers above.
        PayController.getInstance(activity).getBalance(getDialogTag(), "", "", 0, "getBalanceSuccess", "getBalanceError");
        showLoading("");
                // Clearing and saving the flag keeps later resumes from reloading until something
                // sets it again.
                user.isReflash=false;
            saveUserInfo(user);
        }
    }

    @Override
    public void onUserInfoRefreshed() {
        super.onUserInfoRefreshed();
    }


    @Override
    public String getDialogTag() {
        return "WalletDialog";
    }
}
