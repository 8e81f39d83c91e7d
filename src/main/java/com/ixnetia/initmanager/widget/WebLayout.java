/*
 * Gives AgentWeb a layout built once in the constructor, returning the same FrameLayout and
 * WebView instances on every call.
 */
package com.ixnetia.initmanager.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.just.agentweb.IWebLayout;

/**
 * The game page's layout: a plain WebView filling a FrameLayout.
 */
public class WebLayout implements IWebLayout {
    private final FrameLayout mLayout;
    private final WebView mWebView;

    public WebLayout(Activity activity) {
        mLayout = new FrameLayout(activity);
        mWebView = new WebView(activity);
        // -1 is MATCH_PARENT for both width and height, so the WebView fills the frame.
        mLayout.addView(mWebView, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override
    public ViewGroup getLayout() {
        return mLayout;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }
}
