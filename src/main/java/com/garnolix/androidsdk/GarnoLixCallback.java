package com.garnolix.androidsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives one response of the SDK, either directly or posted to a handler.
 */
public abstract class GarnoLixCallback<T> {
    public abstract void onResponse(T response);

    /**
     * Always runs later on target's looper, even when called on that looper.
     */
    public void postResponse(Handler target, final T response) {
        target.post(new Runnable() {
            @Override
            public void run() {
                onResponse(response);
            }
        });
    }

    public static Handler getHandler() {
        // A new Handler on each call, all on the main looper.
        return new Handler(Looper.getMainLooper());
    }
}
