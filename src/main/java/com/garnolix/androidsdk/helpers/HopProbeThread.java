/*
 * Sends one TTL-limited ping for a single hop of an MtrSession round and records the answer. It
 * runs the system ping against the session's resolved address and reads the output line by line.
 * For each matching line it writes a Probe into the round's list at index ttl while holding the
 * session lock, which the expiry task also holds while building the result. A slot that gets no
 * matching line stays null and later counts as a timeout.
 */
package com.garnolix.androidsdk.helpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import com.garnolix.androidsdk.WorkerThread;

class HopProbeThread extends WorkerThread {

    final MtrSession owner;

    final int ttl;
    final ArrayList<MtrSession.Probe> hopList;

    HopProbeThread(MtrSession owner, int ttl, ArrayList<MtrSession.Probe> hopList) {
        this.owner = owner;
        this.ttl = ttl;
        this.hopList = hopList;
    }

    @Override
    public void run() {
        String command = "ping -c 1 -W 1 -t " + ttl + " " + owner.resolvedAddress;
        try {
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // rtt runs from here until a line is read, in milliseconds, so it includes the time
            // ping takes to print.
            long start = System.currentTimeMillis();

            String line;
            while ((line = input.readLine()) != null) {
                long rtt = System.currentTimeMillis() - start;
                synchronized (owner) {
                    if (line.contains("Time to live exceeded")) {

                        // The form is "From <addr>: icmp_seq" or "From <addr> icmp_seq", with the
                        // address starting at character 5.
                        int idx = line.contains(": icmp_seq") ? line.indexOf(": icmp_seq") : line.indexOf(" icmp_seq");
                        String host = line.substring(5, idx);
                        RouteLogger.info("MTR", "Time to live exceeded", owner.resolvedAddress, Integer.toString(ttl));
                        hopList.set(ttl, owner.new Probe(ttl, host, false, rtt));
                    } else if (line.contains("bytes from")) {
                        RouteLogger.info("MTR", "Reply", owner.resolvedAddress, Integer.toString(ttl));
                        // A normal reply means the destination itself answered at this TTL, so it
                        // is stored as reached with the resolved address.
                        hopList.set(ttl, owner.new Probe(ttl, owner.resolvedAddress, true, rtt));
                    }
                }
            }
            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
