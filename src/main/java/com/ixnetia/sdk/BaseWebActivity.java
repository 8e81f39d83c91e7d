/*
 * Hosts a game web page behind an SDK login. onCreate reads config_gid and config_appkey from the
 * bundled Parameter_config.json, initialises SYAPI and starts login. A successful login or account
 * switch builds the page URL with user_id and token and passes it to getUrl, which builds the
 * AgentWeb view on the first non-empty URL and only reloads on later calls. The activity passes
 * itself as the WebJsInterfaceCallback of the object registered as slifeJsAgent, and its goLogin
 * and goPay turn comma-separated strings into SYAPI role and payment calls. Resume, pause and
 * destroy are forwarded to SYAPI, and the back key is not acted on.
 */
package com.ixnetia.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.sy233.sdk.SYAPI;
import cn.sy233.sdk.sdkcallback.ILoginCallback;
import cn.sy233.sdk.sdkcallback.IPayResultCallback;
import cn.sy233.sdk.sdkcallback.UserInfo;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.ixnetia.initmanager.AndroidInterfaceWeb;
import com.ixnetia.initmanager.Utils.GetJsonDataUtil;
import com.ixnetia.initmanager.Utils.GsonUtils;
import com.ixnetia.initmanager.Utils.LogUtils;
import com.ixnetia.initmanager.widget.WebLayout;

public class BaseWebActivity extends Activity implements AndroidInterfaceWeb.WebJsInterfaceCallback {
    /**
     * Null until the first non-empty URL reaches getUrl; whether it is set decides if getUrl
     * builds the view or only reloads it.
     */
    protected AgentWeb mAgentWeb;
    private Activity mActivity;
    private LinearLayout mLinearLayout;
    /**
     * Base page address without a query, set by getLogin; the login callbacks append user_id and
     * token to it, so getLogin must run before any of them fires.
     */
    private String URL;
    public static final String TAG = "233SDKBase";
    /**
     * Raw text of Parameter_config.json; gid below becomes a path segment of URL and app_key goes
     * to SYAPI.init.
     */
    String json;
    String app_key;
    String gid;

    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "调用初始化Init");
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        //第一步，界面初始化
        mActivity = BaseWebActivity.this;
        // SYAPI gets the activity before init and login; the same activity is passed to the
        // lifecycle forwards further down.
        SYAPI.onCreate(mActivity);
        setContentView(R.layout.activity_web);
        // The container is the parent AgentWeb attaches its view to in getUrl.
        mLinearLayout = findViewById(R.id.container);
        //第二步，登录
        json = GetJsonDataUtil.getJson(mActivity, "Parameter_config.json");
        gid = GsonUtils.getValue(json, "config_gid");
        app_key = GsonUtils.getValue(json, "config_appkey");
        Log.d(TAG, "appkey:" + app_key);
        // Login is started right after init, without waiting for any init result.
        SYAPI.init(this, app_key, "100002");
        getLogin();
    }

    private void getLogin() {
        // Rebuilt on every login, so logout followed by getLogin reuses the same base.
        URL = "https://issue.portal.example/sdk/game/aid/78/gid/" + gid + "/";
        Log.d(TAG, "调用登录 -> 调用方法：getLogin()");
        SYAPI.login(BaseWebActivity.this, mLoginCallback);
    }

    /**
     * Every outcome except loginError ends in getUrl: success and switch load the page for the new
     * user, and logout passes an empty URL and restarts login.
     */
    private final ILoginCallback mLoginCallback = new ILoginCallback() {
        /**
         *
         * @param userInfo 用户信息
         */
        @Override
        public void loginSuccess(UserInfo userInfo) {
            Log.d(TAG, "登录成功:" + userInfo.toString());
            String user_id = userInfo.getUid();
            String token = userInfo.getToken();
            // Example: uid 42 and token abc give URL + "?user_id=42&token=abc"; the log line below
            // leaves the token out.
            String url = URL + "?user_id=" + user_id + "&token=" + token;
            Log.d(TAG, "url:" + URL + "?user_id=" + user_id);
            getUrl(url);
        }

        /**
         * 登录失败
         *
         * @param reason 返回失败状态码
         */
        @Override
        public void loginError(int reason, String reasonMsg) {
            // Only logged, with no retry, so no web view appears until another callback arrives.
            Log.i(TAG, "登录失败:" + reasonMsg);
        }

        /**
         * 切换账号回调
         *
         * @param userInfo
         */
        @Override
        public void switchAccount(UserInfo userInfo) {
            Log.d(TAG, "切换账号成功:" + userInfo.toString());
            String user_id = userInfo.getUid();
            String token = userInfo.getToken();
            // Same URL construction as loginSuccess, so the page reloads for the switched account.
            String url = URL + "?user_id=" + user_id + "&token=" + token;
            Log.d(TAG, "url:" + URL + "?user_id=" + user_id);
            getUrl(url);
        }

        /**
         * 账号注销成功
         */
        @Override
        public void onLogout() {
            Log.e(TAG, "onLogout: ");
            // With a view present this calls loadUrl with an empty string; with none, getUrl
            // ignores it. getLogin then asks SYAPI for a new login.
            getUrl("");
            getLogin();
        }
    };

    /**
     * 第三步，游戏上传角色信息
     *
     * @param roleInfo 以逗号分隔的角色信息
     */
    @Override
    public void goLogin(String roleInfo) {
        Log.d(TAG, "上传角色信息：" + roleInfo);
        if (roleInfo == null) {
            return;
        }
        // Fields map to setRoleData by position, with an empty string in the fourth argument;
        // fields past the fifth are ignored. String.split drops trailing empty strings, so
        // "a,b,c,d," yields four fields and is rejected.
        String[] data = roleInfo.split(",");
        if (data.length < 5) {
            Log.d(TAG, "角色信息格式错误");
            return;
        }
        SYAPI.setRoleData(mActivity, data[0], data[1], data[2], "", data[3], data[4]);
    }

    /**
     * 第四步，支付
     *
     * @param payInfo 以逗号分隔的支付信息
     */
    @Override
    public void goPay(String payInfo) {
        Log.d(TAG, "上传支付信息：" + payInfo);
        if (payInfo == null) {
            return;
        }
        // Fields are product name, price, game order id and pass-through value; "Gem,600,ord1,x"
        // sends price 600. Only the price field is trimmed.
        String[] data = payInfo.split(",");
        if (data.length < 4) {
            Log.d(TAG, "支付信息格式错误");
            return;
        }
        int price;
        try {
            // A non-numeric price, or one outside int range, aborts the payment after a log line.
            price = Integer.parseInt(data[1].trim());
        } catch (NumberFormatException e) {
            Log.d(TAG, "支付信息格式错误");
            return;
        }
        SYAPI.pay(mActivity,
                data[0],//商品名称
                price,//价格
                data[2],//游戏订单号
                data[3],//游戏透传参数
                new IPayResultCallback() {
                    @Override
                    public void payResult(int code, String msg) {
                        // The result is only logged; nothing is reported back to the page.
                        if (code == 0) {//支付成功
                            Log.d(TAG, "支付成功");
                        } else {//支付失败
                            Log.d(TAG, "支付失败" + msg);
                        }
                    }
                 });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key down is not passed to super, and onBackPressed below is empty, so back presses
        // are not acted on here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SYAPI receives the activity given to SYAPI.onCreate; pause and destroy are forwarded the
        // same way.
        SYAPI.onResume(mActivity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
        SYAPI.onPause(mActivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SYAPI.onDestroy(mActivity);
    }

    private void loadLog(String log) {
        LogUtils.d(TAG, log);
    }

    /**
     * Handed to AgentWeb in getUrl; link loading falls through to the default and page starts are
     * only logged.
     */
    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {//页面开始加载
            Log.i("Info", "BaseWebActivity onPageStarted");
        }
    };

    /**
     * The first non-empty URL builds the AgentWeb view filling mLinearLayout (-1 is MATCH_PARENT)
     * and loads it; later calls reuse that WebView. An empty URL before the view exists does
     * nothing.
     */
    private void getUrl(String url) {
        if ((mAgentWeb == null) && !url.isEmpty()) {
            mAgentWeb = AgentWeb.with(mActivity)
                    .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(-1, -1))
                    .useDefaultIndicator()
                    .setWebChromeClient(mWebChromeClient)
                    .setWebViewClient(mWebViewClient)
                    .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                    .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                    .setWebLayout(new WebLayout(this))
                    .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                    .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                    .createAgentWeb()
                    .ready()
                    .go(url);

            // Lets page media start without a tap; applied to the WebView AgentWeb created, after
            // go(url) has been issued.
            mAgentWeb.getWebCreator().getWebView().getSettings().setMediaPlaybackRequiresUserGesture(false);
            //设置js交互
            mAgentWeb.getJsInterfaceHolder().addJavaObject("slifeJsAgent", new AndroidInterfaceWeb(mAgentWeb, mActivity, this));
        } else if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().loadUrl(url);
        }

    }

    /**
     * Title and progress events are received but not acted on.
     */
    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };
}
