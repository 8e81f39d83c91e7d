// Stand-in for the utdid library's string helper (com.ta.utdid2.b.a.i): only a(String), as c.java calls it.
package com.ta.utdid2.b.a;

public class i {
    /**
     * true when the string is null or empty
     */
    public static boolean a(String str) {
        return str == null || str.length() == 0;
    }
}
