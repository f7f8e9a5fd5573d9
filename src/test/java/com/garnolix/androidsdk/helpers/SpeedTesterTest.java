package com.garnolix.androidsdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.stub.BackendStandIn;

import java.net.ServerSocket;
import java.net.Socket;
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
                // Only the speed callback is expected to deliver a Pair, so the measured download
                // and upload figures end up in speed.
                if (response instanceof Pair) speed = (Pair<Double, Double>) response;
            }
        };
    }

    /** Runs a test on the servers; the device clock follows real time until the test finished. */
    List<SpeedTester.Server> runTest(String... hosts) throws InterruptedException {
        List<SpeedTester.Server> servers = new ArrayList<>();
        for (String host : hosts) {
            servers.add(new SpeedTester.Server());
            servers.get(servers.size() - 1).host = host;
        }
        new SpeedTester(RuntimeEnvironment.getApplication(), 10000, servers,
                record("selected"), record("finished"), record("speed")).start();
        long start = SystemClock.uptimeMillis(), realStart = System.nanoTime();
        // The limit is measured on the device clock, which the loop below keeps close to the real
        // clock.
        while (!events.contains("finished") && SystemClock.uptimeMillis() - start < 20000) {
            // now is where the device clock should be after the real time elapsed so far; idleFor
            // advances it by just that much, so timers posted by the tester fire close to their
            // real times, and Math.max skips the step when the device clock is already ahead.
            long now = start + (System.nanoTime() - realStart) / 1_000_000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - SystemClock.uptimeMillis())));
            Thread.sleep(2);
        }
        return servers;
    }

    @Test
    public void measuresDownloadAndUploadOnTheServer() throws Exception {
        BackendStandIn backend = BackendStandIn.startOn(0, 0, 0);
        try {
            String host = backend.url().substring("http://".length());
            // A cold first download spends about a second loading classes under Robolectric,
            // while the test checks for data one second after the server is chosen.
            SpeedTester.DownloadTask warmUp = new SpeedTester.DownloadTask(
                    "http://" + host + "/download?size=1", 1, RuntimeEnvironment.getApplication());
            warmUp.execute(record("warm-up"));
            warmUp.join();
            events.clear();

            // After a successful run, the list given to the tester has been emptied.
            assertEquals(0, runTest(host).size());
            assertEquals(List.of("selected", "selected", "speed", "finished"), events);
            assertTrue(speed.first + " / " + speed.second, speed.first > 0 && speed.second > 0);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void downloadEndsAtOnceWhenTheServerClosesAndDropsItsChannel() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            SpeedTester.DownloadTask task = new SpeedTester.DownloadTask(
                    "http://127.0.0.1:" + server.getLocalPort() + "/download?size=1000000", 1000000, RuntimeEnvironment.getApplication());
            // The timeout is 5 s but the join below waits only 2 s, so the task has to end because
            // the connection closed, not because it timed out.
            task.timeoutMs = 5000;
            task.execute(record("done"));
            try (Socket client = server.accept()) {
                // The header announces 1000000 bytes, but only the 10 bytes of "some bytes" arrive
                // before the socket closes.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000000\r\n\r\nsome bytes".getBytes());
            }
            task.join(2000);
            assertFalse(task.isAlive());
            assertEquals(10, task.totalBytesRead);
            // A null channel after the task ends shows that the task released its connection.
            assertNull(task.channel);
        }
    }

    @Test
    public void serverMovingNoDataEndsWithoutResult() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            // The first host accepts connections but never sends anything; the second is loopback
            // port 1.
            List<SpeedTester.Server> servers = runTest("127.0.0.1:" + silent.getLocalPort(), "127.0.0.1:1");

            assertEquals(List.of("selected", "finished"), events);
            assertEquals("127.0.0.1:1", servers.get(0).host);
            // The silent host has been removed from the list, the other one stays, and no speed
            // callback was logged.
            assertEquals(1, servers.size());
        }
    }
}
