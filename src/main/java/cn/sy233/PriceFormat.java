/*
 * Formats numbers for display through formatDecimal. Discounts are shown as one-decimal figures
 * with a 折 suffix, and amounts in cents as grouped values with two decimals.
 */
package cn.sy233;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PriceFormat {


    /**
     * 将10表示着1折，以此函数规律
     */
    public static String formatDiscount(int num){
        // Example: 85 gives 8.5 and then "8.5折"; 0 hits the zero check and gives "0.00折".
        return formatDecimal(new BigDecimal(num/10f),"0.0")+"折";
    }
    /**
     * 格式化成字符串
     */
    public static String formatDecimal(BigDecimal bigDecimal, String style) {
        if (bigDecimal == null || "0".equals(bigDecimal.toString())) {
            return "0.00";
        }
        return new DecimalFormat(style).format(bigDecimal);
    }

    /**
     * 格式化为人民币价格(分格式)
     */
    public static String formatPrice(long price) {
        price = Math.abs(price);
        // The sign is dropped first. Example: -123456 cents becomes 1234.56 and then "1,234.56".
        float temp = Float.valueOf(price) / 100;
        return formatDecimal(new BigDecimal(temp), "###,##0.00");
    }
}
