/*
 * Process-wide click limiter: tryAcquire succeeds only when more than 1200 ms have passed since
 * the last success and records that time, while reset lets the next call succeed.
 */
package cn.sy233;

public class ClickThrottle {
    private static long lastTime;
    private static final long INTERVAL_MS = 1200L;
    public static boolean tryAcquire() {
        if (System.currentTimeMillis() - lastTime > INTERVAL_MS) {


            lastTime = System.currentTimeMillis();

            return true;

        } else {

            return false;

        }
    }
    public static void reset() {
        lastTime = 0;
    }
}
