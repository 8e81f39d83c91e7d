/*
 * Holds a URL and a parameter map fixed at construction; getParams returns the very map reference
 * that was passed in.
 */
package cn.sy233;

import java.util.Map;

public class RequestParams {
    private final String url;
    private final Map<String, String> params;

    public RequestParams(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
