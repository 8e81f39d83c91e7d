/*
 * Resolves a device identifier by trying sources in priority order: a uuid row from a content
 * provider, then text read from a file on external storage, then a cached "HeaderUUID" value, and
 * finally the id from UTDevice.getUtdid. When storage may be written and the file is absent, the
 * file is seeded with the cached value or, failing that, the generated id, so later calls can read
 * it back. The provider value returns early; the other sources are always read before the choice
 * is made.
 */
package cn.sy233;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.ta.utdid2.device.UTDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceIdUtils {
    public static String getDeviceId(Context context) {
        final String authority = "com.imnet.sy233";
        final String path = "uuid";
        final Uri uri = Uri.parse("content://" + authority + "/" + path);
        //查询uuid
        String uuid = null;
        try {
            // Any runtime failure of the query, such as a missing provider or denied access,
            // leaves uuid null, so the code falls through to the local sources.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // Only the first column of the first row is used.
                if (cursor.moveToNext()) {
                    uuid = cursor.getString(0);
                }
                try {
                    cursor.close();
                } catch (RuntimeException e) {
                    // 关闭失败时保留已读取的uuid
                }
            }
        } catch (RuntimeException e) {
            // 查询失败时uuid保持为空
        }

        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        String aid = UTDevice.getUtdid(context);
        String settingsId = Settings.System.getString(context.getContentResolver(),
                "mqBRboGZkQPcAkyk");
        boolean noSettingsId = TextUtils.isEmpty(settingsId);

        // Creates the shared CacheManager instance if it does not exist yet, so the peekInstance
        // call below is not dereferenced while null.
        if (CacheManager.peekInstance() == null) {
            CacheManager.getInstance(context);
        }
        String cachedUuid = CacheManager.peekInstance().get("HeaderUUID");
        //以下代码为获取sd卡内aid


        String sdCardId = "";
        boolean canWriteSdCard = true;
        // The runtime permission check applies only from API 23; on older versions the flag stays
        // true.
        if (Build.VERSION.SDK_INT >= 23) {
            canWriteSdCard = context.checkSelfPermission(Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            DebugLog.error("checkSelfPermission" + canWriteSdCard);
        }
        if (canWriteSdCard) {
            try {
                File sdCardRoot = Environment.getExternalStorageDirectory();
                File file = new File(sdCardRoot, "Android/system_ch");
                // An existing file's content wins. If the file is missing, it is created with the
                // cached uuid, or else the generated id. On that first call sdCardId stays empty,
                // so the result comes from the fallbacks below.
                if (file.exists()) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        sdCardId = FileUtils.readString(fis);
                    } finally {
                        FileUtils.closeInputStream(fis);
                    }
                } else {
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        FileUtils.writeString(fos, TextUtils.isEmpty(cachedUuid) ? aid : cachedUuid);
                    } finally {
                        FileUtils.closeOutputStream(fos);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // The final choice is file content first, then the cached uuid, then the generated id.
        // Example: with empty file content and a cached "abc", the method returns "abc".
        if (!TextUtils.isEmpty(sdCardId)) {
            aid = sdCardId;
        } else if (!TextUtils.isEmpty(cachedUuid)) {
            aid = cachedUuid;
        }

        return aid;
    }
}
