/*
 * Shows the account-security panel: the user id, the bound username and phone, and entries that
 * open the username, phone, login-password, pay-password, real-name and customer-service flows.
 * onClick routes each tap by resource id to a child dialog shown on the same fragment manager. The
 * cached user info from getUserInfo decides which flow is offered. Customer-service data is read
 * from CacheManager first and then refreshed by an AccountController request, whose answer arrives
 * through the dialog-tag callbacks below. refreshUserInfo runs again on every onResume, so changes
 * made in child dialogs appear once the panel is visible again.
 */
package cn.sy233;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.CustomServerModel;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

/**
 * 账号安全
 */
public class AccountSecurityDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView btnBindPhone, btnCopyUserId, btnBindUsername, tvUserId, tvUsername, tvPhone;
    private View btnLoginPwd, btnPayPwd, btnQQ;
    /**
     * Snapshot of the account, reread by refreshUserInfo; onClick decides using the value from the
     * last refresh, not a fresh lookup.
     */
    private UserInfo userInfo;

    /**
     * One key is shared by the cache read in initViews and the cache write in onGetCinfoSuccess,
     * so both must use this constant.
     */
    public static final String CUSTOM_SERVER_KEY = "customserver";
    /**
     * Stays null until the cache holds an entry or the query succeeds; the customer-service branch
     * of onClick handles that null case.
     */
    private CustomServerModel customServerModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = getUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the account each time the panel resumes, so a username or phone bound in a child
        // dialog shows up here.
        refreshUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceHelper.getLayoutId(getActivity(), "sy233" + "activity_account_securityr"), null);
        // Must run before initViews(), because that method looks views up through rootView, which
        // this call sets.
        initViews(rootView);
        initViews();
        setTitleText("");
        return rootView;
    }

    private void initViews() {
        findViewByName("").setVisibility(View.GONE);
        btnCopyUserId = (TextView) findViewByName("");
        btnBindUsername = (TextView) findViewByName("sy233bt_bind_username");
        btnBindPhone = (TextView) findViewByName("sy233bt_bind_phone");
        tvUserId = (TextView) findViewByName("sy233tv_userid");
        tvUsername = (TextView) findViewByName("sy233tv_username");
        tvPhone = (TextView) findViewByName("");
        btnLoginPwd = findViewByName("");
        btnPayPwd = findViewByName("");
        btnQQ = findViewByName("");

        findViewByName("sy233ll_real_cardid").setOnClickListener(this);
        btnCopyUserId.setOnClickListener(this);
        btnBindUsername.setOnClickListener(this);
        btnBindPhone.setOnClickListener(this);
        btnLoginPwd.setOnClickListener(this);
        btnPayPwd.setOnClickListener(this);
        btnQQ.setOnClickListener(this);

        // The cached model is read first so the contact works before the network answer arrives.
        // The query reports back under getDialogTag() with ids that match the @CallbackMethad ids
        // of onGetCinfoSuccess and onGetCinfoError.
        customServerModel = CacheManager.peekInstance().get(CUSTOM_SERVER_KEY);
        AccountController.getInstance(activity).queryCustomerService(getDialogTag(), "getCinfoSuccess", "getCinfoError");
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        userInfo = getUserInfo();
        tvUserId.setText(userInfo.outUserId);
        // There is no else branch, so an account without a bound username keeps the layout's text
        // and a visible bind button.
        if (userInfo.isBindUser()) {
            tvUsername.setText(userInfo.uName);
            btnBindUsername.setVisibility(View.GONE);
        }

        if (userInfo.isBindPhone()) {
            tvPhone.setText(userInfo.phone.replaceAll("", "$1****$2"));
            btnBindPhone.setText("");
        } else {
            tvPhone.setText("");
            btnBindPhone.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == getResId("")) {
            copyToClipboard(activity, userInfo.outUserId);
        } else if (viewId == getResId("sy233bt_bind_username")) {
            BindUserNameDialog bindUserNameDialog = BindUserNameDialog.newInstance("");
            bindUserNameDialog.show(getFragmentManager(), "BindUserNameDialog");
        } else if (viewId == getResId("sy233bt_bind_phone")) {
            showBindPhoneDialog();
        } else if (viewId == getResId("")) {
            // A notice dialog, whose button does nothing, appears only when neither a phone nor a
            // username is bound; otherwise the login-password dialog opens.
            if (!userInfo.isBindPhone()&&!userInfo.isBindUser()) {
                DialogHelper.createCustomDialog(activity, "需要绑定用户名或手机后，才能设置登录密码", "", "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            } else {
                UpdateLoginPwdDialog updateLoginPwdDialog = UpdateLoginPwdDialog.newInstance("");
                updateLoginPwdDialog.show(getFragmentManager(), "UpdateLoginPwd");
            }
        } else if (viewId == getResId("")) {
            showPayPwdDialog();
        } else if (viewId == getResId("")) {
            // If customServerModel is null, reading cQQ throws a NullPointerException that the
            // catch handles by showing a toast and returning. Any other failure, such as no
            // activity handling the VIEW intent, shows the contact text in a dialog instead.
            try {
                String url = "" + customServerModel.cQQ;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e) {
                if (customServerModel == null) {
                    showToast("");
                    return;
                }
                DialogHelper.createCustomDialog(activity, "" + customServerModel.cQQ, "", "", null).show();
                showToast("");
            }
        }else if (viewId==getResId("sy233ll_real_cardid")){
            // Already verified accounts only get a toast. Otherwise RealCardIdDialog opens and is
            // told to show its own result dialog.
            if (userInfo.isAuth){
                showToast("您已实名认证");
            }else {
                RealCardIdDialog realCardIdDialog = new RealCardIdDialog();
                realCardIdDialog.setShowResultDialog(true);
                realCardIdDialog.show(getFragmentManager(), "BindUserNameDialog");
            }
        }
    }


    /**
     * Static, so it needs only a Context. It replaces the primary clip with a plain-text clip and
     * then shows a toast.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示绑定手机号设置界面
     */
    private void showBindPhoneDialog() {
        /**
         * 1、如果手机未绑定过 跳到绑定手机号码界面
         * 2、如果手机已绑定 跳到发送验证码界面
         */
        if (userInfo.isBindPhone()) {
            // With a bound phone the user must first pass verification. The key from onVerified
            // goes to BindPhoneDialog in change mode (changeMode true), which sends it with its
            // bind request.
            final VerifyPhoneDialog verifyDialog = new VerifyPhoneDialog();
            verifyDialog.setOnVerifiedListener(new VerifyPhoneDialog.OnVerifiedListener() {
                @Override
                public void onVerified(String verifyKey) {
                    verifyDialog.dismiss();
                    BindPhoneDialog.newInstance("", true, false, verifyKey).show(getFragmentManager(), "BindOrUnbindPhoneDialog");
                }
            });
            verifyDialog.show(getFragmentManager(), "VerifyPhoneDialog");
        } else {
            // Without a bound phone, BindPhoneDialog opens in bind mode; the three-argument
            // overload fills the verify key with an empty string.
            BindPhoneDialog.newInstance("", false, false).show(getFragmentManager(), "BindOrUnbindPhoneDialog");
        }
    }

    private void showPayPwdDialog() {
        // A pay password needs a bound phone. Otherwise a prompt appears, and its listener opens
        // BindPhoneDialog only when `which` is 0.
        if (userInfo.isBindPhone()) {
            UpdatePayPwdDialog updatePayPwdDialog = UpdatePayPwdDialog.newInstance("");
            updatePayPwdDialog.show(getFragmentManager(), "UpdatePayPwd");
        } else {
            DialogHelper.createCustomDialog(activity, "请绑定手机后再设置支付密码", "", "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        BindPhoneDialog.newInstance("", false, false).show(getFragmentManager(), "BindOrUnbindPhoneDialog");
                    }
                }
            }).show();

        }
    }

    @CallbackMethad(id = "getCinfoSuccess")
    private void onGetCinfoSuccess(Object... data) {
        // Assumes data[0] is a CustomServerModel. Caching it lets later panels start with the
        // contact before their own query returns.
        customServerModel = (CustomServerModel) data[0];
        CacheManager.peekInstance().put(CUSTOM_SERVER_KEY, customServerModel);
    }


    @CallbackMethad(id = "onUnBindQQSuccess")
    private void onUnBindQQSuccess(final String phone) {
        hideLoading();
        showToast("");
        // The QQ binding is cleared on the cached user info before the redraw, so refreshUserInfo
        // shows the new state. When the current login is by QQ, that entry is also removed from
        // the login history.
        getUserInfo().unBindQQ();
        refreshUserInfo();
        if (getUserInfo().getLoginType() == LoginModel.QQ_type) {
            AccountController.getInstance(activity).removeLoginHistory(getUserInfo().loginModel);
        }
    }

    @CallbackMethad(id = "onUnBindQQError")
    private void onUnBindQQError(int errorCode, final String msg) {
        hideLoading();
        showToast(msg);
    }

    /**
     * An error leaves in place whatever model was read from the cache in initViews.
     */
    @CallbackMethad(id = "getCinfoError")
    private void onGetCinfoError(Object... data) {

    }

    /**
     * The base class registers and unregisters callbacks under this tag, and the customer-service
     * query is sent with it, so it must stay constant.
     */
    @Override
    public String getDialogTag() {
        return "AccountSecurityDialog";
    }
}
