/*
 * Serializable coupon record: strings start empty, three integer amounts start at zero, and
 * isSelect and isNull start false.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 优惠券
 */
public class CouponModel implements Serializable {
    public String couponId = "";
    public String couponName = "";
    public String couponDesc = "";
    public String limitTime = "";
    public String useTime = "";
    public int reduceMoney;
    public int limitMoney;
    public int couponPrice;
    public boolean isSelect;
    public boolean isNull;
}
