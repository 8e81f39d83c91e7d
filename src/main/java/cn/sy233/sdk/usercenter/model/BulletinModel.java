/*
 * Serializable notice record with three strings starting empty and an integer showCount.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 系统公告
 */
public class BulletinModel implements Serializable {
    public String newsId = "";
    public String newsName = "";
    public String newsContents = "";
    public int showCount;
}
