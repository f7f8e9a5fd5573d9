/*
 * Runs Traceroute and MtrSession against loopback addresses with real sockets. Their results
 * arrive on other threads, so await alternates between draining the main looper and sleeping until
 * a condition holds. Each test then reads the collected hops and checks that the loopback host
 * answers at the first hop.
 */
package com.garnolix.androidsdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    Traceroute.TracerouteResult traceroute;

    /**
     * Polls at most 500 times with 20 ms sleeps, about 10 s of real time, and returns without
     * error on timeout, so a result that never comes shows up in the assertions that follow.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void tracerouteToLoopbackReachesItAtHopOne() throws Exception {
        for (String loopback : new String[] {"127.0.0.1", "::1"}) {
            // Cleared for each address so that await waits for this run's result and not for the
            // previous address's result.
            traceroute = null;
            new Traceroute(loopback, 3, 5000, new GarnoLixCallback<Traceroute.TracerouteResult>() {
                @Override
                public void onResponse(Traceroute.TracerouteResult result) {
                    traceroute = result;
                }
            }, null).start();
            await(() -> traceroute != null);

            // Loopback answers at the first TTL, so hop 1 is both the first hop that replies and
            // the hop that holds the address.
            assertEquals(1, traceroute.firstReplyHop);
            assertEquals(loopback, traceroute.hops[0].address);
            assertEquals(1, traceroute.hops[0].ttl);
        }
    }

    @Test
    public void mtrToLocalhostCountsRepliesUpToTheReachedHop() throws Exception {
        MtrSession session = new MtrSession("localhost", 3, null);
        session.start();
        // Rounds run at once and then every 2 s; the second one starts when the first is done.
        await(() -> session.rounds.size() >= 2);
        // The timer is cancelled before buildResult so that no further round changes the rounds
        // while the result is being built.
        session.timer.cancel();
        MtrSession.MtrResult result = session.buildResult();

        assertEquals(2, result.hops.size());
        MtrSession.MtrResult.HopStats hop = result.hops.get(1);
        assertEquals(List.of("127.0.0.1"), hop.hosts);
        assertEquals(1, hop.rtts.size());
        assertTrue(hop.reached);
    }
}
