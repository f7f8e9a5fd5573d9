package com.garnolix.androidsdk.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.garnolix.androidsdk.WorkerThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the connection, starts the writer and reads the server's replies. A non-persistent
 * connection finishes after the first reply.
 */
class TcpReaderThread extends WorkerThread {

    final TcpConnection owner;

    TcpReaderThread(TcpConnection owner) {
        this.owner = owner;
    }

    /**
     * The socket must be connected before the writer starts, because the writer uses it. Connect
     * and every read wait at most timeoutMs.
     */
    @Override
    public void run() {
        try {
            owner.socket = new Socket();
            owner.socket.connect(new InetSocketAddress(owner.host, owner.port), owner.timeoutMs);
            // Every read waits at most timeoutMs; a silent server ends the loop through an
            // IOException.
            owner.socket.setSoTimeout(owner.timeoutMs);
        } catch (IOException e) {
            // The second flag is false because no connection was made.
            owner.finish(false, false);
            return;
        }
        owner.writerThread.start();

        boolean success = false;
        try {
            InputStream in = owner.socket.getInputStream();
            // Each read of up to 1500 bytes is parsed as one whole reply.
            byte[] buf = new byte[1500];
            int length;
            // End of stream (-1) ends the loop.
            while ((length = in.read(buf)) > 0) {
                try {
                    // Success requires success=true and this connection's uuid, as for UDP.
                    JSONObject reply = new JSONObject(new String(buf, 0, length, "UTF-8"));
                    success = reply.getBoolean("success") && reply.getString("uuid").equalsIgnoreCase(owner.uuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The last reply decides, so a later bad reply clears an earlier success.
                    success = false;
                }
                if (!owner.persistent) {
                    break;
                }
            }
        } catch (IOException e) {
            // Also reached when no reply came within timeoutMs or finish closed the socket.
        }
        // The second flag is true because the connection was made, whatever the replies were.
        owner.finish(success, true);
    }
}
