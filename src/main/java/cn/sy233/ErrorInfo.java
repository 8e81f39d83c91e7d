/*
 * Holds one error message with its time, count, code and id.
 */
package cn.sy233;

public class ErrorInfo {
    public long id;
    public long time;
    public String errorMsg;
    public int count = 0;

    public int code;
}
