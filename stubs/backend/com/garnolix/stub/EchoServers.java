/*
 * STAND-IN, not the product's echo service: a UDP and a TCP port on this machine that answer a
 * handshake {"uuid":...} with {"success":true,"uuid":<the uuid received>}.
 */
package com.garnolix.stub;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class EchoServers {
    final DatagramSocket udp;
    final ServerSocket tcp;

    /** A port of 0 takes any free port. */
    public EchoServers(int udpPort, int tcpPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(udpPort, loopback);
        tcp = new ServerSocket(tcpPort, 50, loopback);
        daemon(this::serveUdp);
        daemon(this::serveTcp);
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public void close() {
        udp.close();
        try {
            tcp.close();
        } catch (IOException e) {
            // already closed
        }
    }

    static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /** The answer to a handshake; JSONException when the text is no (complete) handshake. */
    static byte[] answer(String handshake) throws JSONException {
        String uuid = new JSONObject(handshake).getString("uuid");
        return new JSONObject().put("success", true).put("uuid", uuid).toString().getBytes(StandardCharsets.UTF_8);
    }

    void serveUdp() {
        byte[] buffer = new byte[1500];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                byte[] reply = answer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException | JSONException e) {
                // closed, or not a handshake: nothing to answer
            }
        }
    }

    void serveTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket client = tcp.accept();
                daemon(() -> echo(client));
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Answers each handshake on the connection; one may arrive in several reads. */
    static void echo(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            StringBuilder received = new StringBuilder();
            byte[] buffer = new byte[1500];
            for (int n; (n = in.read(buffer)) > 0; ) {
                received.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                try {
                    socket.getOutputStream().write(answer(received.toString()));
                    received.setLength(0);
                } catch (JSONException e) {
                    // incomplete so far: read on
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }
}
