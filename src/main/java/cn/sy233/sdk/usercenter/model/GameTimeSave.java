/*
 * Stores one user's accumulated play time and start time; isDisable is true once playTime is
 * strictly above the guest limit or the regular limit from ApiUrls.
 */
package cn.sy233.sdk.usercenter.model;

import cn.sy233.ApiUrls;

import java.io.Serializable;

public class GameTimeSave implements Serializable {
    public String uid="";
    public int playTime=0;
    public long startTime=0;
    public boolean isGuest;

    public boolean isDisable(){
        if (isGuest){
            return playTime> ApiUrls.DEFAULT_DAYS_SHORT;
        }else {
            return playTime> ApiUrls.DEFAULT_DAYS_LONG;
        }
    }
}
