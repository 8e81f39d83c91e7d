package cn.sy233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class LaunchAndLoginTest extends SdkTestCase {

    @Test
    public void launchShowsTheLoginPage() throws Exception {
        launch();
        assertTrue(shown(sdkPage()));
        assertTrue(pageUrl(), pageUrl().endsWith("/sdkLoad/index.html#login"));
    }

    @Test
    public void loginLoadsTheGameWithTheSubAccount() throws Exception {
        launchAndLogin();
        assertEquals("http://issue.portal.example/sdk/game/aid/78/gid/1001/?user_id=20001&token=sub-token-1",
                shadowOf(gameWebView()).getLastLoadedUrl());
    }
}
