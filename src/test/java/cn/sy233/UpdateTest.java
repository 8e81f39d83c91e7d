package cn.sy233;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sy233.sdk.download.impl.DownloaderService;
import cn.sy233.stub.SdkServer;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class UpdateTest extends SdkTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private DownloaderService service;

    @Test
    public void launchUpdatesTheBundleAndReloadsTheOpenPage() throws Exception {
        WebView page;
        synchronized (server) { // the server answers nothing until the login page is open
            launch();
            page = ReflectionHelpers.getField(sdkPage(), "webView");
            ReflectionHelpers.setField(shadowOf(page), "lastUrl", null);
        }
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/sdkLoad/index.html#login"));
        assertEquals("2", buildNo());
    }

    @Test
    public void aBundleWithAnotherMd5IsNotInstalled() throws Exception {
        server.answer("/sdk/game/updateSdkVersion", 200, "", "{\"h5Url\":\"https://api.gameportal.example" + SdkServer.H5_ZIP
                + "\",\"h5Md5\":\"00000000000000000000000000000000\"}");
        launch();
        File zip = new File(app.getFilesDir(), "sdkDownload/h5.zip");
        await(() -> zip.length() == server.file(SdkServer.H5_ZIP).length);
        idle();
        assertEquals("1", buildNo());
    }

    @Test
    public void gameUpdateDownloadsTheApkAndStartsTheInstall() throws Exception {
        UpgradeDialog dialog = openUpgradeDialog();
        TextView ok = view(dialog, "sy233bt_ok");
        ok.performClick();
        await(() -> "暂停".contentEquals(ok.getText()));
        assertTrue(text(dialog, "sy233tv_progress"), text(dialog, "sy233tv_progress").matches("0\\.\\d\\dM/0\\.25M"));
        await(() -> "安装".contentEquals(ok.getText()));
        assertEquals("0.25M/0.25M", text(dialog, "sy233tv_progress"));
        File apk = new File(app.getExternalCacheDir(), "game.apk");
        assertArrayEquals(server.file(SdkServer.GAME_APK), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void pauseStopsTheDownloadAndOkResumesItFromWhereItStopped() throws Exception {
        UpgradeDialog dialog = openUpgradeDialog();
        TextView ok = view(dialog, "sy233bt_ok");
        ok.performClick();
        await(() -> "暂停".contentEquals(ok.getText()));
        ok.performClick();
        await(() -> "继续".contentEquals(ok.getText()));
        File apk = new File(app.getExternalCacheDir(), "game.apk");
        File temp = new File(service.getTempFilePath(apk.getAbsolutePath()));
        long paused = -1;
        while (paused != temp.length()) { // until the download thread has stopped
            paused = temp.length();
            idle();
        }
        sleep(500);
        idle();
        assertEquals(paused, temp.length());
        int total = server.file(SdkServer.GAME_APK).length;
        assertTrue(paused + " of " + total, paused > 0 && paused < total && !apk.exists());
        assertEquals("继续", ok.getText().toString());

        List<Long> progress = new ArrayList<>();
        DownloadManager.getInstance(app).setProgressListener(p -> progress.add(p.mOverallProgress));
        ok.performClick();
        await(() -> "安装".contentEquals(ok.getText()));
        assertArrayEquals(server.file(SdkServer.GAME_APK), Files.readAllBytes(apk.toPath()));
        assertEquals(2, server.count(SdkServer.GAME_APK));
        for (long bytes : progress) assertTrue(bytes + " < " + paused, bytes >= paused); // a Range request, not a restart
    }

    private String buildNo() throws Exception {
        File version = new File(app.getFilesDir(), "sdkLoad/version.json");
        return JSON.parseObject(new String(Files.readAllBytes(version.toPath()), "UTF-8")).getString("buildNo");
    }

    /** The host's part: storage mounted, a Wi-Fi network, and the bound service (Robolectric creates none). */
    private UpgradeDialog openUpgradeDialog() throws Exception {
        ShadowEnvironment.setExternalStorageState("mounted");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        service = Robolectric.setupService(DownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class),
                service.onBind(new Intent()));
        launch();
        await(() -> shown(activity.getFragmentManager().findFragmentByTag("UpgradeDialog")));
        return (UpgradeDialog) activity.getFragmentManager().findFragmentByTag("UpgradeDialog");
    }

    private TextView view(UpgradeDialog dialog, String name) {
        return dialog.getView().findViewById(ResourceHelper.getViewId(activity, name));
    }

    private String text(UpgradeDialog dialog, String name) {
        return view(dialog, name).getText().toString();
    }
}
