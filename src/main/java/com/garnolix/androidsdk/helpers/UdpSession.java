/*
 * Checks that a UDP message to a host and port gets answered. The constructor starts a
 * ReplyReceiver, queues a JSON handshake with a random uuid and an optional delay, and arms a
 * timer. The receiver opens the socket and starts the SendLoop, which sends the handshake. The
 * session ends through finish, called by the receiver on a reply, by either thread on an error, or
 * by the timer. The callback hears only the first outcome.
 */
package com.garnolix.androidsdk.helpers;

import java.io.UnsupportedEncodingException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.UUID;

import com.garnolix.androidsdk.WorkerThread;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpSession {

    final String host;
    final int port;
    private final int delay;

    String uuid;
    DatagramSocket socket;
    InetAddress address;

    final Queue<ByteBuffer> sendQueue = new LinkedList<>();

    boolean running = false;
    private boolean done = false;

    private final WorkerThread receiverThread = new ReplyReceiver(this);

    WorkerThread senderThread = new SendLoop(this);

    private final Callback callback;

    public UdpSession(final String host, final int port, final int delay, final Callback callback) {
        this.host = host;
        this.port = port;
        this.delay = delay;

        this.uuid = UUID.randomUUID().toString();

        running = true;
        this.callback = callback;
        receiverThread.start();

        try {
            JSONObject handshake = new JSONObject();
            if (this.delay > 0) {
                handshake.put("delay", this.delay);
            }
            handshake.put("success", true);
            handshake.put("uuid", uuid);
            enqueue(handshake.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The wait is the requested delay plus 5 seconds; a delay of 3 gives 8000 ms.
        new Timer().schedule(new UdpTimeoutTask(this), (delay + 5) * 1000);
    }

    /**
     * Synchronized so that the timer and the worker threads can't both report. The socket is
     * closed on every call so a blocked receive ends, while done lets only the first call reach
     * the callback.
     */
    void finish(boolean success) {
        synchronized (this) {
            running = false;

            if (socket != null) {
                try {
                    socket.close();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            if (done) {
                return;
            }
            done = true;
            callback.onFinished(success);
        }
    }

    public interface Callback {
        void onFinished(boolean success);
    }

    /**
     * Enqueue a message to be transmitted over UDP
     *
     * @param message: The message to enqueue for transmission
     */
    public void enqueue(byte[] message) {
        synchronized (sendQueue) {
            sendQueue.add(ByteBuffer.wrap(message));
            sendQueue.notify();
        }
    }
}
