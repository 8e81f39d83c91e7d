package cn.sy233.sdk.download.impl;

import android.app.Service;
import android.content.Intent;

/**
 * Base of DownloaderService: a named Service whose subclass handles intents and network changes.
 */
public abstract class CustomIntentService extends Service {
    private final String mName;

    public CustomIntentService(String name) {
        super();
        this.mName = name;
    }

    protected abstract void handleIntent(Intent intent);

    protected abstract boolean shouldRetry();

    public abstract void onNetworkAvailable();
}
