/*
 * Tests the two update paths. The first is the H5 bundle the server offers at launch, seen through
 * buildNo in sdkLoad/version.json. The second is the game APK that UpgradeDialog downloads through
 * the bound DownloaderService. The dialog tests follow the OK button's text: 暂停 while running, 继续
 * when paused, 安装 when the file is complete. Those tests must call openUpgradeDialog first, since
 * it sets up storage, Wi-Fi and the service binding and keeps the service in a field. Later tests
 * call that service directly and count GAME_APK requests to show that no file was fetched twice.
 */
package cn.sy233;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import cn.sy233.sdk.datamanager.UpdateInfo;
import cn.sy233.sdk.download.impl.DownloadInfo;
import cn.sy233.sdk.download.impl.DownloaderService;
import cn.sy233.stub.SdkServer;

import com.alibaba.fastjson.JSON;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateTest extends SdkTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by openUpgradeDialog; tests that skip it leave it null.
     */
    private DownloaderService service;

    @Test
    public void launchUpdatesTheBundleAndReloadsTheOpenPage() throws Exception {
        WebView page;
        synchronized (server) { // the server answers nothing until the login page is open
            launch();
            page = ReflectionHelpers.getField(sdkPage(), "webView");
            // Clearing the shadow's lastUrl while the server is still held means any URL seen
            // afterwards comes from the reload after the bundle update, not from the first load.
            ReflectionHelpers.setField(shadowOf(page), "lastUrl", null);
        }
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/sdkLoad/index.html#login"));
        // buildNo goes from 1, which the next test keeps, to 2 once the downloaded bundle is
        // installed.
        assertEquals("2", buildNo());
    }

    @Test
    public void aBundleWithAnotherMd5IsNotInstalled() throws Exception {
        // Offers the same zip with an md5 that the test expects not to match it, so the bundle is
        // downloaded but must not be installed.
        server.answer("/sdk/game/updateSdkVersion", 200, "", "{\"h5Url\":\"https://api.gameportal.example" + SdkServer.H5_ZIP
                + "\",\"h5Md5\":\"00000000000000000000000000000000\"}");
        launch();
        File zip = new File(app.getFilesDir(), "sdkDownload/h5.zip");
        // Waits for the whole zip on disk, then idles, so the assertion runs after the md5 check
        // rather than while the download is still going.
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
        // Midway the progress reads in megabytes with two decimals against the total, for example
        // 0.12M/0.25M.
        assertTrue(text(dialog, "sy233tv_progress"), text(dialog, "sy233tv_progress").matches("0\\.\\d\\dM/0\\.25M"));
        await(() -> "安装".contentEquals(ok.getText()));
        assertEquals("0.25M/0.25M", text(dialog, "sy233tv_progress"));
        File apk = new File(app.getExternalCacheDir(), "game.apk");
        assertArrayEquals(server.file(SdkServer.GAME_APK), Files.readAllBytes(apk.toPath()));
        // On completion the shadow application records an ACTION_VIEW intent for the file URI with
        // the APK mime type.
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
        // Loops until two reads separated by an idle give the same temp size; the 500 ms sleep
        // after it confirms that nothing is written any more.
        while (paused != temp.length()) { // until the download thread has stopped
            paused = temp.length();
            idle();
        }
        sleep(500);
        idle();
        assertEquals(paused, temp.length());
        int total = server.file(SdkServer.GAME_APK).length;
        // Partly written: some bytes but not all, and the final game.apk not yet created from the
        // temp file.
        assertTrue(paused + " of " + total, paused > 0 && paused < total && !apk.exists());
        assertEquals("继续", ok.getText().toString());

        List<Long> progress = new ArrayList<>();
        DownloadManager.getInstance(app).setProgressListener(p -> progress.add(p.mOverallProgress));
        ok.performClick();
        await(() -> "安装".contentEquals(ok.getText()));
        assertArrayEquals(server.file(SdkServer.GAME_APK), Files.readAllBytes(apk.toPath()));
        // Two requests: the one cut short by the pause and the one that resumed it.
        assertEquals(2, server.count(SdkServer.GAME_APK));
        for (long bytes : progress) assertTrue(bytes + " < " + paused, bytes >= paused); // a Range request, not a restart
    }

    @Test
    public void twoQuickTapsOnOkDownloadTheApkOnce() throws Exception {
        UpgradeDialog dialog = openUpgradeDialog();
        TextView ok = view(dialog, "sy233bt_ok");
        ok.performClick();
        ok.performClick(); // before the service is bound
        await(() -> "安装".contentEquals(ok.getText()));
        assertArrayEquals(server.file(SdkServer.GAME_APK), Files.readAllBytes(new File(app.getExternalCacheDir(), "game.apk").toPath()));
        // One request proves the tap made before the service bound did not start a second
        // download.
        assertEquals(1, server.count(SdkServer.GAME_APK));
    }

    @Test
    public void theSavedUpdateKeepsItsVersionText() throws Exception {
        UpgradeDialog dialog = openUpgradeDialog();
        TextView ok = view(dialog, "sy233bt_ok");
        ok.performClick();
        await(() -> "安装".contentEquals(ok.getText()));
        // The first saved UpdateInfo still carries the server's description once the download has
        // completed.
        assertEquals("New levels", DbManagerFactory.getDbManager(app).findAll(UpdateInfo.class).get(0).versionDesc);
    }

    @Test
    public void losingTheNetworkPausesTheDownload() throws Exception {
        UpgradeDialog dialog = openUpgradeDialog();
        TextView ok = view(dialog, "sy233bt_ok");
        ok.performClick();
        await(() -> "暂停".contentEquals(ok.getText()));
        // With no active network, the CONNECTIVITY_ACTION broadcast tells the download side that
        // the connection was lost.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> !"暂停".contentEquals(ok.getText()));
        assertEquals("继续", ok.getText().toString());
    }

    @Test
    public void releaseDuringADownloadPausesItAndBindsNoMore() throws Exception {
        UpgradeDialog dialog = openUpgradeDialog();
        TextView ok = view(dialog, "sy233bt_ok");
        ok.performClick();
        await(() -> "暂停".contentEquals(ok.getText()));
        // After release, the 800 ms sleep would give a still-running download time to finish; the
        // checks want one unbound connection, none bound, and no game.apk.
        DownloadManager.getInstance(app).release();
        idle();
        sleep(800);
        idle();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(new File(app.getExternalCacheDir(), "game.apk").exists());
    }

    @Test
    public void aDownloadPausedWhileWaitingRunsOnceWhenResumed() throws Exception {
        openUpgradeDialog();
        // Ids apk0 to apk3 each save to their own file in the external cache and fetch the same
        // GAME_APK.
        for (int i = 0; i < 4; i++) service.startDownload(apkDownload("apk" + i));
        service.stopDownload("apk3"); // waits for one of the three pool threads
        service.resumeDownload("apk3");
        await(() -> new File(app.getExternalCacheDir(), "apk2.apk").exists());
        sleep(300);
        // Once apk2 is done and 300 ms more have passed, four requests means each id was fetched
        // once, so apk3's stop and resume did not queue it twice.
        assertEquals(4, server.count(SdkServer.GAME_APK));
        await(() -> new File(app.getExternalCacheDir(), "apk3.apk").exists());
    }

    @Test
    public void resumingARunningDownloadKeepsOneWriter() throws Exception {
        openUpgradeDialog();
        service.startDownload(apkDownload("apk0"));
        service.resumeDownload("apk0");
        File apk = new File(app.getExternalCacheDir(), "apk0.apk");
        await(() -> server.count(SdkServer.GAME_APK) > 0);
        sleep(300);
        // Resuming a download that is already running must not open a second request; 300 ms after
        // the first one the count must still be 1.
        assertEquals(1, server.count(SdkServer.GAME_APK));
        await(apk::exists);
        assertArrayEquals(server.file(SdkServer.GAME_APK), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aRetriedUploadIsWrittenToTheNewSink() throws Exception {
        List<Long> written = new ArrayList<>();
        ProgressRequestBody body = new ProgressRequestBody(RequestBody.create(MediaType.parse("text/plain"), "abc"),
                (current, total, done) -> written.add(current));
        Buffer first = new Buffer();
        Buffer second = new Buffer();
        // Writing the same body twice, as a retrying client would, must deliver the whole text to
        // the second sink and report 3 bytes written each time.
        body.writeTo(first);
        body.writeTo(second);
        assertEquals("abc", second.readUtf8());
        assertEquals(Arrays.asList(3L, 3L), written);
    }

    /** The game APK as a download of its own, saved as <id>.apk in the external cache. */
    private DownloadInfo apkDownload(String id) {
        // Only the id and target file differ between downloads; all carry the md5 of the server's
        // APK.
        DownloadInfo info = new DownloadInfo(id, new File(app.getExternalCacheDir(), id + ".apk").getAbsolutePath(), "com.ixnetia.sdk",
                SdkServer.md5(server.file(SdkServer.GAME_APK)));
        info.mUri = "https://api.gameportal.example" + SdkServer.GAME_APK;
        return info;
    }

    private String buildNo() throws Exception {
        File version = new File(app.getFilesDir(), "sdkLoad/version.json");
        // buildNo is read as a string from sdkLoad/version.json under the app's files directory.
        return JSON.parseObject(new String(Files.readAllBytes(version.toPath()), "UTF-8")).getString("buildNo");
    }

    /** The host's part: storage mounted, a Wi-Fi network, and the bound service (Robolectric creates none). */
    private UpgradeDialog openUpgradeDialog() throws Exception {
        ShadowEnvironment.setExternalStorageState("mounted");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection so code reading it sees WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Robolectric starts no service on bindService, so the test creates it and registers its
        // binder for the component before launch binds to it.
        service = Robolectric.setupService(DownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class),
                service.onBind(new Intent()));
        launch();
        // The dialog is awaited until shown and then returned by the same fragment tag.
        await(() -> shown(activity.getFragmentManager().findFragmentByTag("UpgradeDialog")));
        return (UpgradeDialog) activity.getFragmentManager().findFragmentByTag("UpgradeDialog");
    }

    private TextView view(UpgradeDialog dialog, String name) {
        // View ids are looked up by name through ResourceHelper at run time.
        return dialog.getView().findViewById(ResourceHelper.getViewId(activity, name));
    }

    private String text(UpgradeDialog dialog, String name) {
        return view(dialog, name).getText().toString();
    }
}
