/*
 * Runs a repeated traceroute to one host and gathers per-hop statistics. start resolves the host
 * to an IPv4 address, and a timer then calls runRound every 2 seconds. Each round spawns one
 * HopProbeThread per TTL, and each thread fills its own slot in a fresh list. After 240 seconds an
 * MtrExpiryTask stops the timers and posts buildResult, which folds the finished rounds into an
 * MtrResult. Probe threads write rounds under this object's lock, and the expiry task holds the
 * same lock while building.
 */
package com.garnolix.androidsdk.helpers;

import android.os.Handler;

import com.garnolix.androidsdk.GarnoLixCallback;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

import java.util.ArrayList;
import java.util.Timer;

public class MtrSession {

    private final String host;
    private final int maxHops;
    public class MtrResult {

        MtrResult() {
        }

        String host;
        class HopStats {
            HopStats(int index) {
                this.index = index;
                hosts = new ArrayList<>();
                rtts = new ArrayList<>();
                count = 0;
                reached = false;
            }

            int index;
            ArrayList<String> hosts;
            ArrayList<Double> rtts;
            int count;
            boolean reached;
        }

        ArrayList<HopStats> hops = new ArrayList<>();

        /**
         * Grows hops so the list index equals the hop number, including an empty entry at index 0,
         * then counts an unanswered probe: count rises but rtts does not.
         */
        void addTimeout(int hop) {
            while (hops.size() <= hop) {
                hops.add(new HopStats(hops.size()));
            }
            hops.get(hop).count++;
        }

        /**
         * hosts keeps each distinct address once, compared ignoring case, so a hop answered by two
         * routers lists both, while count and rtts grow on every reply.
         */
        void addReply(int hop, double rtt, String host, boolean reached) {
            while (hops.size() <= hop) {
                hops.add(new HopStats(hops.size()));
            }
            HopStats hopStat = hops.get(hop);

            boolean knownHost = false;
            for (String knownIp : hopStat.hosts) {
                if (knownIp.equalsIgnoreCase(host)) {
                    knownHost = true;
                }
            }
            if (!knownHost) {
                hopStat.hosts.add(host);
            }
            hopStat.count++;
            hopStat.rtts.add(rtt);
            if (reached) {
                hopStat.reached = true;
            }
        }
    }

    String resolvedAddress;
    Timer timer;
    Timer expiryTimer;
    int roundCount;
    ArrayList<ArrayList<Probe>> rounds;

    Handler handler;
    GarnoLixCallback<MtrResult> callback;

    public MtrSession(String host, int maxHops, GarnoLixCallback<MtrResult> callback) {
        this.host = host;
        this.maxHops = maxHops;
        this.callback = callback;
        this.handler = GarnoLixCallback.getHandler();

        roundCount = 0;
        rounds = new ArrayList<>();
    }

    class Probe {
        Probe(int ttl, String host, boolean reached, double rtt) {
            this.ttl = ttl;
            this.host = host;
            this.reached = reached;
            this.rtt = rtt;
        }

        int ttl;
        String host;
        boolean reached;
        double rtt;
    }

    final void runRound() {
        roundCount++;
        ArrayList<Probe> round = new ArrayList<>();
        // maxHops + 1 slots so a probe's TTL is its index; slot 0 stays null and buildResult
        // starts at 1.
        for (int i = 0; i <= maxHops; i++) {
            round.add(null);
        }
        synchronized (this) {
            rounds.add(round);
        }

        for (int i = 1; i <= maxHops; i++) {
            new HopProbeThread(this, i, round).start();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    MtrResult buildResult() {
        MtrResult result = new MtrResult();
        result.host = host;
        // Drop the last round, which might not be complete.
        if (rounds.size() > 0) {
            rounds.remove(rounds.size() - 1);
        }
        // In each round a null slot becomes a timeout, and the walk stops at the first probe that
        // reached the destination. Example: slots 1 reply, 2 null, 3 reached, 4 reply give a
        // reply, a timeout and a reached reply for hops 1 to 3, and nothing for hop 4.
        for (ArrayList<Probe> round : rounds) {
            for (int i = 1; i < round.size(); i++) {
                Probe probe = round.get(i);
                if (probe != null) {
                    result.addReply(probe.ttl, probe.rtt, probe.host, probe.reached);
                    if (probe.reached) {
                        break;
                    }
                } else {
                    result.addTimeout(i);
                }
            }
        }

        return result;
    }

    /**
     * Does the DNS lookup on the calling thread and uses only the first A record. If there is
     * none, or the name can't be parsed, it posts a result with just the host name and no hops,
     * and starts no timers.
     */
    public void start() {
        try {
            Lookup lookup = new Lookup(this.host, Type.A);
            Record[] results = lookup.run();
            if (results == null || results.length == 0) {
                callback.postResponse(handler, buildResult());
                return;
            }
            resolvedAddress = ((ARecord) results[0]).getAddress().getHostAddress();
        } catch (TextParseException e) {
            e.printStackTrace();
            callback.postResponse(handler, buildResult());
            return;
        }

        // After 240000 ms, the expiry task cancels both timers and posts the result.
        expiryTimer = new Timer();
        expiryTimer.schedule(new MtrExpiryTask(this), 240000);

        timer = new Timer();
        // The first round runs at once and then one runs every 2000 ms, so about 120 rounds fit
        // before expiry.
        timer.schedule(new MtrRoundTask(this), 0L, 2000L);
    }
}
