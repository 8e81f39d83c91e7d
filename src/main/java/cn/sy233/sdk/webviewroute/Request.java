/*
 * Carries one JavaScript call: the method name, its parameters and the id used to answer it.
 */
package cn.sy233.sdk.webviewroute;

import java.util.Collections;
import java.util.Map;

public class Request {
    public String methodName;
    public Map<String, Object> parameters = Collections.emptyMap();
    public String callbackId;
    public String getParamter(String key){
        // Missing keys and null values give null; any other value is turned into its toString().
        return parameters.get(key)==null?null:parameters.get(key).toString();
    }
}
