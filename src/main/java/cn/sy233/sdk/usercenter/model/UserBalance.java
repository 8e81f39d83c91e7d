/*
 * Serializable balance snapshot: integer amounts, a coupon total, an isPayPwd flag, and a disDec
 * and disVal pair.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 用户余额
 */
public class UserBalance implements Serializable {
    public int vMoney;
    public int pMoney;
    public int pGameMoney;
    public int totalcoupon;
    public boolean isPayPwd;
    public String disDec = "";
    public int disVal;
}
