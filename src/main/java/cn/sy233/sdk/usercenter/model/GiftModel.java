/*
 * Serializable gift record: strings start empty, counts at zero, isReceive false, and expireData
 * is a long defaulting to zero.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 礼包
 */
public class GiftModel implements Serializable {
    public String giftId = "";
    public String giftName = "";
    public String giftDetail = "";
    public String giftUsage = "";
    public String giftCode = "";
    public int giftRemain;
    public int giftCount;
    public boolean isReceive;
    public long expireData;
}
