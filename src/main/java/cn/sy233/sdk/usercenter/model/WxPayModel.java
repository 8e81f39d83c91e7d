/*
 * Serializable pair of strings, tradeNo and tradeType, both starting empty.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 微信下单结果
 */
public class WxPayModel implements Serializable {
    public String tradeNo = "";
    public String tradeType = "";
}
