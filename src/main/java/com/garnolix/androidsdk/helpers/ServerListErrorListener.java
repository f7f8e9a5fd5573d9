package com.garnolix.androidsdk.helpers;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Wakes the thread waiting on requestQueue when the server list could not be fetched. It then
 * finds no servers and retries.
 */
class ServerListErrorListener implements Response.ErrorListener {
    final SpeedTester owner;

    ServerListErrorListener(SpeedTester owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // notify needs requestQueue's monitor. selectedServers is not changed here.
        synchronized (owner.requestQueue) {
            owner.requestQueue.notify();
        }
    }
}
