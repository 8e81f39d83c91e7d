/*
 * Serializable holder of two strings, both starting empty, not null.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 支付宝下单结果
 */
public class AlipayModel implements Serializable {
    public String tradeNo = "";
    public String responseBody = "";
}
