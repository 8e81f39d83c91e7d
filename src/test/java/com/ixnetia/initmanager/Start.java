package com.ixnetia.initmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sy233.SdkMain;
import cn.sy233.stub.SdkServer;

import com.ixnetia.sdk.BaseWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * The start: `mvn -q test-compile exec:java@start` runs this class with JUnitCore under Robolectric, which plays
 * Android. It starts the server stand-in (which points the SDK at it through the property sy233.server), starts the
 * launcher Activity as Android would and follows it into BaseWebActivity. Then it does only the host's part: it plays
 * the SDK's login page once (the page's window.SYAPI.call with an account and a password, as a user typing them) and
 * prints what the program then shows. Under Robolectric no page runs JavaScript, so nothing else plays a page.
 * (Not named *Test, so `mvn test` skips it.)
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        SdkServer server = new SdkServer().start();
        try {
            // Android starts the launcher; the Sy233SDK channel it hands over to starts BaseWebActivity.
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            BaseWebActivity activity = Robolectric.buildActivity(BaseWebActivity.class, next).setup().get();
            waitFor(() -> sdkPageWebView(activity) != null);
            runFor(1000);
            print("after launch", activity, server);
            System.out.println("-> the user logs in on the SDK page (#login) as player1");

            // The user types an account and a password in the SDK's login page and presses its button.
            String login = "{\"methodName\":\"login\",\"parameters\":{\"account\":\"player1\",\"password\":\"secret\"},\"callbackId\":\"cb1\"}";
            WebView page = sdkPageWebView(activity);
            Object syapi = shadowOf(page).getJavascriptInterface("SYAPI");
            syapi.getClass().getMethod("call", String.class).invoke(syapi, login);
            waitFor(() -> gameWebView(activity) != null);
            runFor(1500);
            print("after login", activity, server);
            System.out.println("the login page's reply: " + shadowOf(page).getLastEvaluatedJavascript());
        } finally {
            server.stop();
        }
    }

    private static void print(String when, BaseWebActivity activity, SdkServer server) {
        System.out.println("== " + when);
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            Object webView = ReflectionHelpers.hasField(fragment.getClass(), "webView") ? ReflectionHelpers.getField(fragment, "webView") : null;
            System.out.println("open: " + fragment.getTag() + " (" + fragment.getClass().getSimpleName() + ")"
                    + (webView instanceof WebView ? " " + shadowOf((WebView) webView).getLastLoadedUrl() : ""));
        }
        WebView game = gameWebView(activity);
        System.out.println("game page: " + (game == null ? "none" : shadowOf(game).getLastLoadedUrl()
                + (shadowOf(game).getJavascriptInterface("slifeJsAgent") != null ? " (with slifeJsAgent)" : "")));
        View button = floatingButton();
        System.out.println("floating button: " + (button == null ? "none" : button.isShown() ? "shown" : "hidden"));
        System.out.println("server saw: " + String.join(" ", server.requests()));
    }

    /** The web view of the SDK's page (FullScreenWebDialog), once it is open. */
    private static WebView sdkPageWebView(Activity activity) {
        Fragment page = activity.getFragmentManager().findFragmentByTag("FullScreenWebDialog");
        return page == null || !page.isAdded() ? null : (WebView) ReflectionHelpers.getField(page, "webView");
    }

    /** AgentWeb's WebView holding the game page, inside the activity's container. */
    private static WebView gameWebView(Activity activity) {
        return findWebView((ViewGroup) activity.findViewById(com.ixnetia.sdk.R.id.container));
    }

    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            WebView found = child instanceof WebView ? (WebView) child : child instanceof ViewGroup ? findWebView((ViewGroup) child) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The SDK's floating button over the game (SdkMain creates it at the first login). */
    private static View floatingButton() {
        Object button = ReflectionHelpers.getField(SdkMain.getInstance(), "floatingButton");
        return button == null ? null : (View) ReflectionHelpers.getField(button, "buttonView");
    }

    /** Runs the main thread until the condition holds (at most 10 s); the network answers on its own threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) runFor(20);
        if (!condition.call()) throw new IllegalStateException("the program did not get there in 10 s");
    }

    /** Runs the main thread for a while. */
    private static void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
