/*
 * Holds compile-time build constants: build type, version code and name, a debug flag set off, and
 * two empty strings.
 */
package cn.sy233;

public final class SdkConfig {
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "2.4.2";
    public static final boolean DEBUG = false;
    public static final String EMPTY_EXTRA = "";
    public static final String EMPTY_BASE = "";
}
