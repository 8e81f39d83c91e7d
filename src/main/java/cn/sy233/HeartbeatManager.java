/*
 * Reports session and heartbeat events for the logged-in sub-account to the SDK server. start
 * sends a session-start and a session-online event at once and, when no scheduler exists,
 * schedules a heartbeat event every ten minutes on one background thread; stop shuts that
 * scheduler down and can send a session-end event. sendEvent reads the UserInfo captured by start,
 * plus the game info and device UUID held in CacheManager, so start must run first and
 * CacheManager must already hold both values. Responses to the posted events are ignored.
 */
package cn.sy233;

import android.app.Activity;

import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.SocketEvent;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心跳上报管理类。
 */
public class HeartbeatManager {
	/**
	 * Values sent as eventId; EVENT_TIMER_TICK is not sent anywhere in this class.
	 */
	public final static int EVENT_SESSION_START = 0x01;
	public final static int EVENT_HEARTBEAT = 0x02;
	public final static int EVENT_TIMER_TICK = 0x03;
	public final static int EVENT_SESSION_ONLINE = 0x04;
	public final static int EVENT_SESSION_END = 0x05;
	
	private static HeartbeatManager instance;
	private UserInfo userInfo;
	private boolean started;
	private ScheduledExecutorService scheduler;
	private Activity activity;
	GameTimeDialog gameTimeDialog;
	
	/**
	 * Only the Activity from the first call is kept; later calls with another Activity get back
	 * the instance still bound to the first one.
	 */
	public static HeartbeatManager getInstance(Activity ctx){
		synchronized (HeartbeatManager.class) {
			if(instance == null){
				synchronized (HeartbeatManager.class) {
					if(instance == null){
						instance = new HeartbeatManager(ctx);
					}
				}
			}
			return instance;
		}
	}
	
	private HeartbeatManager(Activity ctx){
		activity = ctx;
	}
	
	/**
	 * The flag b has no effect; each call tries to send the start and online events again, even
	 * while heartbeats are already scheduled.
	 */
	public void start(boolean b){
		// UserInfo is reloaded on each start, so after an account switch the new account is
		// reported.
		userInfo = AccountController.getInstance(activity).getUserInfo();
		sendEvent(EVENT_SESSION_START);
		sendEvent(EVENT_SESSION_ONLINE);

		// A non-null scheduler means heartbeats are already running, so repeated start calls do
		// not add extra timers.
		if(scheduler == null){
			DebugLog.error("创建定时任务");
			scheduler = Executors.newSingleThreadScheduledExecutor();
			/**
			 *
			 * Runnable command, 执行的命令
			 * long initialDelay,  延迟时长
			 * long delay, 循环执行的时长 **每隔这个时间段运行一次**
			 * TimeUnit unit)  执行任务的时间单位
			 * */
			scheduler.scheduleAtFixedRate(new Runnable() {

				private int count = 0;
				// With an initial delay of 0, the first heartbeat goes out right after the two
				// start events, and then one follows every ten minutes.
				public void run() {
					sendEvent(EVENT_HEARTBEAT);
				}
			}, 0, 10, TimeUnit.MINUTES);
		}else{
			DebugLog.error("定时任务正在执行...");
		}

	}
	
	public void stop(boolean sendEndEvent){
		DebugLog.error("停止定时任务");
       // The scheduler is set to null after shutdown so the next start creates a fresh one;
       // shutdown lets a heartbeat that is already running finish.
       if(scheduler != null && !scheduler.isShutdown()){
    	   scheduler.shutdown();
    	   scheduler = null;
       }

       // SdkMain passes false from onActivityPause and true from logout, so only logging out
       // reports the end of the session.
       if(sendEndEvent)
    	   sendEvent(EVENT_SESSION_END);
	}
	
	private void sendEvent(int eventId){

		Map<String,Object> params = new HashMap<>();
		
		// Without a current sub-account nothing is sent, so events before a sub-account is logged
		// in are dropped.
		if(userInfo.getCurrentSubAccount() == null){
			DebugLog.error("小号未登录");
			return ;
		}
		GameInfo gameInfo = CacheManager.peekInstance().get("gameInfo");
		// HeaderUUID is the device id that SdkMain stores during account setup.
		String uuid = CacheManager.peekInstance() == null?"":CacheManager.peekInstance().get("HeaderUUID");
		JSONObject paramsJson = new JSONObject();
		
		// The same seven fields fill both a Map for the SocketEvent and a JSONObject; the request
		// below posts the JSON form.
		params.put("uuid", uuid);
		params.put("token", userInfo.token);
		params.put("isGuest", userInfo.isGuest());
		params.put("appKey", gameInfo.appKey);
		params.put("gamePlatform", "android");
		params.put("uid", userInfo.uid);
		params.put("sid", userInfo.getCurrentSubAccount().id);
		
		try {
			paramsJson.put("uuid", uuid);
			paramsJson.put("token", userInfo.token);
			paramsJson.put("isGuest", userInfo.isGuest());
			paramsJson.put("appKey", gameInfo.appKey);
			paramsJson.put("gamePlatform", "android");
			paramsJson.put("uid", userInfo.uid);
			paramsJson.put("sid", userInfo.getCurrentSubAccount().id);
		} catch (JSONException ignored) {
		}

		SocketEvent event = new SocketEvent();
		event.eventId = eventId;
		event.params = params;
		event.sid = userInfo.getCurrentSubAccount().id;
		
		ApiRequest.RequestBuilder builder = new ApiRequest.RequestBuilder();
		builder.useSignedPost()
				   .setUrl("https://api.gamesdk.example/sdk/idcard/v16/heartbeat")
				   .setTag("https://api.gamesdk.example/sdk/idcard/v16/heartbeat");


		// The request carries eventId and sid at the top level, with the full field set nested
		// under params.
		builder.putParam("eventId", eventId);
		builder.putParam("sid", userInfo.getCurrentSubAccount().id);
		builder.putParam("params", paramsJson);


		// Sent asynchronously; both callbacks are empty, so the result of a report does not change
		// any state here.
		builder.build().enqueue(new HttpCallback<String>() {

			@Override
			public void onSuccess(int code, HttpResponse<String> response) {
			}

			@Override
			public void onFailure(int code, String message) {
			}
		});
		
	}
}
