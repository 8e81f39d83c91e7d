package com.ixnetia.initmanager.parse.channel;

import android.app.Activity;

import java.util.HashMap;

/**
 * A channel the launcher hands the game over to.
 */
public abstract class Channel {

    public abstract String getChannelID();

    /**
     * Called once, before init.
     */
    protected abstract void initChannel();

    public abstract void init(Activity activity, HashMap<String, Object> application);

    /**
     * Lets the channel set itself up (initChannel) and returns it, ready for init.
     */
    public static Channel prepare(Channel channel) {
        channel.initChannel();
        return channel;
    }
}
