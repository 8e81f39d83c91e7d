/*
 * Configures a WebView to host in-app pages and a two-way JavaScript bridge. Pages call native
 * code through the object exposed as SYAPI: its call method parses a JSON Request and hands it to
 * CallbackDispatcher. Native code answers through sendResponse, which evaluates _nativeCallJs with
 * a serialized Respons. Navigation and load events pass through a fixed WebViewClient that
 * forwards them to an optional delegate. setActivity must run before the view is attached or
 * injectBridge is called, because the shared bridge binding and asset reading both use that
 * activity.
 */
package cn.sy233.sdk.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sy233.CallbackDispatcher;
import cn.sy233.DebugLog;
import cn.sy233.DensityUtils;
import cn.sy233.KeyboardVisibilityDetector;
import cn.sy233.sdk.webviewroute.Request;
import cn.sy233.sdk.webviewroute.Respons;
import cn.sy233.sdk.webviewroute.WebViewJsBridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CustomWebView extends WebView {
    /**
     * Set only through setActivity and null until then; it is passed to the bridge on attach and
     * used for asset reading and cookie syncing.
     */
    private Activity activity;
    private WebViewJsBridge bridge;
    /**
     * How far down, in pixels, a touch may sit before the keyboard slide applies; it is set only
     * in landscape, to 100dp converted to pixels.
     */
    private int keyboardThreshold;
    /**
     * When true, onMeasure caps the measured height at the grandparent's measured height.
     */
    private boolean limitToParentHeight;
    /**
     * Optional receiver of the navigation and page events that the internal WebViewClient
     * forwards.
     */
    private WebViewClient delegate;
    /**
     * Last touch position in this view's coordinates, written by onInterceptTouchEvent and read by
     * the keyboard listener and the JavaScript translationY hook.
     */
    int touchX;
    int touchY;
    private boolean keyboardAdjustEnabled=false;
    /**
     * The URL that reloadHomeUrl loads; it stays empty until setHomeUlr is called.
     */
    private String homeUrl = "";
    private int parentHeight = 0;

    private String bridgeScriptName ="WebViewJSBridge.js";

    public void setDelegate(WebViewClient delegate) {
        this.delegate = delegate;
    }
    /**
     * initSettings reads this during construction; field initializers run right after super(), so
     * it is already true there.
     */
    private boolean hardwareAccelerated = true;
    public CustomWebView(Context context) {
        this(context,null);
    }
    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binds the shared bridge to this view and to the activity set earlier, which is null if
        // setActivity has not been called.
        bridge.bindWebView(this,activity);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bridge.unBindWebView();
    }
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
        bridge=WebViewJsBridge.getInstance();
        // Keyboard handling is turned on only if the view is created in landscape; orientation is
        // not checked again later.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            keyboardThreshold = DensityUtils.dpToPx(context,100);
            keyboardAdjustEnabled=true;
        }
        if (keyboardAdjustEnabled)new KeyboardVisibilityDetector(this,context).addListener(new KeyboardVisibilityDetector.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                DebugLog.error("onSoftKeyboardOpened");
                // Example: with a 200px threshold (100dp at density 2) and a touch at y=500, the
                // view slides to translationY -300 so the touched spot moves up; a touch at or
                // above 200px leaves the view where it is.
                if (touchY>keyboardThreshold){
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(CustomWebView.this, "translationY", CustomWebView.this.getTranslationY(), -(touchY-keyboardThreshold));
                    objectAnimator.setDuration(160);
                    objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    objectAnimator.start();
                }
            }

            @Override
            public void onKeyboardHidden() {
                // Always animates from the current offset back to 0, which undoes any slide made
                // by onKeyboardShown.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(CustomWebView.this, "translationY", CustomWebView.this.getTranslationY(), 0);
                objectAnimator.setDuration(160);
                objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                objectAnimator.start();
                DebugLog.error("onSoftKeyboardClosed");
            }
        });

    }

    private void initSettings() {
        // Remote debugging of page content is on only when the app is built debuggable; this is a
        // static WebView setting, so it applies to every WebView in the process.
        setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        this.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        this.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        this.setHorizontalScrollbarOverlay(false);
        this.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        this.setVerticalScrollbarOverlay(false);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true); //DOM Storage
        webSettings.setAllowFileAccess(true);//文件访问权限
        webSettings.setDefaultTextEncodingName("UTF-8");//设置编码格式
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);

        //硬件加速
        if (hardwareAccelerated)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // KitKat and later render on a hardware layer; older versions fall back to a
                // software layer.
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        //下载链接交给外部应用打开
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Download links are handed to whatever activity handles ACTION_VIEW for the URL,
                // instead of being downloaded inside the WebView.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        });
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);

        // Appends a marker to the default user agent, so pages can tell they are running inside
        // this app.
        String userAgent=webSettings.getUserAgentString()+"; 233syAndroidApp";
        webSettings.setUserAgentString(userAgent);
        // Registered during construction, so window.SYAPI is present in pages loaded afterwards.
        addJavascriptInterface(new JsApiBridge(), "SYAPI");
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // With a delegate, its answer decides whether the WebView loads the URL; with
                // none, false lets the WebView load it itself.
                if (delegate != null)
                    return delegate.shouldOverrideUrlLoading(view, request);
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The same forwarding for the string-URL form, which older Android versions call.
                if (delegate != null)
                    return delegate.shouldOverrideUrlLoading(view, url);
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }


            /**
             * 页面加载完成
             *
             * @param view WebView
             * @param url 页面url
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (delegate != null) delegate.onPageFinished(view, url);

            }

            /**
             * 页面开始加载
             *
             * @param view WebView
             * @param url 页面url
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (delegate != null) delegate.onPageStarted(view, url, favicon);
            }

            /**
             * 页面加载出现错误
             *
             * @param view        WebView
             * @param errorCode   错误码
             * @param description 描述
             * @param failingUrl  出现错误url
             */
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Load errors reach only the delegate; with no delegate they are dropped.
                if (delegate != null)
                    delegate.onReceivedError(view, errorCode, description, failingUrl);

            }

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时拒绝加载
                handler.cancel();
            }
        });
        // A plain WebChromeClient gives the page default handling of JavaScript dialogs.
        setWebChromeClient(new WebChromeClient());
    }
    public void injectBridge(){
        // readAssetScript returns null on failure, and isEmpty covers both null and empty, so a
        // missing asset injects nothing.
        final String script = readAssetScript(activity,bridgeScriptName);
        if (!TextUtils.isEmpty(script)) {
            loadUrl("javascript:"+script);
        }
    }
    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Read before this view measures itself; it requires both a parent and a grandparent, and
        // the grandparent must be a ViewGroup.
        parentHeight = ((ViewGroup) (getParent().getParent())).getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DebugLog.info("webview:"+widthMeasureSpec+","+this.getMeasuredHeight());

        // Example: with limitToParentHeight set, a view measured at 3000px inside an 1800px
        // grandparent reports 1800px; a parent height of 0 disables the cap.
        if (parentHeight > 0 && getMeasuredHeight() > parentHeight && limitToParentHeight) {
            final int h = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
            setMeasuredDimension(widthMeasureSpec, h);
        }
    }
    /**
     * 清理webview
     */
    public void clearWebCache() {
        // Passing true also deletes the disk cache files, not only the in-memory cache.
        clearCache(true);
        // createInstance must run before CookieSyncManager.getInstance, which otherwise throws;
        // sync then writes the cookie removal to storage.
        CookieSyncManager.createInstance(activity);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    public void reloadHomeUrl() {
        loadUrl(homeUrl);
    }
    public void onReceivedError2(WebView view, int errorCode,
                                String description, String failingUrl) {
    }
     public void sendResponse(Respons respons){
         // Circular-reference detection is off, so fastjson writes repeated objects out in full
         // instead of $ref markers that the page script would have to resolve.
         final String script = "javascript:_nativeCallJs"+
                 "("+JSON.toJSONString(respons,new SerializerFeature[]{SerializerFeature.DisableCircularReferenceDetect})+")";
         if (Build.VERSION.SDK_INT < 19) {
             // evaluateJavascript 需要 API 19
             loadUrl(script);
         } else {
             // The value the page returns is only logged.
             evaluateJavascript(script, new ValueCallback<String>() {
                 @Override
                 public void onReceiveValue(String s) {
                     logResult(s);
                 }
                 public void logResult(String s) {
                     DebugLog.error("onReceiveValue" + s);
                 }
             });
         }
     }
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    public void setHomeUlr(String s) {
        homeUrl = s;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records where the touch fell before normal dispatch; the keyboard slide uses touchY to
        // work out how far to move.
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        return super.onInterceptTouchEvent(ev);
    }

    public class JsApiBridge {
        protected JsApiBridge() {
        }

        /**
         * 接收JS调用。
         * @param value 传递来的json值，为Request序列化后的json
         */
        @JavascriptInterface//此注解必须加上
        public void call(final String value) {

            // Runs on WebView's JavaScript thread, not the UI thread; empty or null input yields
            // null through fromJson.
            final Request request = fromJson(value, Request.class);
            if (request == null) {
                // 无法解析时没有callbackId可回发
                return;
            }
            if(request == null || TextUtils.isEmpty(request.methodName))
            {
                // Posting moves the reply onto the UI thread, where WebView calls must run; the
                // error reply carries only the caller's callbackId.
                CustomWebView.this.post(
                        new Runnable() {
                            @Override
                            public void run() {//回发错误
                                sendResponse(new Respons(request.callbackId));
                            }
                        }
                );
                return;
            }
            // A valid request is broadcast as a "request" event tagged with WebViewJsBridge.tag;
            // no reply is sent from here.
            CallbackDispatcher.getInstance().dispatch("request",WebViewJsBridge.tag,true,request);
        }
        @JavascriptInterface//此注解必须加上
        public void translationY(int y) {
            // Only logs the last recorded touch position; the y argument is ignored.
            DebugLog.info("x="+touchX+"    y="+ touchY);
        }

    }

    /**
     * Null or empty text gives null, so callers can treat it as no request; any other text goes to
     * fastjson as it is.
     */
    public static final <T> T fromJson(String text, Class<T> clazz) {
        if (TextUtils.isEmpty(text)) return null;
        return JSON.parseObject(text, clazz);
    }
    /**
     * Returns the whole asset as one string, or null if opening or reading it throws.
     */
    public static String readAssetScript(Context context, String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String str = "";
            // 逐行读取，跳过以//开头的注释行
            do {
                str = bufferedReader.readLine();
                // Lines are joined without newlines, so a kept // line would comment out
                // everything after it; a line such as "  // setup" is therefore skipped.
                if (str != null &&!str.matches("^\\s*\\/\\/.*")) builder.append(str);
            } while (str != null);
            bufferedReader.close();
            inputStream.close();
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
}
