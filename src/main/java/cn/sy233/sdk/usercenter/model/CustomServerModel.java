/*
 * Serializable holder of one string, cQQ, starting empty, not null.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 客服信息
 */
public class CustomServerModel implements Serializable {
    public String cQQ = "";
}
