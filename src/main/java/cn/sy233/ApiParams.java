/*
 * Holds a request's URL, a tag object and a map of parameters, read back through getters alone.
 */
package cn.sy233;

import java.util.Map;

public class ApiParams {
    private String url;
    private Object tag;
    private Map<String, Object> params;

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
