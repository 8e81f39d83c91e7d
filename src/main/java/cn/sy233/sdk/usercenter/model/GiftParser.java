/*
 * Wraps a gift list that starts as an empty ArrayList, not null.
 */
package cn.sy233.sdk.usercenter.model;

import java.util.ArrayList;
import java.util.List;

public class GiftParser {
    public List<GiftModel> gifts = new ArrayList<>();
}
