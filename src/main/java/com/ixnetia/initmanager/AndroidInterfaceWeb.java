package com.ixnetia.initmanager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;

/**
 * The game page's JavaScript object: window.slifeJsAgent.goLogin(...) / goPay(...).
 * The page calls it on the JavaBridge thread; the calls are handed to the callback on the main thread.
 */
public class AndroidInterfaceWeb {
    private final Handler deliver = new Handler(Looper.getMainLooper());
    private AgentWeb agent;
    private Activity context;
    private WebJsInterfaceCallback callback;

    public AndroidInterfaceWeb(AgentWeb agent, Activity context, WebJsInterfaceCallback callback) {
        this.agent = agent;
        this.context = context;
        this.callback = callback;
    }

    @JavascriptInterface
    public void goLogin(final String msg) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                callback.goLogin(msg);
            }
        });
    }

    @JavascriptInterface
    public void goPay(final String msg) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                callback.goPay(msg);
            }
        });
    }

    public interface WebJsInterfaceCallback {
        void goLogin(String roleInfo);

        void goPay(String payInfo);
    }
}
