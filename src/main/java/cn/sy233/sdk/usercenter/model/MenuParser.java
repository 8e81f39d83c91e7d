/*
 * Holds a parsed list of menu entries; the list starts null.
 */
package cn.sy233.sdk.usercenter.model;

import java.util.List;

public class MenuParser {
    public List<MenuItem> menu;
}
