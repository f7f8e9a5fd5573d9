/*
 * Resolves the Traceroute's host and starts one PingProbeThread per TTL, from 1 to the owner's
 * maxHops. The threads use ping6 when only an IPv6 address is found, and otherwise ping with an
 * IPv4 address.
 */
package com.garnolix.androidsdk.helpers;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import com.garnolix.androidsdk.WorkerThread;

class PingLauncher extends WorkerThread {

    final Traceroute owner;

    PingLauncher(Traceroute owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean v6 = false;

        String resolvedHost = null;
        try {
            InetAddress resolved = InetAddress.getByName(owner.host);
            if (resolved instanceof Inet6Address) {
                v6 = true;
                for (InetAddress addr : InetAddress.getAllByName(owner.host)) {
                    // Prefer an IPv4 address when the host has one
                    if (addr.getHostAddress().contains(".")) {
                        resolved = addr;
                        v6 = false;
                        break;
                    }
                }
            }
            resolvedHost = resolved.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        // If resolution failed, the raw host name is used. It is then stripped to the allowed
        // character class before it is put on the ping command line.
        resolvedHost = resolvedHost == null ? owner.host : resolvedHost;
        resolvedHost = resolvedHost.replaceAll("[^0-9a-zA-Z-_.:]", "");

        String pingCmd = v6 ? "ping6" : "ping";
        for (int i = 1; i <= owner.maxHops; i++) {
            new PingProbeThread(this, pingCmd, i, resolvedHost).start();
        }
    }
}
