/*
 * Keeps an Android SQLite database with one table for each class in cacheClasses, and CacheTable
 * supplies each table's create statement and name. onCreate builds every table, while onUpgrade
 * drops every listed table and builds it again, so raising databaseVersion throws away all stored
 * cache rows. The insert, update, query and delete helpers each open the database, run one
 * operation, log a caught exception through DebugLog and close the database in a finally block, so
 * no connection stays open between calls. Failures show up in return values: -1 from insert and
 * update, false from delete, and null from query, which also returns null when no row matches.
 */
package cn.sy233;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.sy233.sdk.publiccache.PublicCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作类
 */
class CacheDatabaseHelper extends SQLiteOpenHelper {

    private static String tag = "DbHelper";

    private static final String databaseName = "imnet_cache";
    /**
     * Passed to SQLiteOpenHelper; any increase makes onUpgrade drop and rebuild every table in
     * cacheClasses.
     */
    private static final int databaseVersion = 2;
    /**
     * Each class listed here gets its own table; CacheTable derives both the create SQL and the
     * table name from the class.
     */
    public static final Class[] cacheClasses = {PublicCache.class};

    public CacheDatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        for (Class cacheClass: cacheClasses) {
            sqLiteDatabase.execSQL(CacheTable.createTableSql(cacheClass));
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        for (Class cacheClass: cacheClasses) {
            String tableName = CacheTable.getTableName(cacheClass);
            // A class for which CacheTable yields no table name is skipped, so no DROP statement
            // without a table name is run.
            if(!TextUtils.isEmpty(tableName)){
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        }
        // Tables are recreated only after all the drops have run, so the rebuilt schema matches
        // the current class definitions.
        for (Class cacheClass: cacheClasses) {
            sqLiteDatabase.execSQL(CacheTable.createTableSql(cacheClass));
        }
    }

    public long insert(String tableName, ContentValues contentValues){
        SQLiteDatabase db = null;
        long result = -1;
        try{
            db = getWritableDatabase();
            // SQLiteDatabase.insert returns the new row id, or -1 on error; result also stays -1
            // if an exception is thrown before this call finishes.
            result = db.insert(tableName, null, contentValues);
        }catch (Exception e){
            // error happen
            DebugLog.error(" ERROR : insert->" + tableName + e.getMessage());
        }finally{
            // db is still null when getWritableDatabase itself threw, so only a database that was
            // opened gets closed; errors from close are ignored.
            if(db != null){
                try {
                    db.close();
                } catch (Exception e2) {
                }
            }
        }
        return result;
    }

    public long update(String tableName, ContentValues contentValues, String whereClause, String[] whereArgs){
        SQLiteDatabase db = null;
        long result = -1;
        try{
            db = getWritableDatabase();
            // Holds the number of rows changed; 0 means whereClause matched nothing.
            result = db.update(tableName, contentValues, whereClause, whereArgs);
        }catch (Exception e){
            // error happen
            DebugLog.error(" ERROR : update->" + tableName + " : " + e.getMessage());
        }finally{
            if(db != null){
                try {
                    db.close();
                } catch (Exception e2) {
                }
            }
        }
        return result;
    }

    public List query(String tableName, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, Class clazz) {
        SQLiteDatabase db = null;
        List queryList = null;
        Object cursorItem = null;
        Cursor cur = null;
        try{
            db = getReadableDatabase();
            cur = db.query(tableName, projection, selection,
                    selectionArgs, groupBy, having, sortOrder);
            // The list is created on the first row and sized from getCount, so a query with no
            // rows returns null, not an empty list.
            while(cur.moveToNext()){
                if(queryList == null){
                    queryList = new ArrayList(cur.getCount());
                }
                // CacheTable.readRow turns the current row into an object of clazz; a row for
                // which it returns null is left out of the result.
                cursorItem = CacheTable.readRow(cur, clazz);
                if(cursorItem != null){
                    queryList.add(cursorItem);
                }
            }
        }catch(ClassCastException e){
            // error happen
            DebugLog.error(" ERROR : find->" + tableName + " : " + e.getMessage());
        }finally{
            // The cursor is closed before the database it reads from.
            if(cur != null){
                try {
                    cur.close();
                } catch (Exception e2) {
                }
            }
            if(db != null){
                try {
                    db.close();
                } catch (Exception e2) {
                }
            }
        }

        return queryList;
    }

    public boolean delete(String tableName, String whereClause, String[] whereArgs){
        boolean result = true;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // The count of deleted rows is discarded, so true only means no exception occurred,
            // even when nothing matched.
            db.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            // error happen
            DebugLog.error(" ERROR : delete->" + tableName + " : " + e.getMessage());
            result = false;
        }finally{
            if(db != null){
                try {
                    db.close();
                } catch (Exception e2) {
                }
            }
        }
        return result;
    }

}
