/*
 * Keeps a locally unpacked SDK bundle in the app's files directory up to date, and asks the server
 * whether the host game has a newer version. checkSdkUpdate unpacks the bundled asset zip when no
 * version.json exists, reads its buildNo and posts it. If the reply names an h5Url, the zip is
 * downloaded, checked against h5Md5, vetted so no entry resolves outside the staging directory,
 * unpacked into sdkTemp and renamed to sdkLoad. A "reload" callback then goes to the
 * FullScreenWebDialog target on the main thread, but only if all this finished quickly enough.
 * checkGameUpdate posts the game's package name and version code and shows an UpgradeDialog when
 * the reply carries a download URL.
 */
package cn.sy233;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sy233.sdk.datamanager.UpdateInfoParser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpdateChecker {
    private Context context;

    private static UpdateChecker instance;

    /**
     * Stores the application context, so the singleton never holds on to an Activity.
     */
    public synchronized static UpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateChecker(context.getApplicationContext());
        }
        return instance;
    }

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void checkSdkUpdate() {
        String sdkLoadDir = context.getFilesDir().getAbsolutePath() + "/sdkLoad";
        String sdkTempDir = context.getFilesDir().getAbsolutePath() + "/sdkTemp";
        String sdkDownloadDir = context.getFilesDir().getAbsolutePath() + "/sdkDownload";

        try {
            //如果不存在本地sdk，从assets中解压缩一个sdk到files目录
            if (!new File(sdkLoadDir, "version.json").exists()) {
                InputStream in = context.getAssets().open("sy233Sdk.zip");
                FileUtil.unzipStream(in, sdkLoadDir);
            }

            //读取本地sdk版本号
            FileInputStream fin = new FileInputStream(new File(sdkLoadDir, "version.json"));
            String versionText = FileUtils.readStream(fin);
            FileUtils.closeQuietly(fin);
            Map<String, String> versionMap = JSON.parseObject(versionText,
                    new TypeReference<Map<String, String>>(){});
            // buildNo must be a decimal integer string. A missing or non-numeric value throws
            // NumberFormatException, which is not an IOException and so propagates to the caller.
            int buildNo = Integer.parseInt(versionMap.get("buildNo"));

            //请求sdk更新接口，判断是否需要更新
            String url = "https://api.gameportal.example/sdk/game/updateSdkVersion";
            HttpManager.getInstance().setBaseUrl(url);
            ApiRequest.RequestBuilder builder = new ApiRequest.RequestBuilder().useSignedPost().setUrl(url).setTag(
                    url);
            builder.putParam("buildNo", buildNo);


            builder.build().enqueue(new HttpCallback() {
                @Override
                public void onFailure(int code, String reason) {

                }

                @Override
                public void onSuccess(int code, HttpResponse response) {
                    //没有更新无需下载
                    if (TextUtils.isEmpty((String) response.data)) {
                        DebugLog.info("没有版本更新");
                        return ;
                    }

                    Map<String, String> map = JSON.parseObject((String) response.data, new TypeReference<Map<String, String>>(){});

                    boolean shouldDownload = false;
                    // Only a non-empty h5Url signals an update; no other key is consulted for that
                    // decision.
                    if (map.containsKey("h5Url") && !TextUtils.isEmpty(map.get("h5Url"))) {
                        shouldDownload = true;
                    }

                    if (shouldDownload) {
                        //需要更新执行更新步骤
                        final String url = map.get("h5Url");
                        final String md5 = map.get("h5Md5");
                        // Taken before the download begins, so the 1.5 s window below covers the
                        // download, the verification and the unpacking.
                        final long startTime = System.currentTimeMillis();

                        HttpManager.getInstance().download(url, sdkDownloadDir, "h5.zip", 0, new HttpCallback() {
                            @Override
                            public void onSuccess(int code, HttpResponse response) {
                                DebugLog.info("下载成功。。。");

                                //更新下载的文件到临时目录
                                String newSdkPkg = (String) response.data;

                                try {
                                    //先清空临时目录
                                    File tmpDir = new File(sdkTempDir);
                                    // Staging is emptied first so that files left from an earlier
                                    // attempt cannot mix into this one.
                                    FileUtil.deleteRecursive(new File(sdkTempDir), true);

                                    String tmpMd5 = PasswordEncryptor.fileMd5(new File(newSdkPkg));
                                    // Compared with String.equals, so letter case must match. On a
                                    // mismatch the attempt is abandoned and sdkLoad is left as it
                                    // was.
                                    if (!tmpMd5.equals(md5)) {
                                        //校验不通过
                                        DebugLog.error("文件校验不通过");
                                        return;
                                    }

                                    // Runs before unzip, so a rejected entry stops the update
                                    // before anything is written; its IOException is handled by
                                    // the catch below.
                                    checkZipEntries(newSdkPkg, sdkTempDir);
                                    FileUtil.unzip(newSdkPkg, sdkTempDir);

                                    //清空下载目录
                                    FileUtil.deleteRecursive(new File(sdkDownloadDir), true);

                                    //清空本地sdk目录
                                    FileUtil.deleteRecursive(new File(sdkLoadDir), true);

                                    // renameTo signals failure by returning false, not by
                                    // throwing.
                                    boolean success = tmpDir.renameTo(new File(sdkLoadDir));
                                    //超过1.5秒过期
                                    if (success && (System.currentTimeMillis() - startTime < 1500)) {
                                        DebugLog.info("升级成功");
                                        // Delivered only to the object registered as
                                        // "FullScreenWebDialog", on the main thread.
                                        CallbackDispatcher.getInstance().dispatch("reload", "FullScreenWebDialog", true);
                                    } else {
                                        DebugLog.error("超时");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    DebugLog.error("解压失败");
                                }

                            }

                            @Override
                            public void onFailure(int code, String reason) {
                                DebugLog.error("下载失败" + reason);
                            }
                        }, new ByteProgressListener() {
                            @Override
                            public void onProgress(long numBytes, long totalBytes, boolean done) {
                                DebugLog.info("下载中。。。" + numBytes);
                            }
                        });

                    }
                }
            });

            DebugLog.info(versionText);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonicalizes each entry's destination and requires it to equal destDir or lie below it.
     * With destDir /data/files/sdkTemp, the entry "../sdkLoad/a.js" resolves to
     * /data/files/sdkLoad/a.js, fails the prefix test and throws. Appending the separator keeps a
     * sibling such as sdkTempX from passing.
     */
    private static void checkZipEntries(String zipPath, String destDir) throws IOException {
        String base = new File(destDir).getCanonicalPath();
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String target = new File(destDir, entry.getName()).getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new IOException("zip entry outside target directory: " + entry.getName());
                }
            }
        } finally {
            // Closing in finally releases the zip handle even when an entry is rejected.
            zip.close();
        }
    }

    /**
     * Returns the host app's versionCode, or 0 if the lookup throws.
     */
    private int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void checkGameUpdate(Activity activity) {
        //请求游戏更新接口，判断是否需要更新
        ApiRequest.RequestBuilder builder = new ApiRequest.RequestBuilder().useSignedPost().setUrl("https://api.gameportal.example/api/update/getUpdateInfo");
        builder.putParam("sdkPackageName", "cn.imnet.appplugin");
        builder.putParam("sdkVersion", 100000);
        builder.putParam("gamePackageName", context.getPackageName());
        builder.putParam("gameVersion", getVersionCode());

        builder.build().setContext(context).enqueue(new HttpCallback() {

            @Override
            public void onFailure(int code, String reason) {
                DebugLog.error(reason);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {

                try {
                    //using json decoder
                    UpdateInfoParser info = JsonUtil.fromJson((String) response.data, UpdateInfoParser.class);

                    // A reply with no game section or an empty downloadUrl offers no update.
                    if (info.game == null || TextUtils.isEmpty(info.game.downloadUrl)) {
                        DebugLog.error("暂无更新");
                        return;
                    }
                    info.game.isSdk = false;
                    // The download URL's hash becomes the id that UpgradeDialog uses to match
                    // status events to this update; a hash of -42, for example, gives "42".
                    info.game.gameId = Math.abs(info.game.downloadUrl.hashCode()) + "";

                    //显示更新弹框
                    UpgradeDialog.newInstance(info.game).show(activity.getFragmentManager(), "UpgradeDialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
