package cn.sy233;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The server's answer: {"status":int,"message":String,"data":...}.
 */
public class HttpResponse<T> {
    public int httpCode;
    public int status;
    public String message;
    public T data;
    public String body;
    public String text;

    @SuppressWarnings("unchecked")
    public void parse(String body, Class clazz) {
        this.body = body;
        try {
            JSONObject json = JSON.parseObject(body);
            status = json.getIntValue("status");
            message = json.getString("message");
            Object raw = json.get("data");
            text = raw == null ? null : raw instanceof String ? (String) raw : JSON.toJSONString(raw);
            if (raw != null) {
                data = (T) (clazz == null ? text : JSON.parseObject(text, clazz));
            }
        } catch (Exception e) {
            status = httpCode;
            message = body;
        }
    }
}
