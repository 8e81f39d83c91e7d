/*
 * Holds server speed settings: whether speed is enabled, the native hook target, and the daily
 * windows, in minutes since midnight, when speed is blocked.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SpeedModel implements Serializable {

    public boolean isEnable = false;
    public String hookSo="";
    public int hookFunction;
    public List<DisableTime> disableTimes;

    public DisableTime isDisable(){
        // A null or empty list means speed is never blocked. Both ends of a window are inclusive,
        // and a window with startTime above endTime never matches, since no minute satisfies both
        // bounds. The first match in list order is returned.
        if (disableTimes == null || disableTimes.size() == 0)
            return null;
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int currentTime = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        for (DisableTime time : disableTimes) {
            if (time.startTime <= currentTime && currentTime <= time.endTime) {
                return time;
            }
        }
        return null;
    }

    public String getDisableTime(DisableTime time){
        // Example: 545 and 1230 give 9:05 and 20:30, formatted as "09:05-20:30" with single digits
        // zero-padded.
        int startHour = time.startTime / 60;
        int startMinute = time.startTime % 60;
        int endHour = time.endTime / 60;
        int endMinute = time.endTime % 60;
        String disableTime = (startHour < 10 ? "0" + startHour : startHour) +":"+ (startMinute < 10 ? "0" + startMinute : startMinute)+ "-" + (endHour < 10 ? "0" + endHour : endHour) +":"+ (endMinute < 10 ? "0" + endMinute : endMinute);
        return disableTime;
    }

    public static class DisableTime implements Serializable {
        public int startTime;
        public int endTime;
    }
}
