/*
 * Static logging facade over android.util.Log that does nothing unless the public enabled flag is
 * set. When it is set, each message's tag is prefixed with the calling class's simple name, method
 * and line number, taken from the stack. Every level method checks the flag before building the
 * tag, so no stack trace is captured while logging is off.
 */
package cn.sy233;

import android.text.TextUtils;
import android.util.Log;

public class DebugLog {
    /**
     * Off by default; callers must set it to true before any level method produces output.
     */
    public static boolean enabled = false;

    /**
     * Prepended to the caller location with a colon; when null or empty, the tag is the location
     * alone.
     */
    public static String TAG = "x_log";

    private DebugLog() {
    }

    private static String buildTag() {
        // Index 0 is buildTag itself and index 1 is the public level method, so index 2 is that
        // method's caller; calling buildTag through one more helper would shift the reported
        // location.
        StackTraceElement ste = new Throwable().getStackTrace()[2];
        String className = ste.getClassName();
        // Keeps only the simple class name; with no dot, lastIndexOf gives -1 and substring(0)
        // keeps the whole name.
        className = className.substring(className.lastIndexOf(".") + 1);
        return TextUtils.isEmpty(TAG) ? String.format("%s.%s(L:%d)", className, ste.getMethodName(),
                ste.getLineNumber()) : TAG + ":" + String.format("%s.%s(L:%d)", className,
                ste.getMethodName(),
                ste.getLineNumber());
    }

    /**
     * 打印信息级别 - InFO
     */
    public static void info(String s) {
        if (!enabled) {
            return;
        }
        Log.i(buildTag(), s);
    }

    /**
     * 打印信息级别 - InFO
     */
    public static void info(String s, Throwable tr) {
        if (!enabled) {
            return;
        }
        Log.i(buildTag(), s, tr);
    }

    /**
     * 打印调试信息级别- DEBUG
     */
    public static void debug(String s) {
        if (!enabled) {
            return;
        }
        Log.d(buildTag(), s);
    }

    /**
     * 打印调试信息级别 - DEBUG
     */
    public static void debug(String s, Throwable tr) {
        if (!enabled) {
            return;
        }
        Log.d(buildTag(), s, tr);
    }

    /**
     * 打印详细信息级别 - verbose
     */
    public static void verbose(String s) {
        if (!enabled) {
            return;
        }
        Log.v(buildTag(), s);
    }

    /**
     * 打印详细信息级别 - verbose
     */
    public static void verbose(String s, Throwable tr) {
        if (!enabled) {
            return;
        }
        Log.v(buildTag(), s, tr);
    }

    /**
     * 打印警告信息级别 - WARN
     */
    public static void warn(String s) {
        if (!enabled) {
            return;
        }
        Log.w(buildTag(), s);
    }

    /**
     * 打印警告信息级别 - WARN
     */
    public static void warn(String s, Throwable tr) {
        if (!enabled) {
            return;
        }
        Log.w(buildTag(), s, tr);
    }

    /**
     * 打印警告信息级别 - WARN
     */
    public static void warn(Throwable tr) {
        if (!enabled) {
            return;
        }
        Log.w(buildTag(), tr);
    }

    /**
     * 打印错误信息级别 - ERROR
     */
    public static void error(String s) {
        if (!enabled) {
            return;
        }
        Log.e(buildTag(), s);
    }

    /**
     * 打印错误信息级别 - ERROR
     */
    public static void error(String s, Throwable tr) {
        if (!enabled) {
            return;
        }
        Log.e(buildTag(), s, tr);
    }

    /**
     * 打印无法预估错误信息级别 - WTF
     */
    public static void wtf(String s) {
        if (!enabled) {
            return;
        }
        Log.wtf(buildTag(), s);
    }

    /**
     * 打印无法预估错误信息级别 - WTF
     */
    public static void wtf(String s, Throwable tr) {
        if (!enabled) {
            return;
        }
        Log.wtf(buildTag(), s, tr);
    }

    /**
     * 打印无法预估错误信息级别 - WTF
     */
    public static void wtf(Throwable tr) {
        if (!enabled) {
            return;
        }
        Log.wtf(buildTag(), tr);
    }
}
