// Stand-in for the utdid library's file store interface (com.ta.utdid2.c.a.b, with its editor b.a): only the members c.java calls.
package com.ta.utdid2.c.a;

import java.util.Map;

/**
 * A SharedPreferences-like key/value store kept in a file.
 */
public interface b {
    long getLong(String key, long defValue);

    String getString(String key, String defValue);

    Map<String, ?> getAll();

    /**
     * the editor of this store
     */
    a a();

    /**
     * false when the backing file is gone, so the caller writes it again
     */
    boolean a_4();

    interface a {
        a a(String key, String value);

        a a(String key, int value);

        a a(String key, long value);

        a a(String key, float value);

        a a(String key, boolean value);

        /**
         * remove
         */
        a a(String key);

        /**
         * clear
         */
        a b();

        boolean commit();
    }
}
