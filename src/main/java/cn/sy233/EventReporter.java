/*
 * Static entry points that turn page and custom events into ReportEvent objects and enqueue them
 * on the ReportManager singleton. Page durations come from pairing markActivityPaused with the
 * next reportActivityDuration call. The pause time is one static value shared by every activity.
 */
package cn.sy233;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {


    public static void init(Context context) {
    }

    //最近一次activity onPause的时间
    private static long lastPauseTime = 0;

    //上报activity停留的时间
    public static void reportActivityDuration(Context context) {
        long lastResumedTime = System.currentTimeMillis();
        // Measured from the last pause mark, not from this activity's own start: a pause at 10000
        // ms and a report at 13500 ms give a duration of 3500.
        long duration = lastResumedTime - lastPauseTime;

        // Skipped when no pause was ever marked, or when the gap reaches 864,000,000 ms (ten
        // days). That product still fits in an int.
        if (lastPauseTime == 0 || duration >= 24*60*60*1000*10){
            return;
        }

        ReportEvent event = new ReportEvent();
        // The context must be the activity itself, since its class's simple name is what gets
        // reported.
        String activityName = context.getClass().getSimpleName();

        event.type = 1; //activity展示时长
        event.activityName = activityName;
        event.duration = duration;
        event.time = System.currentTimeMillis();
        ReportManager.getInstance(context).enqueue(event);
    }

    //标识activity onPause时间，用于计算activity展示时长
    public static void markActivityPaused(Context context) {
        // Never reset after a report, so a later report without a new pause still measures from
        // this mark.
        lastPauseTime = System.currentTimeMillis();
    }

    public static void reportError(Context context, String errorMsg) {
        ReportManager.getInstance(context).reportError(errorMsg);
    }

    //上报指定页面进入
    public static void reportActivityOpen(Context context, String activityName) {
        ReportEvent event = new ReportEvent();

        event.type = 0; //启动流水
        event.activityName = activityName;
        event.time = System.currentTimeMillis();
        ReportManager.getInstance(context).enqueue(event);
    }

    //上报当前页面的进入
    public static void reportCurrentActivityOpen(Context context) {
        reportActivityOpen(context, context.getClass().getSimpleName());
    }

    //上报事件
    public static void reportEventId(Context context, String eventId) {
        // Sends a fresh empty mutable map as the params.
        reportEvent(context, eventId, new HashMap<String, Object>());
    }

    //上报事件
    public static void reportEvent(Context context, String eventId, Map<String, Object> eventParams) {
        // Delegates with an event duration of 0.
        reportEventWithDuration(context, eventId, eventParams, 0);
    }

    //上报事件
    public static void reportEventWithDuration(Context context, String eventId, Map<String, Object> eventParams, int eventDuration) {
        ReportEvent event = new ReportEvent();

        event.type = 3; //自定义事件
        event.time = System.currentTimeMillis();
        event.eventId = eventId;
        event.eventParams = eventParams;
        event.eventDuration = eventDuration;
        ReportManager.getInstance(context).enqueue(event);
    }

}
