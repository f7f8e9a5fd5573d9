package com.garnolix.androidsdk.helpers;

import static org.junit.Assert.assertEquals;

import com.garnolix.stub.BackendStandIn;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandshakeTest {
    final Map<String, String> results = new ConcurrentHashMap<>();

    void udp(String name, int port) {
        new UdpSession("127.0.0.1", port, 0, success -> results.put(name, "" + success));
    }

    void tcp(String name, int port) {
        // Both flags are joined by "/"; the second stays true for the listening but silent socket
        // and is false for the closed port.
        new TcpConnection("127.0.0.1", port, 1000, false, (success, tcpSuccess) -> results.put(name, success + "/" + tcpSuccess));
    }

    void await(int count) throws InterruptedException {
        // Returns quietly on timeout; the assertion that follows catches a missing result.
        for (int i = 0; i < 1000 && results.size() < count; i++) Thread.sleep(20);
    }

    @Test
    public void handshakesSucceedAgainstTheEcho() throws Exception {
        BackendStandIn backend = BackendStandIn.startOn(0, 0, 0);
        try {
            udp("udp", backend.udpPort());
            tcp("tcp", backend.tcpPort());
            await(2);
            assertEquals(Map.of("udp", "true", "tcp", "true/true"), results);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void handshakesFailWithoutAnAnswer() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (DatagramSocket silentUdp = new DatagramSocket(0, loopback);
             ServerSocket silentTcp = new ServerSocket(0, 1, loopback);
             ServerSocket closed = new ServerSocket(0, 1, loopback)) {
            // Closed at once so its port number is known but nothing listens there, which gives
            // the "refused" case.
            closed.close();
            udp("udp", silentUdp.getLocalPort());
            tcp("tcp", silentTcp.getLocalPort());
            tcp("refused", closed.getLocalPort());
            // UDP gives up after (delay + 5) s, TCP after its 1000 ms timeout.
            await(3);
            assertEquals(Map.of("udp", "false", "tcp", "false/true", "refused", "false/false"), results);
        }
    }
}
