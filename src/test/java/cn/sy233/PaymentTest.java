/*
 * Robolectric tests of payment started from the game page. goPay parses a comma-separated name,
 * price, order id and code, caches the item and opens the pay route, after which the page's pay or
 * close call ends in a result that BaseWebActivity logs. The helpers call the game's JavaScript
 * object by reflection, as the page would, and read that result back from the log. Cases cover
 * Alipay, a missing WeChat, no login, a non-numeric price and a cancel.
 */
package cn.sy233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.GameItem;

import com.ixnetia.sdk.BaseWebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends SdkTestCase {
    private static final String PLACE_ORDER = "/sdk/user3rd/placeorder";

    /** The game page calls window.slifeJsAgent.goPay(...). */
    private void goPay(String csv) throws Exception {
        Object agent = shadowOf(gameWebView()).getJavascriptInterface("slifeJsAgent");
        // Invoked by reflection, as the JavaBridge would call it; idle then runs the work posted
        // to the main thread.
        agent.getClass().getMethod("goPay", String.class).invoke(agent, csv);
        idle();
    }

    /** What the game's IPayResultCallback heard (BaseWebActivity only logs it). */
    private String payResult() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BaseWebActivity.TAG)) {
            // The first log line starting with 支付 is taken as the result; null until one is
            // logged.
            if (item.msg.startsWith("支付")) return item.msg;
        }
        return null;
    }

    @Test
    public void goPayCachesTheItemAndAlipayEndsUnpaid() throws Exception {
        launchAndLogin();
        goPay("Sword,600,order-7,pass-x");

        GameItem item = CacheManager.peekInstance().get("payitem");
        assertEquals("Sword", item.itemName);
        assertEquals(600, item.price);
        assertEquals("order-7", item.gameOrderId);
        assertEquals("pass-x", item.itemCode);
        assertTrue(shown(sdkPage()));
        assertTrue(pageUrl(), pageUrl().endsWith("/sdkLoad/index.html#pay"));

        // payType 2 places exactly one order, which ends with a 支付失败 result and the page closed.
        callPage("{\"methodName\":\"pay\",\"parameters\":{\"payType\":2},\"callbackId\":\"cb2\"}");
        await(() -> payResult() != null);
        assertEquals(1, server.count(PLACE_ORDER));
        assertTrue(payResult(), payResult().startsWith("支付失败"));
        assertFalse(shown(sdkPage()));
    }

    @Test
    public void goPayWhenNotLoggedInOpensLoginAndPlacesNoOrder() throws Exception {
        launchAndLogin();
        AccountController.getInstance(activity).clearLoginCache(); // as ApiRequest does when a re-login fails
        goPay("Sword,600,order-7,pass-x");

        assertTrue(pageUrl(), pageUrl().endsWith("/sdkLoad/index.html#login"));
        assertEquals("请登录游戏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count(PLACE_ORDER));
    }

    @Test
    public void aPriceThatIsNotANumberDoesNothing() throws Exception {
        launchAndLogin();
        // "six" is not a number, so nothing is cached and no page opens.
        goPay("Sword,six,order-7,pass-x");

        assertFalse(shown(sdkPage()));
        assertNull(CacheManager.peekInstance().get("payitem"));
    }

    @Test
    public void weChatReportsItIsNotInstalledAndPlacesNoOrder() throws Exception {
        launchAndLogin();
        goPay("Sword,600,order-7,pass-x");
        // payType 1 fails before any order is placed because no WeChat app is installed in the
        // test environment.
        callPage("{\"methodName\":\"pay\",\"parameters\":{\"payType\":1},\"callbackId\":\"cb2\"}");

        assertEquals("支付失败没有安装微信", payResult());
        assertEquals(0, server.count(PLACE_ORDER));
    }

    @Test
    public void closeOnThePayPageIsACancel() throws Exception {
        launchAndLogin();
        goPay("Sword,600,order-7,pass-x");
        callPage("{\"methodName\":\"close\",\"callbackId\":\"cb4\"}");

        assertEquals("支付失败取消支付", payResult());
        assertFalse(shown(sdkPage()));
    }
}
