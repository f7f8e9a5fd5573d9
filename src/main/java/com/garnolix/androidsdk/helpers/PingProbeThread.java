/*
 * Probes one hop of a Traceroute and stores it in hops[ttl - 1]. If that slot has no address yet,
 * it sends one TTL-limited ping. A "time exceeded" line names the router at this hop, which is
 * then pinged directly for its latency, and a reply line means the destination answered. If the
 * slot already holds an address, it only pings that address again. Every thread, even one whose
 * ping failed, then adds to completedProbes, and the one that reaches maxHops delivers the result.
 */
package com.garnolix.androidsdk.helpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import com.garnolix.androidsdk.WorkerThread;

class PingProbeThread extends WorkerThread {

    final PingLauncher owner;

    final String pingCmd;
    final int ttl;
    final String target;

    PingProbeThread(PingLauncher owner, String pingCmd, int ttl, String target) {
        this.owner = owner;
        this.pingCmd = pingCmd;
        this.ttl = ttl;
        this.target = target;
    }

    @Override
    public void run() {
        // "-c 1" sends one packet, "-W 1" waits one second, and "-t" sets the TTL.
        String command = pingCmd + " -c 1 -W 1 -t " + ttl + " " + target;
        try {
            if (owner.owner.hops[ttl - 1] == null || owner.owner.hops[ttl - 1].address == null) {

                long rtt = 0L;
                Process process = Runtime.getRuntime().exec(command);
                BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));

                String line;
                while ((line = input.readLine()) != null) {
                    if (line.contains("exceeded")) {

                        int idx = line.contains(": icmp_seq") ? line.indexOf(": icmp_seq") : line.indexOf(" icmp_seq");
                        String hostResult = line.substring(5, idx);
                        synchronized (owner.owner) {
                            // The hop is stored with latency -3 at once, so a delivery that comes
                            // before the direct ping ends still shows its address.
                            owner.owner.hops[ttl - 1] = owner.owner.new Hop(hostResult, ttl, -3L);
                        }

                        // This direct ping waits up to 2 seconds, and pingOnce gives -1 or -2 when
                        // it reads no time.
                        rtt = Traceroute.pingOnce(hostResult, 2, pingCmd);
                        RouteLogger.error("Traceroute");

                        synchronized (owner.owner) {
                            owner.owner.hops[ttl - 1].latency = rtt;
                        }
                    } else if (line.contains("bytes from")) {
                        // Traceroute reply packet, store the host address and RTT
                        String hostIp = line.substring(line.indexOf("bytes from ") + "bytes from ".length(), line.indexOf(": "));
                        try {
                            int timeIdx = line.indexOf("time=");
                            if (timeIdx >= 0) {
                                int endTimeIdx = line.indexOf(" ", timeIdx);
                                if (endTimeIdx >= 0) {
                                    rtt = (int) Double.parseDouble(line.substring(timeIdx + "time=".length(), endTimeIdx));
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        synchronized (owner.owner) {
                            owner.owner.hops[ttl - 1] = owner.owner.new Hop(hostIp, ttl, rtt);
                            // firstReplyHop starts at Integer.MAX_VALUE, so the lowest TTL at
                            // which the destination answered wins.
                            owner.owner.firstReplyHop = Math.min(owner.owner.firstReplyHop, ttl);
                            //Store that we have received a reply
                        }
                    }
                }
                process.destroy();
            } else {
                int latency = Traceroute.pingOnce(owner.owner.hops[ttl - 1].address, 2, pingCmd);
                synchronized (owner.owner) {
                    owner.owner.hops[ttl - 1].ttl = ttl;
                    owner.owner.hops[ttl - 1].latency = latency;
                }
            }
        } catch (Exception ignored) {
        }

        // The owner's maxHops equals the number of threads PingLauncher started, so this delivers
        // once every probe has ended, unless the timeout task delivered first.
        synchronized (owner.owner) {
            owner.owner.completedProbes++;
            if (owner.owner.completedProbes == owner.owner.maxHops) {
                owner.owner.deliver();
            }
        }
    }
}
