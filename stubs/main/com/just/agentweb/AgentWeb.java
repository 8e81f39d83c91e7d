// Stand-in for the AgentWeb library (com.just.agentweb): only the members BaseWebActivity and WebLayout call.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

/**
 * Puts a WebView (the IWebLayout's, when one is given) into the parent, sets the two clients,
 * loads the URL, adds JavaScript objects and shows the error layout when the main page fails to
 * load. The stand-in draws no progress indicator.
 */
public final class AgentWeb {
    private final Activity mActivity;
    private final ViewGroup mViewGroup;
    private final ViewGroup.LayoutParams mLayoutParams;
    private final WebChromeClient mWebChromeClient;
    private final WebViewClient mWebViewClient;
    private final int mErrorLayout;
    private final int mReloadId;
    private final SecurityType mSecurityType;
    private final IWebLayout mWebLayout;
    private final DefaultWebClient.OpenOtherPageWays mOpenOtherPageWays;
    private final boolean mInterceptUnkownUrl;
    private WebView mWebView;
    private FrameLayout mFrameLayout;
    private View mErrorView;

    private AgentWeb(AgentBuilder builder) {
        this.mActivity = builder.mActivity;
        this.mViewGroup = builder.mViewGroup;
        this.mLayoutParams = builder.mLayoutParams;
        this.mWebChromeClient = builder.mWebChromeClient;
        this.mWebViewClient = builder.mWebViewClient != null ? builder.mWebViewClient : new WebViewClient();
        this.mErrorLayout = builder.mErrorLayout;
        this.mReloadId = builder.mReloadId;
        this.mSecurityType = builder.mSecurityType;
        this.mWebLayout = builder.mWebLayout;
        this.mOpenOtherPageWays = builder.mOpenOtherPageWays;
        this.mInterceptUnkownUrl = builder.mInterceptUnkownUrl;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    void ready() {
        View layout;
        if (mWebLayout != null) {
            layout = mWebLayout.getLayout();
            mWebView = mWebLayout.getWebView();
        } else {
            mWebView = new WebView(mActivity);
            layout = mWebView;
        }
        // Only JavaScript and DOM storage are switched on here, while AgentWeb's own default
        // settings set many more WebView options.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new AgentWebViewClient());
        if (mWebChromeClient != null) {
            mWebView.setWebChromeClient(mWebChromeClient);
        }
        mFrameLayout = new FrameLayout(mActivity);
        mFrameLayout.addView(layout, new FrameLayout.LayoutParams(-1, -1));
        mViewGroup.addView(mFrameLayout, mLayoutParams);
    }

    AgentWeb go(String url) {
        mWebView.loadUrl(url);
        return this;
    }

    public WebCreator getWebCreator() {
        return new WebCreator() {
            @Override
            public WebView getWebView() {
                return mWebView;
            }
        };
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder() {
            @Override
            public JsInterfaceHolder addJavaObject(String k, Object v) {
                if (mSecurityType == SecurityType.STRICT_CHECK && !hasJavascriptInterface(v)) {
                    throw new IllegalArgumentException(v.getClass().getName() + " has no @JavascriptInterface method");
                }
                mWebView.addJavascriptInterface(v, k);
                return this;
            }
        };
    }

    private static boolean hasJavascriptInterface(Object v) {
        for (Method method : v.getClass().getMethods()) {
            if (method.getAnnotation(JavascriptInterface.class) != null) {
                return true;
            }
        }
        return false;
    }

    private void showErrorView() {
        // With no error layout set, nothing is shown here, whereas AgentWeb falls back to its own
        // built-in error page.
        if (mErrorLayout == -1) {
            return;
        }
        if (mErrorView == null) {
            mErrorView = LayoutInflater.from(mActivity).inflate(mErrorLayout, mFrameLayout, false);
            View clickView = mReloadId == -1 ? mErrorView : mErrorView.findViewById(mReloadId);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mErrorView.setVisibility(View.GONE);
                    mWebView.reload();
                }
            });
            mFrameLayout.addView(mErrorView);
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Links with a scheme other than the web's go to another app: opened at once, after asking,
     * or not at all, as OpenOtherPageWays says. A link no app can open is dropped when
     * interceptUnkownUrl was set.
     */
    private boolean handleOtherApp(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("javascript") || scheme.equals("data")) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            return mInterceptUnkownUrl;
        }
        if (mOpenOtherPageWays == DefaultWebClient.OpenOtherPageWays.DERECT) {
            mActivity.startActivity(intent);
        } else if (mOpenOtherPageWays == DefaultWebClient.OpenOtherPageWays.ASK) {
            new AlertDialog.Builder(mActivity)
                    .setMessage("是否打开其他应用？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.startActivity(intent);
                        }
                    })
                    .show();
        }
        return true;
    }

    /**
     * Only these five overrides reach the builder's WebViewClient. Any other callback, such as
     * onReceivedSslError or shouldInterceptRequest, gets plain WebViewClient behaviour here, while
     * AgentWeb passes every callback on to the client it was given.
     */
    private class AgentWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (handleOtherApp(request.getUrl().toString())) {
                return true;
            }
            return mWebViewClient.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (handleOtherApp(url)) {
                return true;
            }
            return mWebViewClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mWebViewClient.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mWebViewClient.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showErrorView();
            mWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    public static final class AgentBuilder {
        private final Activity mActivity;
        private ViewGroup mViewGroup;
        private ViewGroup.LayoutParams mLayoutParams;
        private WebChromeClient mWebChromeClient;
        private WebViewClient mWebViewClient;
        private int mErrorLayout = -1;
        private int mReloadId = -1;
        private SecurityType mSecurityType = SecurityType.DEFAULT_CHECK;
        private IWebLayout mWebLayout;
        private DefaultWebClient.OpenOtherPageWays mOpenOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK;
        private boolean mInterceptUnkownUrl = false;

        AgentBuilder(Activity activity) {
            this.mActivity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup v, ViewGroup.LayoutParams lp) {
            this.mViewGroup = v;
            this.mLayoutParams = lp;
            return new IndicatorBuilder(this);
        }
    }

    public static final class IndicatorBuilder {
        private final AgentBuilder mAgentBuilder;

        IndicatorBuilder(AgentBuilder agentBuilder) {
            this.mAgentBuilder = agentBuilder;
        }

        public CommonBuilder useDefaultIndicator() {
            return new CommonBuilder(mAgentBuilder);
        }
    }

    public static final class CommonBuilder {
        private final AgentBuilder mAgentBuilder;

        CommonBuilder(AgentBuilder agentBuilder) {
            this.mAgentBuilder = agentBuilder;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            mAgentBuilder.mWebChromeClient = webChromeClient;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient webViewClient) {
            mAgentBuilder.mWebViewClient = webViewClient;
            return this;
        }

        public CommonBuilder setMainFrameErrorView(int errorLayout, int clickViewId) {
            mAgentBuilder.mErrorLayout = errorLayout;
            mAgentBuilder.mReloadId = clickViewId;
            return this;
        }

        public CommonBuilder setSecurityType(SecurityType type) {
            mAgentBuilder.mSecurityType = type;
            return this;
        }

        public CommonBuilder setWebLayout(IWebLayout webLayout) {
            mAgentBuilder.mWebLayout = webLayout;
            return this;
        }

        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            mAgentBuilder.mOpenOtherPageWays = openOtherPageWays;
            return this;
        }

        public CommonBuilder interceptUnkownUrl() {
            mAgentBuilder.mInterceptUnkownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(mAgentBuilder));
        }
    }
}
