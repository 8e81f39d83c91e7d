/*
 * Base for the SDK's Robolectric tests. Before each test it nulls the static singletons and
 * FullScreenWebDialog.current, resets ClickThrottle and starts a new SdkServer, which is stopped
 * after the test. Subclasses call launch or launchAndLogin first. The other helpers then reach
 * into the activity by reflection to find the SDK page's WebView, the game WebView and the
 * floating button. They invoke the pages' JavaScript interfaces directly and pump the main looper
 * while network threads answer.
 */
package cn.sy233;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sy233.stub.SdkServer;

import com.ixnetia.initmanager.LauncherActivity;
import com.ixnetia.sdk.BaseWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * Starts the server stand-in, clears the SDK's singletons, and plays the host (Android) and the pages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected SdkServer server;
    protected ActivityController<BaseWebActivity> controller;
    protected BaseWebActivity activity;

    @Before
    public void startServer() throws Exception {
        // Each listed class needs a static field named instance or the reflection call fails; any
        // SDK singleton left off this list keeps its state from one test into the next.
        for (Class<?> singleton : new Class<?>[]{SdkMain.class, CallbackDispatcher.class, CacheManager.class, CacheTable.class,
                HeartbeatManager.class, ReportManager.class, UpdateChecker.class, DownloadManager.class, DialogStack.class,
                cn.sy233.sdk.webviewroute.WebViewJsBridge.class, cn.sy233.sdk.usercenter.controller.AccountController.class,
                cn.sy233.sdk.usercenter.controller.PayController.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(FullScreenWebDialog.class, "current", null);
        ClickThrottle.reset();
        server = new SdkServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app as Android does: the launcher, then the activity it starts. */
    protected BaseWebActivity launch() {
        // The Intent the launcher started is handed to a new controller, so BaseWebActivity gets
        // whatever the launcher put in it; setup takes it through to resumed.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(BaseWebActivity.class, next).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs what was posted to the main thread, waiting a little for the network between rounds. */
    protected void idle() {
        // Ten rounds of idle plus a 20 ms sleep give network threads about 200 ms to post results;
        // the final idle runs whatever they posted during the last sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds (at most 10 s). */
    protected void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round, so one already true returns without idling;
        // on timeout assertTrue fails the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers and the await lambdas need not declare
            // InterruptedException.
            throw new IllegalStateException(e);
        }
    }

    protected FullScreenWebDialog sdkPage() {
        // Looked up by fragment tag on every call, so it always gives the dialog currently
        // attached, or null if there is none.
        return (FullScreenWebDialog) activity.getFragmentManager().findFragmentByTag("FullScreenWebDialog");
    }

    protected String pageUrl() {
        // The URL fragment, such as #login or #home, is what tells the tests which SDK screen the
        // dialog shows.
        return shadowOf((WebView) ReflectionHelpers.getField(sdkPage(), "webView")).getLastLoadedUrl();
    }

    /** The SDK page calls window.SYAPI.call(json), as WebViewJSBridge.js does. */
    protected String callPage(String json) throws Exception {
        WebView webView = ReflectionHelpers.getField(sdkPage(), "webView");
        Object api = shadowOf(webView).getJavascriptInterface("SYAPI");
        assertNotNull(api);
        // Invoked by reflection as the page script would; after idling, the last JavaScript
        // evaluated in that WebView is returned, which is where the SDK's reply for the callbackId
        // goes.
        api.getClass().getMethod("call", String.class).invoke(api, json);
        idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The game page in AgentWeb's WebView. */
    protected WebView gameWebView() {
        return findWebView((ViewGroup) activity.findViewById(com.ixnetia.sdk.R.id.container));
    }

    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) return (WebView) child;
            // Depth-first; a nested group that holds a WebView is searched twice, once to test and
            // once to return the result.
            if (child instanceof ViewGroup && findWebView((ViewGroup) child) != null) return findWebView((ViewGroup) child);
        }
        return null;
    }

    /** Launches and logs in through the login page. */
    protected void launchAndLogin() throws Exception {
        launch();
        callPage("{\"methodName\":\"login\",\"parameters\":{\"account\":\"player1\",\"password\":\"secret\"},\"callbackId\":\"cb1\"}");
        // Login counts as done once a game WebView exists and has loaded a URL; the throttle is
        // then reset so the test's next click is not dropped.
        await(() -> gameWebView() != null && shadowOf(gameWebView()).getLastLoadedUrl() != null);
        ClickThrottle.reset();
    }

    protected static boolean shown(Fragment fragment) {
        // isRemoving rules out a fragment whose removal has begun while it is still added.
        return fragment != null && fragment.isAdded() && !fragment.isRemoving();
    }

    /** The SDK's floating button over the game (null until the first login). */
    protected View floatingButton() {
        Object button = ReflectionHelpers.getField(SdkMain.getInstance(), "floatingButton");
        return button == null ? null : (View) ReflectionHelpers.getField(button, "buttonView");
    }

    /** Whether the shell (BaseWebActivity's callbacks) logged a line starting with the text. */
    protected static boolean logged(String start) {
        // Only lines under BaseWebActivity.TAG are searched, and a prefix match is enough.
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag(BaseWebActivity.TAG)) {
            if (item.msg.startsWith(start)) return true;
        }
        return false;
    }
}
