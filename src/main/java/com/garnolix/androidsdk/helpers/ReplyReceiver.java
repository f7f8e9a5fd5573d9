/*
 * Opens the UdpSession's socket and resolves its host, then starts the sender, which needs both.
 * After that it waits for a single reply datagram. The session succeeds only if the reply parses
 * as JSON with "success" true and the same uuid, ignoring case. Any other reply, a parse failure
 * or a socket error finishes it unsuccessfully.
 */
package com.garnolix.androidsdk.helpers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import com.garnolix.androidsdk.WorkerThread;

import org.json.JSONException;
import org.json.JSONObject;

class ReplyReceiver extends WorkerThread {

    final UdpSession owner;

    ReplyReceiver(UdpSession owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            owner.socket = new DatagramSocket();
            owner.address = InetAddress.getByName(owner.host);
            owner.senderThread.start();

            byte[] buf = new byte[1500];
            DatagramPacket receivedPacket = new DatagramPacket(buf, buf.length);
            // Blocks until a packet arrives; if the timeout closes the socket first, this throws
            // and reaches finish(false), which then does nothing.
            owner.socket.receive(receivedPacket);
            try {
                JSONObject packetJson = new JSONObject(new String(receivedPacket.getData()));
                if (packetJson.getBoolean("success") && packetJson.getString("uuid").equalsIgnoreCase(owner.uuid)) {
                    owner.finish(true);
                } else {
                    owner.finish(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                owner.finish(false);
            }
        } catch (IOException e) {
            owner.finish(false);
        }
    }
}
