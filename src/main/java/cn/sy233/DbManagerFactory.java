package cn.sy233;

import android.content.Context;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Opens the one download database; DownloadManager (getDbManager) and DownloaderService (create)
 * share it (xUtils keeps one open database per configuration).
 */
public class DbManagerFactory {
    private static final String DB_NAME = "sy233_download.db";

    public static DbManager getDbManager(Context context) {
        org.xutils.DbManager.DaoConfig config = new org.xutils.DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbVersion(1)
                .setDbDir(context.getApplicationContext().getDatabasePath(DB_NAME).getParentFile());
        try {
            return new DbManager(x.getDb(config));
        } catch (DbException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DbManager create(Context context) {
        return getDbManager(context);
    }
}
