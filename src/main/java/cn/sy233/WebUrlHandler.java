package cn.sy233;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

/**
 * For a WebViewClient's shouldOverrideUrlLoading: http(s) pages stay in the WebView; any other
 * scheme (weixin://, alipays://, tel:, ...) is handed to the app that handles it.
 */
public class WebUrlHandler {

    public static boolean shouldOverrideUrl(Context context, WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e("WebUrlHandler", "no app for " + url);
        }
        return true;
    }
}
