// Stand-in for the AgentWeb library (com.just.agentweb): only the members BaseWebActivity and WebLayout call.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A layout that holds the WebView AgentWeb puts into its parent.
 */
public interface IWebLayout {
    ViewGroup getLayout();

    WebView getWebView();
}
