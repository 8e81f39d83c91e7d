/*
 * Keeps key-value data in two copies, the app SharedPreferences named prefsName and a copy
 * obtained through d for a directory under the external storage root, and reconciles them at
 * construction using the t or t2 timestamps. putString and remove stage changes in editors for
 * both copies, prepared by c(), and nothing is stored until commit, which stamps t, fetches the
 * preferences again and may create the external copy late once storage is mounted. getString
 * prefers a non-empty local value and falls back to the external copy. Storage state decides
 * access: mounted allows reading and writing, mounted_ro only reading.
 */
package com.ta.utdid2.c.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.b.a.i;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * 数据同时保存在SharedPreferences和外部存储目录中，按时间戳"t"/"t2"同步两份数据
 */
public class c {
    //SharedPreferences文件名
    private String e = "";
    //外部存储下的目录名
    private String f = "";
    /**
     * Local copy; stays null without a Context, and every local branch then skips it.
     */
    private SharedPreferences a = null;
    private boolean g = false;
    //外部存储可读
    private boolean h = false;
    //外部存储可写
    private boolean i_2 = false;
    //外部存储中的副本
    private b a_4 = null;
    /**
     * Local editor, created lazily by c() and never reset, so writes after a commit go through the
     * same editor.
     */
    private SharedPreferences.Editor a_5 = null;
    /**
     * Editor for a_4; c() only creates it while external storage is writable.
     */
    private b.a a_6 = null;
    private Context mContext = null;
    /**
     * Kept so that a_4 can be fetched again from it after writes.
     */
    private d a_7 = null;
    //为true时按"t2"比较两份数据
    private boolean j = false;

    public c(Context mContext, String dirName, String prefsName, boolean autoSync, boolean useSecondTimestamp) {
        this.g = autoSync;
        this.j = useSecondTimestamp;
        this.e = prefsName;
        this.f = dirName;
        this.mContext = mContext;
        long localTime = 0L;
        if (mContext != null) {
            this.a = mContext.getSharedPreferences(prefsName, 0);
            // 0 when the key is absent or there is no Context.
            localTime = this.a.getLong("t", 0L);
        }
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Apart from the i.a case, only mounted grants write access and only mounted or mounted_ro
        // grant read access; any other state turns both off.
        if (i.a(state)) {
            this.i_2 = false;
            this.h = false;
        } else if (state.equals("mounted")) {
            this.i_2 = true;
            this.h = true;
        } else if (state.equals("mounted_ro")) {
            this.i_2 = false;
            this.h = true;
        } else {
            this.i_2 = false;
            this.h = false;
        }
        long externalTime = 0L;
        // Any exception while fetching the external copy leaves externalLoaded false, which skips
        // reconciliation.
        if ((this.h || this.i_2) && mContext != null && !i.a(dirName)) {
            this.a_7 = a(dirName);
            if (this.a_7 != null) {
                boolean externalLoaded = false;
                try {
                    this.a_4 = this.a_7.a(prefsName, 0);
                    externalTime = this.a_4.getLong("t", 0L);
                    externalLoaded = true;
                } catch (Exception ex) {
                }
                if (externalLoaded) {
                    try {
                        // The copy with the newer t replaces the other wholesale, and on a tie
                        // local is copied out. Example: local t=200, external t=100 copies local
                        // to external.
                        if (!useSecondTimestamp) {
                            //较新的一份覆盖另一份
                            if (localTime > externalTime) {
                                a(this.a, this.a_4);
                                this.a_4 = this.a_7.a(prefsName, 0);
                            } else if (localTime < externalTime) {
                                a(this.a_4, this.a);
                                this.a = mContext.getSharedPreferences(prefsName, 0);
                            } else if (localTime == externalTime) {
                                a(this.a, this.a_4);
                                this.a_4 = this.a_7.a(prefsName, 0);
                            }
                        } else {
                            // Here the smaller nonzero t2 wins, so the earliest stamped copy
                            // survives: local 100, external 200 copies local out. A side with t2
                            // of 0 was never stamped and loses.
                            localTime = this.a.getLong("t2", 0L);
                            externalTime = this.a_4.getLong("t2", 0L);
                            if (localTime < externalTime && localTime > 0L) {
                                a(this.a, this.a_4);
                                this.a_4 = this.a_7.a(prefsName, 0);
                            } else if (localTime > externalTime && externalTime > 0L) {
                                a(this.a_4, this.a);
                                this.a = mContext.getSharedPreferences(prefsName, 0);
                            } else if (localTime == 0L && externalTime > 0L) {
                                a(this.a_4, this.a);
                                this.a = mContext.getSharedPreferences(prefsName, 0);
                            } else if (externalTime == 0L && localTime > 0L) {
                                a(this.a, this.a_4);
                                this.a_4 = this.a_7.a(prefsName, 0);
                            } else if (localTime == externalTime) {
                                a(this.a, this.a_4);
                                this.a_4 = this.a_7.a(prefsName, 0);
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
        // Compares the values read before copying (t, or t2 in t2 mode) and fires when they differ
        // or both are 0. Outside t2 mode both copies get a fresh t2; in t2 mode only when neither
        // had one, so an existing t2 is never moved.
        if (localTime != externalTime || localTime == 0L && externalTime == 0L) {
            long currentTimeMillis = System.currentTimeMillis();
            if (!this.j || this.j && localTime == 0L && externalTime == 0L) {
                if (this.a != null) {
                    SharedPreferences.Editor editor = this.a.edit();
                    editor.putLong("t2", currentTimeMillis);
                    editor.commit();
                }
                try {
                    if (this.a_4 != null) {
                        b.a externalEditor = this.a_4.a();
                        externalEditor.a("t2", currentTimeMillis);
                        externalEditor.commit();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    //打开外部存储目录中的副本
    private d a(String dirName) {
        // The result is also stored in a_7, which commit uses to fetch a_4 again.
        File dir = a_4(dirName);
        if (dir != null) {
            this.a_7 = new d(dir.getAbsolutePath());
            return this.a_7;
        }
        return null;
    }

    //外部存储根目录下的目录，不存在时创建
    private File a_4(String dirName) {
        File root = Environment.getExternalStorageDirectory();
        if (root != null) {
            // Path is root, separator and dirName; the File is returned whether or not mkdirs
            // succeeds.
            File dir = new File(String.format("%s%s%s", root.getAbsolutePath(), File.separator, dirName));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }
        return null;
    }

    //用本地数据覆盖外部副本
    private void a(SharedPreferences preferences, b external) {
        // Calls the editor's b() and then copies every local entry, t included; values other than
        // String, Integer, Long, Float and Boolean are dropped. Nothing happens if either side or
        // the editor is null.
        if ((preferences == null) || (external == null)) {
            return;
        }
        b.a editor = external.a();
        if (editor != null) {
            editor.b();
            Iterator iterator = preferences.getAll().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                if ((value instanceof String)) {
                    editor.a(key, (String) value);
                } else if ((value instanceof Integer)) {
                    editor.a(key, ((Integer) value).intValue());
                } else if ((value instanceof Long)) {
                    editor.a(key, ((Long) value).longValue());
                } else if ((value instanceof Float)) {
                    editor.a(key, ((Float) value).floatValue());
                } else if ((value instanceof Boolean)) {
                    editor.a(key, ((Boolean) value).booleanValue());
                }
            }
            editor.commit();
        }
    }

    //用外部副本覆盖本地数据
    private void a(b external, SharedPreferences preferences) {
        // Mirror of the method above: local preferences are cleared, refilled from the external
        // copy with the same five types and committed.
        if ((external == null) || (preferences == null)) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.clear();
            Iterator iterator = external.getAll().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                if ((value instanceof String)) {
                    editor.putString(key, (String) value);
                } else if ((value instanceof Integer)) {
                    editor.putInt(key, ((Integer) value).intValue());
                } else if ((value instanceof Long)) {
                    editor.putLong(key, ((Long) value).longValue());
                } else if ((value instanceof Float)) {
                    editor.putFloat(key, ((Float) value).floatValue());
                } else if ((value instanceof Boolean)) {
                    editor.putBoolean(key, ((Boolean) value).booleanValue());
                }
            }
            editor.commit();
        }
    }

    //外部副本返回false时重新提交
    private boolean b() {
        // Returns the result of a_4.a_4() and calls commit when it is false; false when there is
        // no external copy. Callers such as getString can therefore trigger a commit.
        if (this.a_4 != null) {
            boolean result = this.a_4.a_4();
            if (!result) {
                commit();
            }
            return result;
        }
        return false;
    }

    //准备两份数据的编辑器
    private void c() {
        // Runs before every put and remove; once made, both editors persist across commits.
        if (this.a_5 == null && this.a != null) {
            this.a_5 = this.a.edit();
        }
        if (this.i_2 && this.a_6 == null && this.a_4 != null) {
            this.a_6 = this.a_4.a();
        }
        b();
    }

    public void putString(String key, String value) {
        // Key t is refused because commit sets it; the value is staged in both editors and stored
        // only on commit().
        if (!i.a(key) && !key.equals("t")) {
            c();
            if (this.a_5 != null) {
                this.a_5.putString(key, value);
            }
            if (this.a_6 != null) {
                this.a_6.a(key, value);
            }
        }
    }

    public void remove(String key) {
        // Same guard and staging as putString, for removal.
        if (!i.a(key) && !key.equals("t")) {
            c();
            if (this.a_5 != null) {
                this.a_5.remove(key);
            }
            if (this.a_6 != null) {
                this.a_6.a(key);
            }
        }
    }

    public boolean commit() {
        long currentTimeMillis = System.currentTimeMillis();
        boolean result = true;
        if (this.a_5 != null) {
            // Example: a commit at 1000 ms sets local t=1000, so the next construction treats
            // local as newer than an external copy stamped 900.
            if ((!this.j) && (this.a != null)) {
                this.a_5.putLong("t", currentTimeMillis);
            }
            if (!this.a_5.commit()) {
                result = false;
            }
        }
        if ((this.a != null) && (this.mContext != null)) {
            // The preferences are fetched again after the commit.
            this.a = this.mContext.getSharedPreferences(this.e, 0);
        }
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!i.a(state)) {
            if (state.equals("mounted")) {
                // External copy missing since construction but storage now writable: it is created
                // here, local is copied out (or, in t2 mode, external copied in), and a new editor
                // is kept for later writes.
                if (this.a_4 == null) {
                    d store = a(this.f);
                    if (store != null) {
                        this.a_4 = store.a(this.e, 0);
                        if (!this.j) {
                            a(this.a, this.a_4);
                        } else {
                            a(this.a_4, this.a);
                        }
                        this.a_6 = this.a_4.a();
                    }
                } else if (this.a_6 != null && !this.a_6.commit()) {
                    result = false;
                }
            }
            // a_4 is fetched again from a_7 when storage is mounted, or read-only with an existing
            // copy.
            if ((state.equals("mounted")) || ((state.equals("mounted_ro")) && (this.a_4 != null))) {
                try {
                    if (this.a_7 != null) {
                        this.a_4 = this.a_7.a(this.e, 0);
                    }
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    public String getString(String key) {
        // Example: local "x" returns "x"; local empty or missing returns the external value, or ""
        // without an external copy.
        b();
        if (this.a != null) {
            String value = this.a.getString(key, "");
            if (!i.a(value)) {
                return value;
            }
        }
        if (this.a_4 != null) {
            return this.a_4.getString(key, "");
        }
        return "";
    }
}
