/*
 * Dialog hosting a WebView for a title and URL passed through newInstance arguments. onCreateView
 * builds a WebViewPanel, sets the title and loads the URL after buildUrl appends a token and a
 * sign. The token comes from ApiRequest.encodeEncrypted applied to header values with a fresh
 * triple-DES key. The sign is that key encrypted by RsaCipher, then Base64- and URL-encoded. Back
 * presses and the back view first walk the WebView history and dismiss the dialog only when none
 * is left.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sy233.sdk.usercenter.model.GameInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebViewDialog extends BaseDialogFragment  {

    private static String titleKey = "title";
    private static String urlKey = "url";
    protected  WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebViewPanel view = new WebViewPanel(inflater.getContext());
        initViews(view);
        String url = getArguments().getString(urlKey);
        setTitleText(getArguments().getString(titleKey));

        webView = (WebView) findViewById2(WebViewPanel.WebIds.webViewId);
        webView.loadUrl(buildUrl(url));
        View back_item=findViewById2(ResourceHelper.getViewId(activity, "back"));
        if (back_item!=null){
            back_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shouldInterceptBack();

                }
            });
        }

        return view;
    }
 

    @Override
    public boolean isAdaptiveWidth() {
        return false;
    }


    @Override
    public boolean shouldInterceptBack() {
        if (webView.canGoBack()){
            webView.goBack();
            return true;
        }else {
            dismiss();
            // Dismisses first, then passes through the base class's return value.
            return super.shouldInterceptBack();
        }

    }

    /**
     * Title and URL go into the argument bundle, which onCreateView reads back under the same
     * keys.
     */
    public  static  WebViewDialog newInstance(String title, String url) {
        WebViewDialog dialog = new  WebViewDialog();
        Bundle args = new Bundle();
        args.putString(titleKey, title);
        args.putString(urlKey, url);
        dialog.setArguments(args);
        return dialog;
    }

    private String buildUrl(String url) {
        byte[] desKey = new byte[0];
        String sign = "";
        try {
            // A new key per call gives each loaded URL its own token and sign pair.
            desKey = TripleDesCipher.generateKey();
            sign = URLEncoder.encode(Base64.encode(RsaCipher.encryptWithPublic(desKey, Base64.decode(""))), "utf-8");
        } catch (Exception e) {
            // On failure the trace is printed and the URL is still built from the values set
            // before the try.
            e.printStackTrace();
        }

        String token = (String) CacheManager.peekInstance().get("token");
        String uuid = (String) CacheManager.peekInstance().get("HeaderUUID");

        GameInfo gameInfo = (GameInfo) CacheManager.peekInstance().get("gameInfo");
        Map<String, Object> headerParams = new HashMap<>();
        headerParams.put("uuid", uuid);
        // token is added only when non-empty and appKey only when game info is cached; uuid is
        // always put, even when null.
        if (!TextUtils.isEmpty(token)) {
            headerParams.put("token", token);
        }
        if (gameInfo != null) {
            headerParams.put("appKey", gameInfo.appKey);
        }
        headerParams.put("",  9);
        headerParams.put("gamePlatform", "android");
        DebugLog.error("headerParams" + headerParams.keySet());
        token = ApiRequest. encodeEncrypted(headerParams, desKey);
        // Appends with & when the URL already has a query string, otherwise starts one with ?.
        return url.contains("?") ? (url + "&token=" + token + "&sign=" + sign) : (url + "?token=" + token + "&sign=" + sign);
    }

 

    @Override
    public String getDialogTag() {
        return "WebViewDialog";
    }
}
