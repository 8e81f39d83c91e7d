/*
 * Drives an in-process speed multiplier through native code, using the hook target and function id
 * from a SpeedModel, and suspends it during time windows from that model. One instance is created
 * lazily. If the bundled native library file is absent, applyHook returns -1 without reaching
 * native code. setSpeedModel must run before any speed method, because each one reads speedModel.
 * scheduleDisableTimes posts one DisableEndTask per upcoming window on CallbackDispatcher; when a
 * task fires it calls apply with acceleration off and speed 1, shows the window in a toast and
 * dispatches a configUpdate event.
 */
package cn.sy233.sdk.usercenter.controller;

import android.content.Context;
import android.widget.Toast;

import cn.sy233.CallbackDispatcher;
import cn.sy233.sdk.usercenter.model.SpeedModel;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class SpeedManager {

    /**
     * 最大加速倍数
     */
    public static final int MAX_SPEED = 10;

    private static final String CURRENT_SPEED_KEY = "currentSpeed";
    private static final String STATUS_KEY = "status";

    /**
     * 是否开启加速
     */
    private static boolean accelerating = false;
    /**
     * Shared multiplier that starts at 1. stopSpeed leaves it unchanged, so a later startSpeed
     * reapplies the last value.
     */
    private static int speed = 1;
    private boolean nativeLoaded = false;
    private static SpeedManager instance;
    private Context appContext;
    /**
     * Tasks posted but not yet run. Each task removes itself when it runs, and cancelPendingTasks
     * drains the rest.
     */
    private LinkedList<DisableEndTask> pendingTasks;
    private SpeedModel speedModel;

    private SpeedManager(Context context) {
        appContext = context.getApplicationContext();
        pendingTasks = new LinkedList<>();
        // The file is checked first, so a missing library leaves nativeLoaded false instead of
        // failing inside System.loadLibrary.
        nativeLoaded = new File(context.getApplicationInfo().nativeLibraryDir, "libcommoneyo.so").exists();
        if (nativeLoaded) System.loadLibrary("commoneyo");
    }

    /**
     * The first caller's context is kept; later contexts are ignored.
     */
    public static synchronized SpeedManager getInstance(Context context) {
        if (instance == null)
            instance = new SpeedManager(context);
        return instance;
    }

    public void setSpeedModel(SpeedModel model) {
        speedModel = model;
    }

    /**
     * Times are minutes since midnight. Example: at 13:50 (830), a window starting at 840 is
     * posted with a delay of 10 * 60 * 1000 = 600000 ms. A window whose start has passed is
     * skipped even if it is still running. A null or empty list returns before cancelling, so
     * earlier tasks stay posted.
     */
    public void scheduleDisableTimes(SpeedModel model){
        if (model.disableTimes == null || model.disableTimes.size() <= 0)
            return;
        cancelPendingTasks();
        for (SpeedModel.DisableTime disableTime : model.disableTimes) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            int currentTime = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            if (currentTime <= disableTime.startTime) {
                DisableEndTask task = new DisableEndTask(true);
                pendingTasks.push(task);
                CallbackDispatcher.getInstance().postDelayed(task, (disableTime.startTime - currentTime) * 60 * 1000);
            }
        }
    }

    public int enableSpeed() {
        return applyHook(speedModel.hookSo, speedModel.hookFunction, isAccelerating(), getSpeed());
    }

    public int startSpeed() {
        accelerating = true;
        return applyHook(speedModel.hookSo, speedModel.hookFunction, isAccelerating(), getSpeed());
    }

    /**
     * 获取加速倍率
     */
    public int getSpeed() {
        return speed;
    }

    /**
     * 设置加速倍率
     *
     * @param speed 加速倍率
     */
    public void setSpeed(int speed) {
        SpeedManager.speed = speed;
        applyHook(speedModel.hookSo, speedModel.hookFunction, isAccelerating(), speed);
    }

    /**
     * 停止加速
     */
    public void stopSpeed() {
        accelerating = false;
        applyHook(speedModel.hookSo, speedModel.hookFunction, false, 1);
    }

    /**
     * 是否开启加速，默认为false
     *
     * @return true = 开启加速；false = 未开启加速
     */
    public boolean isAccelerating() {
        return accelerating;
    }

    /**
     * 设置加速值
     *
     * @param flag 是否开启加速：true = 开启，false 关闭
     */
    public int applyHook(String hookSo, int hookFunction, boolean flag, int speed) {
        if (nativeLoaded)
            return apply(hookSo, hookFunction, flag, speed);
        else return -1;
    }

    public native void hook();

    private static native int apply(String hookSo, int hookFunction, boolean flag, int speed);

    class DisableEndTask implements Runnable {
        private boolean restoreOnEnd;

        public DisableEndTask(boolean restoreOnEnd) {
            this.restoreOnEnd = restoreOnEnd;
        }

        @Override
        public void run() {
            pendingTasks.remove(this);
            if (restoreOnEnd) {
                // Only the native state is reset; accelerating and speed keep their values, so
                // isAccelerating still reports true.
                applyHook(speedModel.hookSo, speedModel.hookFunction, false, 1);
                Toast.makeText(appContext, speedModel.getDisableTime(speedModel.isDisable()) + "时段禁止加速", Toast.LENGTH_SHORT).show();
                CallbackDispatcher.getInstance().dispatch("configUpdate", "SpeedPopup", true, speedModel);
            }
        }
    }

    public void cancelPendingTasks() {
        for (DisableEndTask pendingTask : pendingTasks) {
            CallbackDispatcher.getInstance().removeCallback(pendingTask);
        }
        pendingTasks.clear();
    }
}
