/*
 * Shows the user center: the account's nickname, a username line that depends on the login type,
 * the current sub-account, and a feature menu with logout and sub-account buttons. On view
 * creation it caches the stored user. If the last login is older than ten minutes and a password
 * is stored, it logs in again through AccountController, then asks PayController for the balance.
 * onResume fetches again only when another dialog has set isReflash. Balance results reach the
 * @CallbackMethad handlers matched by the ids passed with the request, which save the stored user
 * and redraw. Guest accounts get a bind prompt before protected features.
 */
package cn.sy233;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.controller.PayController;
import cn.sy233.sdk.usercenter.model.CustomServerModel;
import cn.sy233.sdk.usercenter.model.MenuItem;
import cn.sy233.sdk.usercenter.model.UserBalance;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.UserCenterMenuView;

public class UserCenterDialog extends BaseDialogFragment implements View.OnClickListener, UserCenterMenuView.OnMenuItemClickListener {

    public static final String TAG = "UserCenterDialog";
    private static String STRIKE_FORMAT = "<font color='#20c2cc'  style='TEXT-DECORATION: line-through'> %1$s<font>";
    /**
     * Keeps the logout confirmation created by showLogoutDialog.
     */
    Dialog logoutDialog;
    /**
     * Snapshot of the stored user, taken in onCreateView and replaced by onBalanceSuccess;
     * refreshDisplay reads only this copy.
     */
    private UserInfo userInfo;
    private TextView nicknameView;
    private TextView usernameView;
    private TextView subNicknameView;
    private TextView logoutButton;
    private TextView subManagerButton;
    private UserCenterMenuView menuView;
    private CustomServerModel serverModel;

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so that flags saved by other dialogs, such as isReflash set by
        // the password dialogs, are seen.
        UserInfo info = getUserInfo();
        if (info == null) {
            showToast("请重新登录");
            dismiss();
            return;
        }
        if (info.isReflash) {
            PayController.getInstance(activity).getBalance(getDialogTag(), "", "", 0, "getBalanceSuccess", "getBalanceError");
        }
        // The flag is consumed and saved here, so one change triggers one balance fetch.
        info.isReflash = false;
        saveUserInfo(info);
        refreshDisplay();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = ResourceHelper.getLayoutId(getActivity(), "sy233user_center_popu");
        View view = inflater.inflate(layoutId, null);
        // Base views must be bound before initViews looks them up by name.
        initViewsBase(view);
        userInfo = getUserInfo();
        initViews();
        return view;
    }

    public void initViews() {
        findViewByName("sy233logo").setVisibility(View.VISIBLE);
        findViewByName("sy233line").setVisibility(View.GONE);
        findViewByName("back").setVisibility(View.GONE);
        nicknameView = (TextView) findViewByName("sy233tv_nickname");
        usernameView = (TextView) findViewByName("sy233tv_username");
        subNicknameView = (TextView) findViewByName("sy233tv_son_nickname");
        logoutButton = (TextView) findViewByName("sy233bt_logout");
        subManagerButton = (TextView) findViewByName("sy233bt_son_manager");
        logoutButton.setOnClickListener(this);
        subManagerButton.setOnClickListener(this);

        menuView = (UserCenterMenuView) findViewByName("sy233ll_menu_layout");
        menuView.setOnMenuClick(this);
        // No stored user: onResume tells the user to log in again and closes.
        if (userInfo == null) {
            return;
        }

        showLoading("");
        // 10 * 60 * 1000 is 600,000 ms; a login 11 minutes old (660,000 ms) takes the re-login
        // path when a password is stored, otherwise the balance is fetched directly.
        if (System.currentTimeMillis() - userInfo.lastLoginTime > 10 * 60 * 1000 && !TextUtils.isEmpty(userInfo.loginModel.getPwd())) {
            AccountController.getInstance(activity).reLogin(new AccountController.LoginCallback() {
                @Override
                public void onSuccess(UserInfo info) {
                    // The first spinner is replaced by one that stays up until a balance handler
                    // hides it.
                    hideLoading();
                    showLoading("加载数据中...");
                    info.isReflash = false;
                    PayController.getInstance(activity).getBalance(getDialogTag(), "", "", 0, "getBalanceSuccess", "getBalanceError");
                }

                @Override
                public void onFailure(int code, String msg) {
                    // A failed re-login is treated like a lost session: the user is told to log in
                    // again and the center closes.
                    hideLoading();
                    showToast("请重新登录");
                    dismiss();
                }
            });
        } else {
            getUserInfo().isReflash = false;
            PayController.getInstance(activity).getBalance(getDialogTag(), "", "", 0, "getBalanceSuccess", "getBalanceError");
        }
    }

    /**
     * Does nothing without a user, and a login type outside 1 to 5 leaves the username line
     * unchanged.
     */
    private void refreshDisplay() {
        if (userInfo != null) {
            nicknameView.setText(userInfo.nickname);
            switch (userInfo.getLoginType()) {
                case 2:
                    if (!TextUtils.isEmpty(userInfo.uName)) {
                        usernameView.setText(userInfo.uName);
                    } else {
                        if (!TextUtils.isEmpty(userInfo.phone)) {
                            String uName = userInfo.loginModel.uName;
                            // Masks the middle four digits of an 11-digit run in loginModel.uName,
                            // e.g. "13812345678" becomes "138****5678".
                            usernameView.setText(uName.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                        } else {
                            usernameView.setText("QQ(" + userInfo.nicknameQQ + ")");
                        }
                    }
                    break;
                case 3:
                    // This login type prefers the QQ nickname, then the user name, then the raw
                    // unmasked phone.
                    if (!TextUtils.isEmpty(userInfo.nicknameQQ)) {
                        usernameView.setText("QQ(" + userInfo.nicknameQQ + ")");
                    } else {
                        if (!TextUtils.isEmpty(userInfo.uName)) {
                            usernameView.setText(userInfo.uName);
                        } else {
                            usernameView.setText(userInfo.phone);
                        }
                    }
                    break;
                case 4:
                    usernameView.setText("游客登录");
                    nicknameView.setText(userInfo.nickname);
                    break;
                case 1:
                // Types 1 and 5 prefer the masked phone, then the user name, then the QQ nickname.
                case 5:
                    if (!TextUtils.isEmpty(userInfo.phone)) {
                        String uName = userInfo.loginModel.uName;
                        usernameView.setText(uName.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                    } else {
                        if (!TextUtils.isEmpty(userInfo.uName)) {
                            usernameView.setText(userInfo.uName);
                        } else {
                            usernameView.setText("QQ(" + userInfo.nicknameQQ + ")");
                        }
                    }
                    break;
            }
            UserInfo.SubAccount subAccount = userInfo.getCurrentSubAccount();
            if (subAccount != null) {
                subNicknameView.setText(subAccount.nickname);
            } else {
                subNicknameView.setText("小号未登录");
            }
        }
    }

    @CallbackMethad(id = "onNotifyMenu")
    private void onNotifyMenu(Object... params) {
        if (menuView != null) {
            // Clears the menu before initButtons rebuilds it, and is skipped when the views were
            // never created.
            menuView.setMenus(null);
            initButtons();
        }
    }

    @CallbackMethad(id = "getBalanceSuccess")
    private void onBalanceSuccess(Object... params) {
        hideLoading();
        // The first callback argument is the balance; it is stored on a fresh read of the stored
        // user, which then replaces the cached copy.
        UserBalance balance = (UserBalance) params[0];
        UserInfo info = getUserInfo();
        info.setMoney(balance);
        this.userInfo = info;
        saveUserInfo(info);
        refreshDisplay();
    }

    @CallbackMethad(id = "getBalanceError")
    private void onBalanceError(Object... params) {
        hideLoading();
        showToast(params[1].toString());
        // The first argument is the error code and the second the message, and a 401 code triggers
        // refreshAccountInfo.
        if ((int) params[0] == 401) {
            refreshAccountInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name on each click, just as the layout is looked up by
        // name.
        if (v.getId() == ResourceHelper.getViewId(activity, "sy233bt_logout")) {
            showLogoutDialog();
        } else if (v.getId() == ResourceHelper.getViewId(activity, "sy233bt_son_manager")) {
            if (!checkGuestBind()) {
                SubAccountDialog.newInstance(true).show(getFragmentManager(), "SubAccountDialog");
            }
        }
    }

    private boolean checkGuestBind() {
        // Returns true when the account is a guest and a bind prompt was shown, so callers skip
        // their action; button index 0 opens the bind dialog.
        if (userInfo.isGuest()) {
            DialogHelper.createCustomDialog(
                    activity,
                    "为了您的账号安全，请立即绑定手机或用户名",
                    "取消", "绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                BindPhoneDialog.newInstance("onBind", false, true)
                                        .show(activity.getFragmentManager(), "BindOrUnbindPhoneDialog");
                            }
                        }
                    }
            ).show();
            return true;
        }
        return false;
    }

    private void showLogoutDialog() {
        logoutDialog = DialogHelper.createCustomDialog(activity,
                "是否需要注销？", "取消", "注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The logout report uses the cached user before the login cache and
                            // the stored token are cleared and the SDK logs out.
                            ReportManager.getInstance(activity).reportLogin(userInfo);
                            AccountController.getInstance(activity).clearLoginCache();
                            CacheManager.peekInstance().remove("token");
                            SdkMain.getInstance().logout();
                            dismiss();
                        }
                    }
                });
        logoutDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        // Cancels any pending balance request, keyed by its request address.
        HttpManager.getInstance().cancel("https://api.gamesdk.example/sdk/user/balance");
    }

    @Override
    public String getDialogTag() {
        return TAG;
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        // Information opens without a guest check, while wallet, gifts and settings require a
        // bound account.
        switch (item.id) {
            case UserCenterMenuView.menuIdInformation://资讯
                InformationDialog.newInstance("资讯", item.url).show(
                        getFragmentManager(), "InformationDialog"
                );
                break;
            case UserCenterMenuView.menuIdWallet://钱包
                if (!checkGuestBind()) {
                    new WalletDialog().show(getFragmentManager(), "WalletDialog");
                }
                break;
            case UserCenterMenuView.menuIdGift://礼包
                if (!checkGuestBind()) {
                    new GiftPackageDialog().show(getFragmentManager(), "GiftPackageDialog");
                }
                break;
            case UserCenterMenuView.menuIdSettings:
                if (!checkGuestBind()) {
                    // This case has no break, so control falls into menuIdExtra's break and
                    // nothing more runs.
                    new AccountSecurityDialog().show(getFragmentManager(),
                            "AccountSecurityDialog");
                }
            case UserCenterMenuView.menuIdExtra:
                break;
            default:
                // Other items open in a web view, unless the item disallows guests and the account
                // is a guest, in which case the bind prompt shows instead.
                if (!item.iscanguest && userInfo.isGuest()) {
                    checkGuestBind();
                } else {
                    WebViewDialog.newInstance(item.name, item.url).show(
                            getFragmentManager(), "WebViewDialog");
                }
                break;
        }
    }
}
