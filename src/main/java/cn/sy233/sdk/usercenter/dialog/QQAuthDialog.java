/*
 * Shows a WebView that carries out QQ authorization, either to log in or, in bindMode, to attach
 * QQ to the current account. onCreateView asks AccountController for the page URL, tagging the
 * request with this dialog's tag and the callback ids onSuccess and onError, which route back to
 * the annotated methods. The page then calls jsInterface.onQQLogin, which builds a QQ LoginModel
 * and starts a login or bind request. Those results return through loginSuccess/loginError or
 * bindSuccess/bindError, whose handlers hide the loading view, report to the LoginCallback when
 * one is set, and dismiss.
 */
package cn.sy233.sdk.usercenter.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sy233.BaseDialogFragment;
import cn.sy233.WebUrlHandler;
import cn.sy233.WebViewPanel;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.net.URISyntaxException;

public class QQAuthDialog extends BaseDialogFragment {

    private static String TITLE_KEY = "title";
    private static String URL_KEY = "url";
    protected WebView webView;
    private AccountController.LoginCallback callback;
    private boolean fromLogin;
    private boolean bindMode;

    public QQAuthDialog() {
    }

    /**
     * The callback and both modes live only in fields, so a copy recreated through the no-argument
     * constructor has a null callback and both modes false.
     */
    public QQAuthDialog(AccountController.LoginCallback loginCallback, boolean fromLogin, boolean bindMode) {
        this.callback = loginCallback;
        this.fromLogin = fromLogin;
        this.bindMode = bindMode;
    }

    public static QQAuthDialog newInstance(AccountController.LoginCallback loginCallback, boolean fromLogin, boolean bindMode) {
        QQAuthDialog dialog = new QQAuthDialog(loginCallback, fromLogin, bindMode);
        // An empty Bundle keeps getArguments() non-null for the lookups in onCreateView.
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebViewPanel panel = new WebViewPanel(inflater.getContext());
        initViews(panel);
        getArguments().getString(URL_KEY);
        getArguments().getString(TITLE_KEY);
        if (bindMode)
            setTitleText("");
        else
            setTitleText("");
        webView = (WebView) findViewById2(WebViewPanel.WebIds.webViewId);
        // Passes 1 in bind mode and 0 for login, with the ids of the two handlers that receive the
        // URL or the error.
        AccountController.getInstance(activity).requestOauthUrl(getDialogTag(), bindMode ? 1 : 0, "onSuccess", "onError");
        webView.addJavascriptInterface(new QQLoginInterface(), "jsInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("intent://")) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        // A link that cannot be parsed falls back to the WebView's own loading.
                        return false;
                    }
                    if (intent != null) {
                        // Restricting the intent to browsable activities and clearing its
                        // component and selector means the link cannot name a specific component;
                        // resolution goes through intent filters only.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("QQAuthDialog", "ActivityNotFoundException");
                        }
                        return true;
                    }
                }
                return WebUrlHandler.shouldOverrideUrl(activity, view, url);
            }
        });
        return panel;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed along with the view; onResume and onPause above only forward
        // lifecycle calls to it.
        webView.destroy();
    }

    /**
     * 加载URL
     */
    @CallbackMethad(id = "onSuccess")
    private void onSuccessCallback(String url) {
        webView.loadUrl(url);
    }

    /**
     * 加载URL接口报错
     */
    @CallbackMethad(id = "onError")
    private void onErrorCallback(int code, String err) {
        // The LoginCallback is not told of this failure; only the toast reports it.
        showToast(err);
        dismiss();
    }


    @Override
    public void onCloseClicked(boolean isBack) {
        // Closing reports failure code -2 with an empty message.
        if (callback != null)
            callback.onFailure(-2, "");
    }

    /**
     * 登录流程完成
     */
    @CallbackMethad(id = "loginSuccess")
    private void onLoginSuccess(Object... args) {
        hideLoading();
        if (callback != null)
            callback.onSuccess(getUserInfo());
        dismiss();
    }

    /**
     * 登录出错
     */
    @CallbackMethad(id = "loginError")
    private void onLoginError(int code, String err) {
        hideLoading();
        if (callback != null)
            callback.onFailure(code, err);
        dismiss();
        Toast.makeText(activity, err, Toast.LENGTH_SHORT).show();
    }

    /**
     * QQ绑定完成
     */
    @CallbackMethad(id = "bindSuccess")
    private void onBindSuccess(LoginModel model) {
        hideLoading();
        showToast("");
        // The QQ openId and nickname are copied onto the stored user and saved before the callback
        // reads it back.
        UserInfo userInfo = getUserInfo();
        userInfo.openIdQQ = model.openId;
        userInfo.nicknameQQ = model.nickname;
        saveUserInfo(userInfo);
        if (callback != null)
            callback.onSuccess(getUserInfo());
        dismiss();
    }

    /**
     * QQ绑定出错
     */
    @CallbackMethad(id = "bindError")
    private void onBindError(Object... args) {
        hideLoading();
        dismiss();
        // Expects the error message as the second argument; the callback is not notified.
        Toast.makeText(activity, args[1].toString(), Toast.LENGTH_SHORT).show();
    }

    class QQLoginInterface {
        @JavascriptInterface
        public void onQQLogin(String openId, String nickname, String usericon) {
            LoginModel loginModel = new LoginModel();
            loginModel.loginType = LoginModel.QQ_type;
            loginModel.openId = openId;
            loginModel.nickname = nickname;
            loginModel.usericon = usericon;
            showLoading("");
            if (bindMode) {
                // The bind request also carries the nickname, the openId and whether the current
                // user is a guest, and reports to bindSuccess or bindError.
                AccountController.getInstance(activity).bindAccount(getDialogTag(), loginModel, 31, nickname, openId, getUserInfo().isGuest(), null, null, "bindSuccess", "bindError");
                showLoading("");
            } else {
                AccountController.getInstance(activity).loginWithoutCallback(getDialogTag(), loginModel, "loginSuccess", "loginError");
            }
        }
    }

    @Override
    public String getDialogTag() {
        // Also serves as the request tag passed to AccountController.
        return "QQAuthDialog";
    }
}
