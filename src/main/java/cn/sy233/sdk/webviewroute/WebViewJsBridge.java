/*
 * Routes calls from JavaScript to annotated methods on registered route objects and sends their
 * replies back to the bound web view. bindWebView stores the view and registers the singleton with
 * CallbackDispatcher under its tag. unBindWebView undoes this, and replies are then dropped.
 * request splits the method name into a route path and a method id, finds the route object and
 * invokes each matching annotated method with the request and a fresh Respons. Handlers answer by
 * calling returnRespons, which reaches respone.
 */
package cn.sy233.sdk.webviewroute;

import android.app.Activity;

import cn.sy233.CallbackDispatcher;
import cn.sy233.DebugLog;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.view.CustomWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * JS至java的适配器
 */
public class WebViewJsBridge {
    public static String tag = "WebViewJsBridge";
    public static String DEFAULT_PATH = "default_path";
    private static WebViewJsBridge instance;
    /**
     * Lazily creates the single shared bridge; the method is synchronized so concurrent first
     * calls still make one instance.
     */
    public static synchronized WebViewJsBridge getInstance() {
        if (instance == null) {
            instance = new WebViewJsBridge();
        }
        return instance;
    }

    private WebViewJsBridge() {

    }

    private CustomWebView mWebView;
    private Activity mContext;
    /**
     * Maps a path to its handler object in a HashMap with no locking; registering a path again
     * replaces the earlier handler.
     */
    private Map<String, Object> routes = new HashMap<>();

    public void registerRoute(String path, Object routeClass) {
        routes.put(path, routeClass);
    }

    public void unRegisterRoute(String path) {
        routes.remove(path);
    }

    @CallbackMethad(id = "request") //通过JS发送request对象,可以调用private修饰的方法
    public void request(Request request) {
        String topath = DEFAULT_PATH;
        String methodName = request.methodName;
        // Example: "user/info/get" gives path "user/info" and method "get"; a name without a slash
        // keeps DEFAULT_PATH.
        if (methodName.contains("/")) {
            topath = methodName.substring(0, methodName.lastIndexOf('/'));
            methodName = methodName.substring(methodName.lastIndexOf('/') + 1, methodName.length());
        }
        Object target = this.routes.get(topath);
        // An unknown path still answers the callback, with a default code-200 Respons.
        if (target == null) {
            DebugLog.error(topath+methodName + "未找到");
            new Respons(request.callbackId).returnRespons();
            return;
        }
        // Only the target's own class and its direct superclass are searched; declared methods
        // include private ones, which setAccessible below opens.
        Method[] ownMethods = target.getClass().getDeclaredMethods();
        Method[] superMethods = target.getClass().getSuperclass().getDeclaredMethods();
        Method[] allMethods = new Method[ownMethods.length + superMethods.length];
        System.arraycopy(ownMethods, 0, allMethods, 0, ownMethods.length);
        System.arraycopy(superMethods, 0, allMethods, ownMethods.length, superMethods.length);
        // One params array, holding one Respons, is shared by every matching method, so each
        // handler must take (Request, Respons).
        Object[] params = {request, new Respons(request.callbackId)};
        boolean found = false;

        for (Method method : allMethods) {
            CallbackMethad callbackMethad = method.getAnnotation(CallbackMethad.class);
            if (callbackMethad == null) {
                continue;
            }
            // Ids match case-insensitively, and the loop does not stop at a hit, so every matching
            // method is invoked.
            if (callbackMethad.id().equalsIgnoreCase(methodName)) {
                found = true;
                method.setAccessible(true);
                try {
                    method.invoke(target, params);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                    Respons error = new Respons(request.callbackId);
                    error.reCode = -1;
                    // A failed call replies with code -1 and the text of the handler's own
                    // exception when one was wrapped.
                    error.reMsg = String.valueOf(e.getCause() != null ? e.getCause() : e);
                    error.returnRespons();
                }
            }

        }
        if (!found) {
            DebugLog.error(topath + methodName + "未找到");
            new Respons(request.callbackId).returnRespons();
        }
    }


    /**
     * Replies are dropped while no web view is bound.
     */
    public void respone(Respons response) {
        if (mWebView != null) {
            mWebView.sendResponse(response);
        }
    }


    /**
     * Binding again replaces the previous view and activity.
     */
    public void bindWebView(CustomWebView webView, Activity context) {
        this.mWebView = webView;
        this.mContext = context;
        CallbackDispatcher.getInstance().register(tag, this);
    }

    public void unBindWebView() {
        this.mWebView = null;
        this.mContext = null;
        CallbackDispatcher.getInstance().unregister(tag);

    }
}
