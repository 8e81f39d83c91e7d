/*
 * Builds a browser panel in code: a vertical container with an untitled header above a
 * FrameLayout, where a thin progress bar sits over a WebView. The WebChromeClient drives the bar
 * from page progress, hiding it at 100 and showing it again when a later load reports less.
 * Downloads go to an ACTION_VIEW intent instead of being fetched by the WebView. Loading pages is
 * left to code that uses the protected webView field or finds the WebView by WebIds.webViewId.
 */
package cn.sy233;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class WebViewPanel extends LinearLayout {

    protected WebView webView;

    ProgressBar progressBar;

    private String url = "";

    private String title = "";

    public WebViewPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        LinearLayout contentView = new LinearLayout(getContext());
        contentView.setId(BaseDialogFragment.CONTENT_VIEW_ID);
        LayoutParams contentViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(contentViewParams);
        contentView.setOrientation(VERTICAL);
        addView(contentView);

        // The header is created with an empty title.
        View header = ViewFactory.createHeader(getContext(), "");
        contentView.addView(header);
        setupWebView(contentView);
    }

    /**
     * Assigns progressBar after the clients that use it are set. That order holds only because
     * their callbacks fire once a page loads, after the constructor has finished.
     */
    private void setupWebView(ViewGroup contentView) {
        webView = new WebView(getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setAllowFileAccess(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setSupportZoom(true);

        // Zoom is allowed in the settings, but the built-in zoom controls are turned off.
        webSettings.setBuiltInZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                // If no installed app can handle the URI, startActivity throws an
                // ActivityNotFoundException.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 30 shows the bar, if it was hidden, at 30. Progress 100 hides it until
                // the next value below 100 arrives.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        // Each override only calls the superclass, so the WebView behaves as it does by default.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // the default implementation cancels the load
                super.onReceivedSslError(view, handler, error);
            }
        });


        // Fixed id 6001, so the WebView can be found with findViewById.
        webView.setId(WebIds.webViewId);
        webSettings.setLoadWithOverviewMode(true);

        // The root of the sy233progressbar layout must be a ProgressBar, or this cast fails. Its
        // height is 3dp.
        progressBar = (ProgressBar) View.inflate(getContext(), ResourceHelper.getLayoutId(getContext(), "sy233progressbar"), null);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.toPx(getContext(), 3)));

        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The progress bar is added after the WebView, so the FrameLayout draws it on top at the
        // top edge.
        frameLayout.addView(webView);
        frameLayout.addView(progressBar);

        contentView.addView(frameLayout);
    }

    public static class WebIds {
        public static final int webViewId = 6001;
    }
}
