/*
 * Serializable menu entry whose fields can be set directly, through the empty constructor that
 * keeps the empty-string defaults, or through the eight-argument constructor, which sets every
 * field except isnew.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 用户中心菜单项
 */
public class MenuItem implements Serializable {
    public String name = "";
    public String url = "";
    public boolean isorgmenu;
    public String iconpath = "";
    public String key = "";
    public int id;
    public int sort;
    public boolean iscanguest;
    public boolean isnew;

    public MenuItem() {
    }

    /**
     * Passing null for a string argument stores null, replacing that field's empty default.
     */
    public MenuItem(String name, String url, boolean isorgmenu, String iconpath, String key, int id, int sort, boolean iscanguest) {
        this.name = name;
        this.url = url;
        this.isorgmenu = isorgmenu;
        this.iconpath = iconpath;
        this.key = key;
        this.id = id;
        this.sort = sort;
        this.iscanguest = iscanguest;
    }
}
