package com.ixnetia.initmanager;

import android.app.Activity;
import android.os.Bundle;

import com.ixnetia.initmanager.parse.channel.Channel;
import com.ixnetia.sdk.Sy233SDK;

import java.util.HashMap;

/**
 * Start of the app: hands over to the Sy233SDK channel, which opens the game and finishes this activity.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Channel channel = Channel.prepare(new Sy233SDK());
        channel.init(this, new HashMap<String, Object>());
    }
}
