/*
 * Plain data holder for one queued analytics event. type decides which fields the builders read:
 * activityName for types 0 and 1, duration for type 1, and eventId, eventParams and eventDuration
 * for type 3.
 */
package cn.sy233;

import java.util.Collections;
import java.util.Map;

public class ReportEvent {
    public long id;
    //事件触发的时间
    public long time = 0;
    //0:启动流水 1:activity展示时长 2:单独页面展示流水 3:自定义事件
    public int type;
    public String activityName = "";
    //单独页面打开数据上报
    public String pagerName = "";
    public int openCount = 0;
    public long duration = 0;

    //自定义事件
    public String eventId = "";
    /**
     * Defaults to an immutable empty map, so callers must assign their own map rather than add
     * entries to this one.
     */
    public Map<String, Object> eventParams = Collections.emptyMap();
    public int eventDuration = 0;

    public int state = 0;
    public int flags = 0;

    @Override
    public String toString() {
        return "ReportEvent{" +
                "id=" + id +
                ", time=" + time +
                ", type=" + type +
                ", activityName='" + activityName + '\'' +
                ", pagerName='" + pagerName + '\'' +
                ", openCount=" + openCount +
                ", duration=" + duration +
                ", eventId='" + eventId + '\'' +
                ", eventParams=" + eventParams +
                ", eventDuration=" + eventDuration +
                ", state=" + state +
                '}';
    }
}
