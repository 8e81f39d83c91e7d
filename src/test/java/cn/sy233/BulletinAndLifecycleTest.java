/*
 * Robolectric tests of SDK behaviour around the game activity's lifecycle: the launch notice
 * dialog and its display limit, the welfare dot on the floating button, heartbeat traffic across
 * pause and resume, the exit request on destroy, and bursts of activity-duration reports. Tests
 * drive the activity through controller, wait on the test server's request counts or on view
 * state, and read private SDK fields by reflection.
 */
package cn.sy233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class BulletinAndLifecycleTest extends SdkTestCase {
    private static final String HEARTBEAT = "/sdk/idcard/v16/heartbeat";

    private Fragment bulletin() {
        // Null when no dialog with this tag was ever added.
        return activity.getFragmentManager().findFragmentByTag("BulletinDialog");
    }

    private View buttonPart(String field) {
        // Reads SdkMain's private floatingButton and then one of its view fields by name, so
        // renaming either field breaks these tests.
        Object button = ReflectionHelpers.getField(SdkMain.getInstance(), "floatingButton");
        return ReflectionHelpers.getField(button, field);
    }

    @Test
    public void newBulletinShowsAtLaunchWithItsTitleAndContent() throws Exception {
        launch();
        await(() -> shown(bulletin()));
        View view = bulletin().getView();
        assertEquals("Server notice", ((TextView) view.findViewById(com.ixnetia.sdk.R.id.sy233tv_title)).getText().toString());
        assertEquals("Maintenance at 02:00.", ((TextView) view.findViewById(com.ixnetia.sdk.R.id.sy233tv_content)).getText().toString());
    }

    @Test
    public void bulletinShownTwiceIsNotShownAgain() throws Exception {
        launch();
        await(() -> shown(bulletin()));
        launch();
        await(() -> shown(bulletin()));
        launch();
        // The third popgamemsg request proves the notice was fetched again; idle lets any dialog
        // show before checking that none did.
        await(() -> server.count("/sdk/user3rd/popgamemsg") == 3);
        idle();
        assertFalse(shown(bulletin()));
    }

    @Test
    public void welfarePromptShowsAndHidesTheDot() throws Exception {
        launchAndLogin();
        await(() -> buttonPart("dotView").getVisibility() == View.VISIBLE);
        // An empty object from the welfare endpoint, requested again on resume, must hide the dot.
        server.answer("/sdk/game/getWelfarePrompt", 200, "", "{}");
        controller.pause().resume();
        await(() -> buttonPart("dotView").getVisibility() == View.GONE);
    }

    @Test
    public void pauseStopsTheHeartbeatWithoutEndAndResumeStartsItAgain() throws Exception {
        launchAndLogin();
        // login: start, online and the first beat (delay 0)
        await(() -> server.count(HEARTBEAT) == 3);
        assertEquals(View.VISIBLE, buttonPart("buttonView").getVisibility());

        // Pausing hides the button and queues a type 1 event for BaseWebActivity, while the
        // heartbeat count stays at 3 through 500 ms.
        controller.pause();
        assertEquals(View.GONE, buttonPart("buttonView").getVisibility());
        List<ReportEvent> queued = ReflectionHelpers.getField(ReportManager.getInstance(activity), "pendingEvents");
        assertTrue(queued.stream().anyMatch(e -> e.type == 1 && e.activityName.equals("BaseWebActivity")));
        sleep(500);
        idle();
        assertEquals(3, server.count(HEARTBEAT));

        controller.resume();
        // start, online and a new scheduler's first beat
        await(() -> server.count(HEARTBEAT) == 6);
        assertEquals(View.VISIBLE, buttonPart("buttonView").getVisibility());
    }

    @Test
    public void destroyExitsTheSubAccount() throws Exception {
        launchAndLogin();
        assertEquals(0, server.count("/sdk/user/exit"));
        controller.pause().stop().destroy();
        await(() -> server.count("/sdk/user/exit") == 1);
    }

    @Test
    public void activityTimesQueuedInQuickSuccessionLeaveEveryFlushRunning() throws Exception {
        launch();
        List<Throwable> died = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from other threads during the burst are collected instead of lost;
        // finally restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { synchronized (died) { died.add(e); } });
        try {
            // 200 reports in quick succession; comparing with an empty list prints any collected
            // throwable on failure.
            for (int i = 0; i < 200; i++) {
                EventReporter.reportActivityDuration(activity);
            }
            sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(new ArrayList<Throwable>(), died);
    }
}
