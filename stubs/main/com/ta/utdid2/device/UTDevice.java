// Stand-in for the utdid library (com.ta.utdid2.device.UTDevice): only getUtdid, as DeviceIdUtils calls it.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable per-install device id: generated once, then kept in SharedPreferences.
 */
public class UTDevice {
    private static final String PREFS_NAME = "utdid";
    private static final String KEY_UTDID = "utdid";

    public static synchronized String getUtdid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String utdid = preferences.getString(KEY_UTDID, null);
        if (utdid == null) {
            utdid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_UTDID, utdid).commit();
        }
        return utdid;
    }
}
