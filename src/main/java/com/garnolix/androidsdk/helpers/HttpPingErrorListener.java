package com.garnolix.androidsdk.helpers;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Wakes the thread waiting on requestQueue when a server did not answer /hello. Its ping stays
 * unset, so it sorts last.
 */
class HttpPingErrorListener implements Response.ErrorListener {
    final SpeedTester owner;

    HttpPingErrorListener(SpeedTester owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // notify needs requestQueue's monitor, the same lock the waiting thread waits on.
        synchronized (owner.requestQueue) {
            owner.requestQueue.notify();
        }
    }
}
