/*
 * Thin wrapper over an xUtils DbManager: each method passes straight to the same-named call on the
 * wrapped instance and lets its DbException through unchanged.
 */
package cn.sy233;

import java.util.List;

import org.xutils.ex.DbException;

/**
 * The download tables (UpdateInfo, DownloadInfo) over xUtils' database.
 */
public class DbManager {
    private final org.xutils.DbManager db;

    /**
     * The wrapped database is fixed at construction; DbManagerFactory passes in the one it opens
     * from x.getDb.
     */
    public DbManager(org.xutils.DbManager db) {
        this.db = db;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return db.findAll(entityType);
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        return db.findById(entityType, idValue);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        db.saveOrUpdate(entity);
    }

    public void save(Object entity) throws DbException {
        db.save(entity);
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        db.deleteById(entityType, idValue);
    }

    public void update(Object entity, String... updateColumnNames) throws DbException {
        db.update(entity, updateColumnNames);
    }
}
