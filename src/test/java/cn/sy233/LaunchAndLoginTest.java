/*
 * Robolectric tests of launch, login and the first network paths. A launch opens the SDK page on
 * its login route, and a successful login loads the game URL with the sub-account id and token and
 * starts the heartbeat. A refused login leaves everything unset and answers the page's callback
 * with the error. A failed signed request still reaches its callback, and a launch keeps a cached
 * device id.
 */
package cn.sy233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.webkit.WebView;

import cn.sy233.sdk.usercenter.controller.AccountController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class LaunchAndLoginTest extends SdkTestCase {
    static final String HEARTBEAT = "/sdk/idcard/v16/heartbeat";

    @Test
    public void launchShowsTheLoginPage() throws Exception {
        launch();
        assertTrue(shown(sdkPage()));
        assertTrue(pageUrl(), pageUrl().endsWith("/sdkLoad/index.html#login"));
    }

    @Test
    public void loginLoadsTheGameWithTheSubAccount() throws Exception {
        launchAndLogin();
        // The game URL carries the sub-account id 20001 and its token as query parameters.
        assertEquals("https://issue.portal.example/sdk/game/aid/78/gid/1001/?user_id=20001&token=sub-token-1",
                shadowOf(gameWebView()).getLastLoadedUrl());
        assertTrue(logged("登录成功:"));
        assertEquals("20001", AccountController.getInstance(null).getUserInfo().getCurrentSubAccount().id);
        // The game page gets the slifeJsAgent JavaScript object that it calls goLogin and goPay
        // on.
        assertNotNull(shadowOf(gameWebView()).getJavascriptInterface("slifeJsAgent"));
        assertFalse(shown(sdkPage()));
        assertTrue(floatingButton().isShown());
        // the heartbeat's session start and online events, and its first beat
        await(() -> server.count(HEARTBEAT) == 3);
    }

    @Test
    public void refusedLoginReachesLoginError() throws Exception {
        server.answer("/sdk/user3rd/login", 500, "wrong password", null);
        launch();
        // Simulates the login page's bridge call; callbackId cb1 must come back in the native
        // reply.
        callPage("{\"methodName\":\"login\",\"parameters\":{\"account\":\"player1\",\"password\":\"bad\"},\"callbackId\":\"cb1\"}");
        await(() -> logged("登录失败:wrong password"));
        String reply = shadowOf((WebView) ReflectionHelpers.getField(sdkPage(), "webView")).getLastEvaluatedJavascript();
        assertTrue(reply, reply.startsWith("javascript:_nativeCallJs(") && reply.contains("\"callbackId\":\"cb1\"")
                && reply.contains("\"reCode\":500") && reply.contains("\"reMsg\":\"wrong password\""));
        assertTrue(shown(sdkPage()));
        // Nothing from the login survives the failure: no game view, button, user info or
        // heartbeat.
        assertNull(gameWebView());
        assertNull(floatingButton());
        assertNull(AccountController.getInstance(null).getUserInfo());
        assertEquals(0, server.count(HEARTBEAT));
    }

    @Test
    public void aRequestRefusedBeforeInitStillReachesItsCallback() throws Exception {
        // Built directly without a launch, so the failure path is exercised before the SDK is
        // initialised.
        server.answer("/sdk/game/updateSdkVersion", 500, "busy", null);
        final int[] failure = {0};
        new ApiRequest.RequestBuilder().useSignedPost().setUrl("https://api.gameportal.example/sdk/game/updateSdkVersion")
                .build().enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, HttpResponse response) {
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        failure[0] = code;
                    }
                });
        // failure[0] starts at 0, so any nonzero code shows that onFailure ran.
        await(() -> failure[0] != 0);
    }

    @Test
    public void launchKeepsTheCachedDeviceIdWhenItWritesTheStorageFile() throws Exception {
        // Granting storage permission and creating the Android directory lets the launch write its
        // storage file, which is the case where the cached HeaderUUID must not be replaced.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android").mkdirs());
        CacheManager.getInstance(RuntimeEnvironment.getApplication()).put("HeaderUUID", "device-7");
        launch();
        assertEquals("device-7", CacheManager.peekInstance().get("HeaderUUID"));
    }
}
