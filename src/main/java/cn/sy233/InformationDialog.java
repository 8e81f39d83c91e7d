/*
 * Shows a web page in a WebView inside a panel, with title and URL taken from the arguments set by
 * newInstance. When a URL is given, it is loaded at once after buildUrl appends the token and sign
 * parameters. Otherwise the game news URL is requested from AccountController and loaded in
 * onUrlLoaded with the same parameters. Both the back view and the back key go through
 * shouldInterceptBack, which steps back through the page history before dismissing.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.GameInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class InformationDialog extends BaseDialogFragment {
    /**
     * Argument keys written by newInstance and read in onCreateView.
     */
    private static String KEY_TITLE = "title";
    private static String KEY_URL = "url";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebViewPanel panel =new WebViewPanel(inflater.getContext());
        initViews(panel);
        // getArguments() is read without a null check, so the dialog must be created through
        // newInstance.
        final String url = getArguments().getString(KEY_URL);
        setTitleText(getArguments().getString(KEY_TITLE));
        // web view inside the panel
        webView = (WebView) findViewById2(WebViewPanel.WebIds.webViewId);
        View backView = findViewById2(ResourceHelper.getViewId(activity, "back"));
        if(backView != null){
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shouldInterceptBack();
                }
            });
        }

        // isEmpty treats both null and an empty string as no URL, which selects the fetch path.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(buildUrl(url));
        } else {
            AccountController.getInstance(activity).fetchGameNewsUrl(getDialogTag(), "onSuccess", "onError");
        }
        return panel;
    }

    @CallbackMethad(id = "onSuccess")
    private void onUrlLoaded(String url, boolean test) {
        webView.loadUrl(buildUrl(url));
    }

    @Override
    public boolean shouldInterceptBack() {
        if(webView.canGoBack()){
            webView.goBack();
            return true;
        }
        dismiss();
        return super.shouldInterceptBack();
    }

    public static InformationDialog newInstance(String title, String url) {
        InformationDialog dialog = new InformationDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_URL, url);
        dialog.setArguments(args);
        return dialog;
    }

    /*
     * Appends the encrypted header parameters as "token" and the
     * RSA-wrapped key as "sign" to the given url.
     */
    private String buildUrl(String url) {
        byte[] desKey = new byte[0];
        String sign ="";
        // If key generation, encryption or encoding throws, sign falls back to empty and the URL
        // is still built.
        try {
            desKey = TripleDesCipher.generateKey();
            sign = Base64.encode(RsaCipher.encryptWithPublic(desKey, Base64.decode("")));
            // Base64 output can contain plus, slash and equals signs, so it is URL-encoded before
            // it goes into the query string.
            sign = URLEncoder.encode(sign ,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            sign = "";
        }
        // The values come from the shared cache: a missing token or game info only drops that
        // entry, while uuid is put in even when null.
        String accessToken = (String) CacheManager.peekInstance().get("token");
        String uuid = (String) CacheManager.peekInstance().get("HeaderUUID");
        GameInfo gameInfo = (GameInfo) CacheManager.peekInstance().get("gameInfo");
        Map<String,Object> map = new HashMap<>();
        map.put("uuid",uuid);
        if(!TextUtils.isEmpty(accessToken)){
            map.put("token",accessToken);
        }
        if(gameInfo !=null){
            map.put("appKey",gameInfo.appKey);
        }
        map.put("",9);
        map.put("gamePlatform","android");
        DebugLog.error("headerParams"+map.keySet().toString());
        String encryptedHeader = ApiRequest.encodeEncrypted(map, desKey);
        // Joins with an ampersand when the URL already has a query, otherwise with a question
        // mark; for example "page?a=1" becomes "page?a=1&token=...&sign=...".
        return url.contains("?") ? url + "&token=" + encryptedHeader + "&sign=" + sign : url + "?token=" + encryptedHeader + "&sign=" + sign;
    }

    @CallbackMethad(id = "onError")
    private void onUrlError(int code, String msg) {

    }

    @Override
    public String getDialogTag() {
        return "InformationDialog";
    }

    protected WebView webView;
}
