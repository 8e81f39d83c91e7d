/*
 * Drives the SDK after login the way the game and the user would. It calls the game page's
 * slifeJsAgent.goLogin with comma-separated role fields, clicks the floating button, and sends the
 * SDK page's logout through SYAPI. Each test starts from SdkTestCase's cleared singletons and a
 * new SdkServer. It then checks the server's per-path counts, the role held by AccountController,
 * and which SDK screen the page URL shows.
 */
package cn.sy233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** After login: the game's role data (slifeJsAgent.goLogin), the floating button's home page, and logout from it. */
public class RoleHomeLogoutTest extends SdkTestCase {
    /**
     * Path of the role report; since each test gets a new SdkServer, its count starts from zero in
     * every test.
     */
    static final String LOGINGAME = "/sdk/user/logingame";

    /** The game page calls window.slifeJsAgent.goLogin(roles). */
    private void goLogin(String roles) throws Exception {
        // The interface object comes from the Robolectric shadow and its class is not known here,
        // so goLogin is looked up and invoked by reflection; idle then runs what the call posted
        // and lets the network reply arrive.
        Object agent = shadowOf(gameWebView()).getJavascriptInterface("slifeJsAgent");
        agent.getClass().getMethod("goLogin", String.class).invoke(agent, roles);
        idle();
    }

    @Test
    public void roleDataGoesOnTheSubAccountAndToLoginGame() throws Exception {
        launchAndLogin();
        goLogin("hero,r7,12,s1");                          // fewer than 5 fields: nothing sent
        goLogin("hero,r7,12,s1,Server One");
        // Waits for the one valid report, then idles once more so that a late second request from
        // the short string would still show up in the count.
        await(() -> server.count(LOGINGAME) == 1);
        idle();
        assertEquals(1, server.count(LOGINGAME));
        // saved: the cache read back from its table holds the role
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
        CacheManager.getInstance(activity);
        UserInfo.SubAccount sub = AccountController.getInstance(null).getUserInfo().getCurrentSubAccount();
        // Fields map from the goLogin string in this order: roleName, roleId, roleLevel, zoneId,
        // zoneName, so "hero,r7,12,s1,Server One" gives roleName hero, roleId r7, level 12, zone
        // s1 named Server One.
        assertEquals("r7", sub.roleId);
        assertEquals("hero", sub.roleName);
        assertEquals("12", sub.roleLevel);
        assertEquals("s1", sub.zoneId);
        assertEquals("Server One", sub.zoneName);
    }

    /** The session expires (401) and the silent re-login is refused: the user is gone, role data only toasts. */
    @Test
    public void roleDataWithoutSubAccountShowsTheToast() throws Exception {
        launchAndLogin();
        // Both answers must be set before the first goLogin, because that call is the one that
        // meets the 401 and sets off the re-login that then fails.
        server.answer(LOGINGAME, 401, "expired", null);
        server.answer("/sdk/user3rd/login", 500, "refused", null);
        goLogin("hero,r7,12,s1,Server One");
        await(() -> AccountController.getInstance(null).getUserInfo() == null);
        // The second report finds no user: the toast shows, and the count staying at 1 proves this
        // call sent nothing.
        goLogin("hero,r7,12,s1,Server One");
        assertEquals("角色还没登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.count(LOGINGAME));
    }

    @Test
    public void floatingButtonOpensHome() throws Exception {
        launchAndLogin();
        // No ClickThrottle reset is needed here because launchAndLogin ends with one.
        floatingButton().performClick();
        idle();
        assertTrue(shown(sdkPage()));
        assertTrue(pageUrl(), pageUrl().endsWith("/sdkLoad/index.html#home"));
    }

    @Test
    public void logoutFromHomeEndsTheSession() throws Exception {
        launchAndLogin();
        // Waiting for three heartbeats means the scheduler is running, so the await below can see
        // exactly one more before exit lands and the scheduler being cleared afterwards means
        // something.
        await(() -> server.count(LaunchAndLoginTest.HEARTBEAT) == 3);
        floatingButton().performClick();
        idle();
        // Reset after the button click so the page's logout call is not dropped as a second tap.
        ClickThrottle.reset();
        callPage("{\"methodName\":\"logout\",\"callbackId\":\"cb3\"}");
        await(() -> server.count("/sdk/user/exit") == 1 && server.count(LaunchAndLoginTest.HEARTBEAT) == 4);
        assertFalse(floatingButton().isShown());
        assertTrue(logged("onLogout"));
        assertTrue(shown(sdkPage()));
        assertTrue(pageUrl(), pageUrl().endsWith("/sdkLoad/index.html#login"));
        // A null scheduler field on HeartbeatManager is how the test sees that heartbeats stopped
        // with the session.
        assertNull(ReflectionHelpers.getField(HeartbeatManager.getInstance(null), "scheduler"));
    }

    @Test
    public void logoutBeforeAnyLoginShowsTheLoginPageAgain() throws Exception {
        // Only launch, so no game WebView ever exists; logout still reports onLogout and sends the
        // page back to #login.
        launch();
        ClickThrottle.reset();
        callPage("{\"methodName\":\"logout\",\"callbackId\":\"cb2\"}");
        assertTrue(logged("onLogout"));
        assertTrue(shown(sdkPage()));
        assertTrue(pageUrl(), pageUrl().endsWith("/sdkLoad/index.html#login"));
        assertNull(gameWebView());
    }
}
