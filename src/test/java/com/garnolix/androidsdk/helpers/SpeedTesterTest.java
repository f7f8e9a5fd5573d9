package com.garnolix.androidsdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.stub.BackendStandIn;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedTesterTest {
    final List<String> events = new ArrayList<>();
    Pair<Double, Double> speed;

    <T> GarnoLixCallback<T> record(String name) {
        return new GarnoLixCallback<T>() {
            @Override
            public void onResponse(T response) {
                events.add(name);
                if (response instanceof Pair) speed = (Pair<Double, Double>) response;
            }
        };
    }

    /** Runs a test of timeLimit ms on the list, the device clock going 4x real time, until it finished. */
    void runTest(List<SpeedTester.Server> servers, int timeLimit) throws InterruptedException {
        new SpeedTester(RuntimeEnvironment.getApplication(), timeLimit, servers,
                record("selected"), record("finished"), record("speed")).start();
        long base = SystemClock.uptimeMillis(), realStart = System.nanoTime();
        while (!events.contains("finished") && SystemClock.uptimeMillis() - base < 2 * timeLimit) {
            long now = base + (System.nanoTime() - realStart) / 250_000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - SystemClock.uptimeMillis())));
            Thread.sleep(2);
        }
    }

    static SpeedTester.Server server(String host) {
        SpeedTester.Server server = new SpeedTester.Server();
        server.host = host;
        return server;
    }

    @Test
    public void measuresDownloadAndUploadOnTheServer() throws Exception {
        BackendStandIn backend = BackendStandIn.startOn(0, 0, 0);
        try {
            List<SpeedTester.Server> servers = new ArrayList<>();
            servers.add(server(backend.url().substring("http://".length())));
            SpeedTester.Server chosen = servers.get(0);
            runTest(servers, 10000);

            assertEquals(List.of("selected", "selected", "speed", "finished"), events);
            assertTrue(speed.first + " / " + speed.second, speed.first > 0 && speed.second > 0);
            assertTrue(chosen.getAveragePing() < Integer.MAX_VALUE);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void serverMovingNoDataEndsWithoutResult() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            List<SpeedTester.Server> servers = new ArrayList<>();
            servers.add(server("127.0.0.1:" + silent.getLocalPort()));
            servers.add(server("127.0.0.1:1"));
            runTest(servers, 10000);

            assertEquals(List.of("selected", "finished"), events);
            assertEquals(1, servers.size());
        }
    }
}
