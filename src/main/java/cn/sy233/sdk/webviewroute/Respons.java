/*
 * Reply to one JavaScript call, starting at code 200 with a default message, sent back through the
 * shared bridge.
 */
package cn.sy233.sdk.webviewroute;

public class Respons {
    public String path;
    public int reCode = 200;
    public String reMsg = "成功";
    public Object data;
    public String callbackId;


    public Respons(String id) {
        this.callbackId = id;
    }

    public void returnRespons() {
        WebViewJsBridge.getInstance().respone(Respons.this);
    }

}
