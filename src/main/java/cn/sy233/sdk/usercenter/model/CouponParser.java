/*
 * Holds a parsed coupon list and its total; the list starts null.
 */
package cn.sy233.sdk.usercenter.model;

import java.util.List;

public class CouponParser {
    public List<CouponModel> couponList;
    public int couponTotal;
}
