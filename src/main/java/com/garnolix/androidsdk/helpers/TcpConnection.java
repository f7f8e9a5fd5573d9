/*
 * Holds the state of one TCP exchange with a host and port, shared with its reader and writer
 * threads. The constructor starts the reader and queues a JSON handshake carrying "success" and a
 * random uuid, which waits in sendQueue until taken. finish closes the socket on every call but
 * reports to the callback only once, with both a general and a TCP success flag.
 */
package com.garnolix.androidsdk.helpers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import com.garnolix.androidsdk.WorkerThread;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpConnection {
    final String host;
    final int port;
    int timeoutMs;

    Socket socket;
    String uuid;
    boolean persistent;
    boolean running = false;
    final Queue<ByteBuffer> sendQueue = new LinkedList<>();
    private boolean closed = false;

    private final WorkerThread readerThread = new TcpReaderThread(this);

    WorkerThread writerThread = new TcpWriterThread(this);

    /**
     * Defaults to a 15000 ms timeout and a connection that is not persistent.
     */
    public TcpConnection(String host, int port, Callback callback) {
        this(host, port, 15000, false, callback);
    }

    public TcpConnection(String host, int port, int timeoutMs, boolean persistent, Callback callback) {
        this.timeoutMs = timeoutMs;
        this.persistent = persistent;
        this.host = host;
        this.port = port;
        this.uuid = UUID.randomUUID().toString();
        this.callback = callback;
        running = true;
        readerThread.start();
        try {
            JSONObject handshake = new JSONObject();
            handshake.put("success", true);
            handshake.put("uuid", uuid);
            enqueue(handshake.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private final Callback callback;

    public interface Callback {
        void onFinished(boolean success, boolean tcpSuccess);
    }

    private void close() {
        running = false;
        try {
            socket.close();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    final void finish(boolean success, boolean tcpSuccess) {
        close();
        if (closed) {
            return;
        }
        closed = true;
        callback.onFinished(success, tcpSuccess);
    }

    /**
     * Adds the message and wakes one thread waiting on the queue's monitor.
     */
    public void enqueue(byte[] message) {
        synchronized (sendQueue) {
            sendQueue.add(ByteBuffer.wrap(message));
            sendQueue.notify();
        }
    }
}
