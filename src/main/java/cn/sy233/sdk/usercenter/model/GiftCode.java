/*
 * Serializable holder of one received code string, starting empty, not null.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 领取到的礼包码
 */
public class GiftCode implements Serializable {
    public String giftCode = "";
}
