/*
 * Carries one socket event: numeric id, named parameters and sid.
 */
package cn.sy233.sdk.usercenter.model;

import java.util.Map;

public class SocketEvent {
    public int eventId;
    public Map<String, Object> params;
    public String sid;
}
