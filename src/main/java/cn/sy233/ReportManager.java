/*
 * Collects ReportEvents in an in-memory queue and builds JSON payloads from them; login and device
 * reports go straight out as signed POST requests. enqueue pushes an event under the queue's lock
 * and then starts a new thread running flushTask. That task sorts the queued events by type into
 * four ReportBucket objects named opens, activitys, pagers and events. Device details are posted
 * only when the current device id differs from the "UUID" value cached after an earlier successful
 * login or device report. The singleton keeps the Context it was first created with.
 */
package cn.sy233;

import android.content.Context;
import android.os.Build;

import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报事件管理器
 * 包括用户行为事件，数据收集上报等
 */
public class ReportManager {
    /**
     * Created from whichever Context first reaches getInstance; later calls ignore their argument.
     */
    private static ReportManager instance;
    private static final String TAG = "ReportManager";

    private ScheduledThreadPoolExecutor executor;
    private Context context;

    /**
     * Locked on the list itself whenever events are added or distributed, since calling threads
     * and flush threads share it.
     */
    private LinkedList<ReportEvent> pendingEvents;
    /**
     * A single Runnable instance reused by every flush thread.
     */
    private Runnable flushTask;

    public synchronized static ReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReportManager(context);
        }
        return instance;
    }

    private ReportManager(Context context) {
        this.context = context;
        pendingEvents = new LinkedList<ReportEvent>();
        executor = new ScheduledThreadPoolExecutor(1);
        flushTask = new Runnable() {
            @Override
            public void run() {
                // Returns early on an empty queue, before any bucket is created.
                if (pendingEvents == null || pendingEvents.size() <= 0) {
                    return;
                }

                ReportBucket openBucket = new ReportBucket("opens");
                ReportBucket activityBucket = new ReportBucket("activitys");
                ReportBucket pagerBucket = new ReportBucket("pagers");
                ReportBucket eventBucket = new ReportBucket("events");

                // Holding the list's lock while iterating stops a concurrent enqueue from changing
                // the LinkedList mid-loop, which would throw ConcurrentModificationException.
                synchronized (pendingEvents) {
                    distributeEvents(pendingEvents, openBucket, activityBucket, pagerBucket, eventBucket);
                }
            }

            // Turns each ErrorInfo into a time and message map and collects them under the
            // "errors" key.
            private void putErrors(List<ErrorInfo> errors) {
                List<Object> errorArray = new ArrayList<Object>();
                for (ErrorInfo errorInfo : errors) {
                    errorArray.add(buildErrorMap(errorInfo));
                }
                Map<String, Object> errorMap = new HashMap<String, Object>();
                errorMap.put("errors", errorArray);
            }

            // Maps the bucket's own name to its JSON array of entries.
            private void putBucket(String name, ReportBucket bucket) {
                Map<String, Object> itemMap = new HashMap<String, Object>();
                itemMap.put(bucket.name, bucket.entries);
            }
        };
    }

    /**
     * Each event lands in exactly one bucket by type: 0 opens, 1 activity durations, 2 pagers, 3
     * custom events; any other type is dropped. Every bucket gets the built entry and the source
     * event together, so index i of entries matches index i of events. Because push adds at the
     * head, iteration visits the newest events first.
     */
    private void distributeEvents(List<ReportEvent> list, ReportBucket open, ReportBucket activity, ReportBucket pager, ReportBucket event) {
        for (ReportEvent evt : list) {
            switch(evt.type) {
                case 0: { //启动流水
                    open.entries.put(buildOpenJson(evt));
                    open.events.add(evt);
                    break;
                }
                case 1: { //activity展示时长
                    activity.entries.put(buildActivityJson(evt));
                    activity.events.add(evt);
                    break;
                }
                case 2: { //单独页面展示流水
                    pager.entries.put(buildPageMap(evt));
                    pager.events.add(evt);
                    break;
                }
                case 3: { //自定义事件
                    event.entries.put(buildEventJson(evt));
                    event.events.add(evt);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    private JSONObject buildActivityJson(ReportEvent evt) {
        JSONObject data = new JSONObject();
        try {
            data.put("activityName", evt.activityName);
            data.put("duration", evt.duration);
            // The package name is read from the stored context each time an entry is built.
            data.put("packageName", context.getPackageName());
            data.put("time", evt.time);
        } catch (JSONException e) {
            // this exception should never happen
            e.printStackTrace();
        }

        return data;
    }

    private JSONObject buildEventJson(ReportEvent evt) {
        JSONObject data = new JSONObject();
        try {
            data.put("eventParams", ApiRequest.toJsonObject(evt.eventParams));
            data.put("time", evt.time);
            data.put("eventId", evt.eventId);
            data.put("eventDuration", evt.eventDuration);
        } catch (JSONException e) {
            // this exception should never happen
            e.printStackTrace();
        }

        return data;
    }

    private Map<String, Object> buildPageMap(ReportEvent evt) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("", "");

        return data;
    }

    private JSONObject buildOpenJson(ReportEvent evt) {
        JSONObject data = new JSONObject();
        try {
            data.put("packageName", context.getPackageName());
            data.put("action", 1);
            data.put("time", evt.time);
            data.put("activityName", evt.activityName);
        } catch (JSONException e) {
            // this exception should never happen
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Builds the flat device-report body from the helper utilities and android.os.Build fields.
     */
    private Map<String, Object> buildDeviceInfo() {
        Map<String, Object> dev = new HashMap<String, Object>();
        dev.put("uuid", DeviceIdUtils.getDeviceId(this.context));
        dev.put("packageName", context.getPackageName());
        dev.put("imei", DeviceInfoUtil.getImei(context));
        dev.put("imsi", DeviceInfoUtil.getImsi(context));
        dev.put("model", Build.MODEL);
        dev.put("mac", DeviceInfoUtil.getMacAddress(context));
        dev.put("systemVer", Build.VERSION.RELEASE);
        dev.put("resolution", DeviceInfoUtil.getResolution(context));
        dev.put("devInfo", Build.DEVICE);
        dev.put("fingerprint", Build.FINGERPRINT);
        dev.put("releId", Build.ID);
        dev.put("product", Build.PRODUCT);
        dev.put("serial", Build.SERIAL);
        dev.put("radioVer", Build.getRadioVersion());
        dev.put("releTime", Build.TIME);

        return dev;
    }

    private Map<String, Object> buildErrorMap(ErrorInfo err) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("time", err.time);
        data.put("errorMsg", err.errorMsg);

        return data;
    }

    public void enqueue(ReportEvent event) {
        synchronized (pendingEvents) {
            // push inserts at the front of the list, so the queue is ordered newest first.
            pendingEvents.push(event);
        }
        // Each enqueue starts its own flush thread, so several can run at once; they take turns on
        // the list lock while distributing.
        flush();
    }

    public void reportError(String errMsg) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.errorMsg = errMsg;
        errorInfo.time = System.currentTimeMillis();

        flush();
    }

    /**
     * Sends one login event straight to the server instead of queuing it. The event has eventId
     * "550", isGuest 1 for guest logins and 0 otherwise, the game's appKey, the user's uid, and
     * the current sub-account id or an empty string when there is none.
     */
    public void reportLogin(final UserInfo userInfo) {
        ReportEvent loginEvent = new ReportEvent();
        GameInfo gameInfo = CacheManager.peekInstance().get("gameInfo");
        String token = CacheManager.peekInstance().getOrDefault("token", "");

        loginEvent.eventId = "550";
        Map<String, Object> eventParams = new HashMap<String, Object>();
        if (userInfo.loginModel.loginType == LoginModel.GUEST_TYPE) {
            eventParams.put("isGuest", 1);
        } else {
            eventParams.put("isGuest", 0);
        }
        eventParams.put("gameId", gameInfo.appKey);
        eventParams.put("uid", userInfo.uid);
        UserInfo.SubAccount subAccount = userInfo.getCurrentSubAccount();
        if (subAccount != null) {
            eventParams.put("id", subAccount.id);
        } else {
            eventParams.put("id", "");
        }
        loginEvent.time = System.currentTimeMillis();
        loginEvent.eventParams = eventParams;

        // The body carries the device id, the cached token and a one-element events array built
        // the same way as queued custom events.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uuid", DeviceIdUtils.getDeviceId(this.context));
        params.put("token", token);
        JSONArray eventArray = new JSONArray();
        eventArray.put(buildEventJson(loginEvent));
        params.put("events", eventArray);

        String url = "https://api.gameportal.example/sdk/rpt/events";
        ApiRequest.RequestBuilder builder = new ApiRequest.RequestBuilder();
        builder.setUrl(url).useSignedPost();
        builder.setParams(params);

        builder.build().enqueue(new HttpCallback() {

            @Override
            public void onFailure(int code, String reason) {
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                // Caching the current device id under "UUID" makes a later reportDevice skip its
                // upload for this device.
                CacheManager.peekInstance().put("UUID", DeviceIdUtils.getDeviceId(context));
            }
        });
    }

    /**
     * The cached id falls back to an empty string when nothing has been stored yet.
     */
    public void reportDevice() {
        //从缓存中取UUID，如果不相等再上报
        final String reportedUuid = CacheManager.peekInstance().getOrDefault("UUID", "");
        if (!DeviceIdUtils.getDeviceId(this.context).equals(reportedUuid)) {

            String url = "https://api.gameportal.example/sdk/rpt/device";
            ApiRequest.RequestBuilder builder = new ApiRequest.RequestBuilder();
            builder.setUrl(url).useSignedPost();

            Map<String, Object> deviceInfo = buildDeviceInfo();

            builder.setParams(deviceInfo);

            builder.build().enqueue(new HttpCallback() {

                @Override
                public void onFailure(int code, String reason) {
                }

                @Override
                public void onSuccess(int code, HttpResponse response) {
                    // After a success the same device id is not uploaded again by later calls.
                    CacheManager.peekInstance().put("UUID", DeviceIdUtils.getDeviceId(context));
                }
            });
        }
    }

    /**
     * Starts a new thread on every call rather than using a pool.
     */
    private void flush() {
        Thread thread = new Thread(flushTask);
        thread.start();
    }

    /**
     * Holds one category of events: name is the key putBucket uses, entries holds the JSON for
     * each event, and events holds the source objects in the same order.
     */
    class ReportBucket {
        public String name;
        public JSONArray entries;
        public List<ReportEvent> events;

        public ReportBucket(String name) {
            this.name = name;
            entries = new JSONArray();
            events = new ArrayList<ReportEvent>();
        }
    }
}
