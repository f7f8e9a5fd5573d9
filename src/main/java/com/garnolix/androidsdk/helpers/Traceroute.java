/*
 * Runs a parallel traceroute. start launches PingLauncher, which spawns one ping thread per TTL,
 * and arms a timer for timeoutMs. Probe threads fill hops and count themselves in completedProbes
 * under this object's lock. The last probe to finish, or the timer, calls deliver, which posts the
 * result once. A previous result can seed hops so that known routers are only pinged again.
 */
package com.garnolix.androidsdk.helpers;

import android.os.Handler;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.WorkerThread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Timer;

public class Traceroute {

    public class TracerouteResult {

        TracerouteResult(Hop[] hops, int firstReplyHop) {
            this.hops = hops;
            this.firstReplyHop = firstReplyHop;
        }

        public Hop[] hops;
        public int firstReplyHop;
    }


    /**
     * latency is in milliseconds or is a marker: -3 while a direct ping is pending, -4 for a hop
     * copied from a previous run, and -1 or -2 when pingOnce read no time.
     */
    public class Hop {
        Hop(String address, int ttl, long latency) {
            this.address = address;
            this.ttl = ttl;
            this.latency = latency;
        }

        public String address;
        public int ttl;
        public long latency;
    }

    final String host;
    private GarnoLixCallback<TracerouteResult> callback;
    Hop[] hops;
    private final WorkerThread resolver = new PingLauncher(this);
    int maxHops;

    Handler handler;

    private final int timeoutMs;

    int completedProbes = 0;
    /**
     * Lowest TTL at which the destination replied; Integer.MAX_VALUE means none did.
     */
    int firstReplyHop = Integer.MAX_VALUE;

    public Traceroute(String host, int maxHops, int timeoutMs, GarnoLixCallback<TracerouteResult> callback, TracerouteResult previousResult) {
        this.host = host;
        this.maxHops = maxHops;
        this.timeoutMs = timeoutMs;

        this.callback = callback;
        this.handler = GarnoLixCallback.getHandler();

        hops = new Hop[maxHops];

        try {
            if (previousResult != null) {
                firstReplyHop = previousResult.firstReplyHop;
                // Only TTLs up to where the destination answered before are probed again. Example:
                // maxHops 30 with a previous firstReplyHop of 12 gives 12; with no earlier reply,
                // MAX_VALUE gives 29.
                this.maxHops = Math.min(firstReplyHop, this.maxHops - 1);
                // Reuse the hops found by the previous run
                for (int i = 0; i < previousResult.firstReplyHop; i++) {
                    if (previousResult.hops[i] != null) {
                        hops[i] = new Hop(previousResult.hops[i].address, previousResult.hops[i].ttl, -4L);
                    }
                }
            }
        } catch (Exception ignored){

        }
    }

    /**
     * Pings host once and waits up to timeout seconds. It returns the reply's time cut to whole
     * milliseconds, so "time=12.7 ms" gives 12. It returns -1 if a reply line has no readable
     * time, and -2 if no reply line appears or the command fails.
     */
    static int pingOnce(String host, int timeout, String pingCmd) {
        Process process = null;
        BufferedReader input;
        try {
            String command = pingCmd + " -c 1 -W " + timeout + " " + host;
            process = Runtime.getRuntime().exec(command);
            input = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;

            while ((line = input.readLine()) != null) {
                if (line.contains("bytes from")) {
                    try {
                        int timeIdx = line.indexOf("time=");
                        if (timeIdx >= 0) {
                            int endTimeIdx = line.indexOf(" ", timeIdx);
                            if (endTimeIdx >= 0) {
                                return (int) Double.parseDouble(line.substring(timeIdx + "time=".length(), endTimeIdx));
                            }
                        }
                        return -1;
                    } catch (Exception ignored) {
                        return -1;
                    }
                }
            }
            try {
                //noinspection ResultOfMethodCallIgnored
                process.exitValue();
            } catch (IllegalThreadStateException e) {
                process.destroy();
            }
        } catch (Exception ignored) {

        } finally {
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception ignored) {
                }
            }
        }
        return -2;
    }

    /**
     * Callers hold this object's lock; setting callback to null makes later calls from the timer
     * or the last probe do nothing.
     */
    final void deliver() {
        if (null == callback) {
            return;
        }

        callback.postResponse(handler, new TracerouteResult(hops, firstReplyHop));
        callback = null;
    }

    public void start() {
        resolver.start();
        new Timer().schedule(new PingTimeoutTask(this), this.timeoutMs);
    }
}
