/*
 * Hosts the H5 page in a CustomWebView that fills the dialog, and injects the JS bridge after each
 * page load. It registers this dialog as the default route, so the page's calls land on the
 * annotated methods. The static current field tracks the newest instance, so that an older one's
 * onDestroy can hand the route and dispatcher tag over. Results reach the game through SdkMain:
 * login success or error, logout, and pay results 0 for success, -1 for failure and -2 for cancel.
 */
package cn.sy233;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.controller.PayController;
import cn.sy233.sdk.usercenter.model.GameItem;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.CustomWebView;
import cn.sy233.sdk.webviewroute.Request;
import cn.sy233.sdk.webviewroute.Respons;
import cn.sy233.sdk.webviewroute.WebViewJsBridge;

import java.io.File;

/**
 * Full-screen page of the SDK's H5 bundle (files/sdkLoad/index.html#type, type "login", "pay" or
 * "home"). The page calls the routes below through window.SYAPI.call (WebViewJSBridge.js).
 */
public class FullScreenWebDialog extends BaseDialogFragment {

    private static String typeKey = "type";
    private CustomWebView webView;
    private String type;
    private Respons payRespons;
    /**
     * Newest instance created; it is static because every instance shares one route and one
     * dispatcher tag.
     */
    private static FullScreenWebDialog current;

    public static FullScreenWebDialog newInstance(String type) {
        FullScreenWebDialog dialog = new FullScreenWebDialog();
        Bundle args = new Bundle();
        args.putString(typeKey, type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        type = getArguments().getString(typeKey);
        FrameLayout view = new FrameLayout(activity);
        FrameLayout webHolder = new FrameLayout(activity);
        view.addView(webHolder, new FrameLayout.LayoutParams(-1, -1));
        webView = new CustomWebView(activity);
        webView.setActivity(activity);
        webView.setDelegate(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Injected on every page finish, so reloads and in-page navigation keep the
                // bridge.
                webView.injectBridge();
            }
        });
        webHolder.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        initViews(view);

        WebViewJsBridge.getInstance().registerRoute(WebViewJsBridge.DEFAULT_PATH, this);
        // Set after the route is registered, so an older dialog's onDestroy sees this one as
        // current.
        current = this;
        // The type goes in the fragment part, for example …/files/sdkLoad/index.html#pay, so one
        // file serves every screen.
        String url = "file://" + new File(activity.getFilesDir(), "sdkLoad/index.html").getAbsolutePath() + "#" + type;
        webView.setHomeUlr(url);
        webView.loadUrl(url);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, once the dialog window exists, to stretch it to the full screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * A new page (same tag) closes the old one after it has registered itself; then the old one
     * must leave the route and the dispatcher to the new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
            WebViewJsBridge.getInstance().unRegisterRoute(WebViewJsBridge.DEFAULT_PATH);
        } else if (current != null) {
            CallbackDispatcher.getInstance().register(getDialogTag(), current);
        }
    }

    @Override
    public boolean isAdaptiveWidth() {
        return false;
    }

    @Override
    public boolean shouldInterceptBack() {
        // Goes back through web history first; only on the first page does back fall through to
        // the base class.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.shouldInterceptBack();
    }

    @Override
    public void onCloseClicked(boolean isBack) {
        super.onCloseClicked(isBack);
        // Closing the pay page reports -2 to the game as a cancelled payment.
        if ("pay".equals(type)) {
            SdkMain.getInstance().onPayResult(-2, "取消支付");
        }
    }

    @CallbackMethad(id = "reload")
    private void onReload(Object... args) {
        webView.reloadHomeUrl();
    }

    /**
     * {account, password}: logs in the main account, then its sub account.
     */
    @CallbackMethad(id = "login")
    private void login(Request request, final Respons respons) {
        LoginModel loginModel = new LoginModel();
        loginModel.uName = request.getParamter("account");
        // The raw password is hashed with PasswordEncryptor before it reaches the login model.
        loginModel.setPwd(PasswordEncryptor.hash(request.getParamter("password")), false);
        AccountController.getInstance(activity).login(getDialogTag(), loginModel, null, null, new AccountController.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // Answers the page before telling SdkMain and closing, so the JS call completes
                // while the WebView still exists.
                respons.returnRespons();
                SdkMain.getInstance().onLoginSuccess(userInfo.getCurrentSubAccount(), userInfo);
                dismiss();
            }

            @Override
            public void onFailure(int code, String msg) {
                respons.reCode = code;
                respons.reMsg = msg;
                // On failure the page gets the code and message, and the dialog stays open for
                // another try.
                respons.returnRespons();
                SdkMain.getInstance().onLoginError(code, msg);
            }
        });
    }

    /**
     * {payType: 2 Alipay, 1 WeChat}: places the order for the cached "payitem"; the answer comes
     * when the payment ends, in onPaySuccess / onPayError.
     */
    @CallbackMethad(id = "pay")
    private void pay(Request request, Respons respons) {
        // Kept so that the later paySuccess or payError callback answers this same page request.
        payRespons = respons;
        // The item must be in CacheManager under payitem before the page calls pay.
        GameItem gameItem = (GameItem) CacheManager.peekInstance().get("payitem");
        UserInfo.SubAccount subAccount = getUserInfo().getCurrentSubAccount();
        PayController.PayParams params = new PayController.PayParams();
        params.tag = getDialogTag();
        params.activity = activity;
        params.type = 2;
        // The page's payType must be numeric text, because parseInt throws otherwise.
        params.payType = Integer.parseInt(request.getParamter("payType"));
        params.itemCode = gameItem.itemCode;
        params.itemName = gameItem.itemName;
        params.gameOrderId = gameItem.gameOrderId;
        params.txAmount = gameItem.price;
        // The item's price fills all three amount fields.
        params.mMoney = gameItem.price;
        params.amountPay = gameItem.price;
        params.id = subAccount.id;
        params.subAccount = subAccount;
        params.sCallback = "paySuccess";
        params.eCallback = "payError";
        PayController.getInstance(activity).placeOrder(params);
    }

    @CallbackMethad(id = "paySuccess")
    private void onPaySuccess(Object... args) {
        payRespons.returnRespons();
        SdkMain.getInstance().onPayResult(0, "支付成功");
        dismiss();
    }

    /**
     * args: the code PayController gives (9009, Alipay's resultStatus, -4, ...) and its message.
     * The page gets that code; the game gets -1 (failed) with the message.
     */
    @CallbackMethad(id = "payError")
    private void onPayError(Object... args) {
        // The cast needs an Integer in args[0]. For example, args -4 and "x" give the page -4 and
        // "x", and the game -1 with "x".
        payRespons.reCode = (int) args[0];
        payRespons.reMsg = String.valueOf(args[1]);
        payRespons.returnRespons();
        SdkMain.getInstance().onPayResult(-1, String.valueOf(args[1]));
        dismiss();
    }

    @CallbackMethad(id = "logout")
    private void logout(Request request, Respons respons) {
        respons.returnRespons();
        // Answers the page and closes the dialog before SdkMain logs out.
        dismiss();
        SdkMain.getInstance().logout();
    }

    @CallbackMethad(id = "close")
    private void close(Request request, Respons respons) {
        respons.returnRespons();
        // Passing false still runs the pay-cancel report when the page is the pay screen.
        onCloseClicked(false);
        dismiss();
    }

    @Override
    public String getDialogTag() {
        return "FullScreenWebDialog";
    }
}
