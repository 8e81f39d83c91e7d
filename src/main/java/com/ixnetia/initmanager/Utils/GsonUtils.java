package com.ixnetia.initmanager.Utils;

import com.alibaba.fastjson.JSON;

public class GsonUtils {

    /**
     * The value under key in a JSON object text, as a string; null when absent.
     */
    public static String getValue(String json, String key) {
        return JSON.parseObject(json).getString(key);
    }
}
