/*
 * A single callback that receives a payment's result code and message.
 */
package cn.sy233.sdk.sdkcallback;

public interface IPayResultCallback {
    void payResult(int code, String msg);
}
