/*
 * Converts dp to pixels through one rounding method, with four other names that forward to it.
 */
package cn.sy233;

import android.content.Context;

/**
 * dp to px; the five names are the spellings the callers use.
 */
public class DensityUtils {

    public static int toPx(Context context, float dp) {
        // Scales dp by the screen density and rounds half up: for example, 10dp at density 2.75
        // gives 27.5 + 0.5 = 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return toPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return toPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return toPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return toPx(context, dp);
    }
}
