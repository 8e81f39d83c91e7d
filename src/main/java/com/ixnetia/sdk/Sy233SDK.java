/*
 * Channel implementation whose init opens BaseWebActivity and finishes the calling activity, so
 * login and the web page run there; getChannelID returns null and initChannel only logs.
 */
package com.ixnetia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixnetia.initmanager.parse.channel.Channel;

import java.util.HashMap;

public class Sy233SDK extends Channel {
    private String TAG = "233SDK";

    @Override
    public String getChannelID() {
        return null;
    }

    @Override
    protected void initChannel() {
        Log.d(TAG, "调用方法：initChannel");
    }

    @Override
    public void init(Activity activity, HashMap<String, Object> application) {
        Log.d(TAG, "调用init()");
        Intent intent = new Intent(activity, BaseWebActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
