/*
 * Stores PublicCache objects in a SQLite table named after the class's simple name, with one
 * column for each public non-static field. The same field list from columns builds the CREATE
 * TABLE text, fills insert's values and guides readRow. Those three stay aligned only while the
 * class's fields are unchanged. The SQL itself runs through CacheDatabaseHelper, and the single
 * instance holds the application context.
 */
package cn.sy233;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.sy233.sdk.publiccache.PublicCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存表：每个缓存类一张表，表名为类名。String字段存为TEXT，其余字段以Java序列化后的BLOB保存
 */
class CacheTable {

    /**
     * Created lazily; getInstance is synchronized so that two threads cannot each build a helper.
     */
    private static CacheTable instance;
    private CacheDatabaseHelper dbHelper;

    private CacheTable(Context context) {
        dbHelper = new CacheDatabaseHelper(context);
    }

    public static synchronized CacheTable getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton never holds an activity.
            instance = new CacheTable(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 查询表中所有记录，没有记录时返回null
     */
    public <T> List<T> queryAll(Class<T> clazz) {
        return dbHelper.query(getTableName(clazz), null, null, null, null, null, null, clazz);
    }

    public void insert(PublicCache cache) {
        ContentValues values = new ContentValues();
        try {
            // Reflects over PublicCache's public fields, so the row matches the table that
            // createTableSql builds for that class.
            for (Field field : columns(PublicCache.class)) {
                Object value = field.get(cache);
                if (field.getType() == String.class) {
                    values.put(field.getName(), (String) value);
                } else {
                    // A null non-string value is stored as SQL NULL rather than a serialized null,
                    // and readRow later skips such columns.
                    values.put(field.getName(), value == null ? null : serialize(value));
                }
            }
        } catch (Exception e) {
            // Any reflection or serialization failure logs and drops the whole insert, so no
            // partial row is written.
            DebugLog.error(" ERROR : insert->" + cache.key + " : " + e.getMessage());
            return;
        }
        dbHelper.insert(getTableName(PublicCache.class), values);
    }

    public void delete(PublicCache cache) {
        // Matches rows on the key column, removing every row with that key.
        dbHelper.delete(getTableName(PublicCache.class), "key = ?", new String[]{cache.key});
    }

    public void clear() {
        // A null where clause deletes every row but keeps the table.
        dbHelper.delete(getTableName(PublicCache.class), null, null);
    }

    public static String getTableName(Class clazz) {
        return clazz.getSimpleName();
    }

    public static String createTableSql(Class clazz) {
        // Example: a class Foo with public String a and public int b gives CREATE TABLE IF NOT
        // EXISTS Foo (a TEXT, b BLOB).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(clazz)).append(" (");
        boolean first = true;
        for (Field field : columns(clazz)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(field.getName()).append(field.getType() == String.class ? " TEXT" : " BLOB");
        }
        return sql.append(")").toString();
    }

    /**
     * 把当前行读成clazz的对象。无法反序列化的字段保持为null
     */
    public static Object readRow(Cursor cursor, Class clazz) {
        Object row;
        try {
            // Needs an accessible no-argument constructor; without one the whole row reads as
            // null.
            row = clazz.newInstance();
        } catch (Exception e) {
            return null;
        }
        for (Field field : columns(clazz)) {
            int index = cursor.getColumnIndex(field.getName());
            // A column missing from the cursor, or one holding NULL, leaves the field at its
            // default value.
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            try {
                if (field.getType() == String.class) {
                    field.set(row, cursor.getString(index));
                } else {
                    field.set(row, deserialize(cursor.getBlob(index)));
                }
            } catch (Exception e) {
                // The catch is per field, so one bad blob leaves only that field null while the
                // rest of the row is still filled.
                DebugLog.error(" ERROR : readRow->" + field.getName() + " : " + e.getMessage());
            }
        }
        return row;
    }

    private static List<Field> columns(Class clazz) {
        List<Field> fields = new ArrayList<>();
        // getFields returns only public fields, inherited ones included. Their order is not fixed,
        // but insert and readRow both go by column name, so order does not matter.
        for (Field field : clazz.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static byte[] serialize(Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(value);
        // Closing flushes the object stream's buffered data before the bytes are taken.
        out.close();
        return bytes.toByteArray();
    }

    private static Object deserialize(byte[] data) throws Exception {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
