package com.garnolix.androidsdk.helpers;

import com.android.volley.Response;

import java.util.List;

/**
 * Sets a server's ping to the time its /hello took, then wakes the thread waiting on requestQueue
 * so that the next server is pinged.
 */
class HttpPingListener implements Response.Listener<String> {
    final SpeedTester owner;
    final List<SpeedTester.Server> servers;
    final int index;
    final long start;

    HttpPingListener(SpeedTester owner, List<SpeedTester.Server> servers, int index, long start) {
        this.owner = owner;
        this.servers = servers;
        this.index = index;
        this.start = start;
    }

    @Override
    public void onResponse(String response) {
        // Wall-clock ms since the request started; for example, start 1000 and a reply at 1085
        // give a ping of 85.
        servers.get(index).setPing(System.currentTimeMillis() - start);
        synchronized (owner.requestQueue) {
            // Wakes the waiting thread while holding requestQueue's monitor, as notify requires.
            owner.requestQueue.notify();
        }
    }
}
