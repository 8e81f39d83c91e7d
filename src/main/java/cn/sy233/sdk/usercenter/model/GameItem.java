/*
 * Item being paid for, filled from goPay's name, price, order id and code.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 计费点
 */
public class GameItem implements Serializable {
    public String itemCode = "";
    public String itemName = "";
    public String gameOrderId = "";
    public int price;
}
