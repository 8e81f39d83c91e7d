/*
 * Serializable pair of strings, appKey and channelId, both starting empty.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 游戏信息
 */
public class GameInfo implements Serializable {
    public String appKey = "";
    public String channelId = "";
}
