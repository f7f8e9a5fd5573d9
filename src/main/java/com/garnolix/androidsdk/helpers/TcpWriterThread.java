/*
 * Drains the owning connection's send queue onto its socket. It waits on the queue's monitor until
 * a buffer is present, then writes that buffer's whole backing array and flushes. It repeats while
 * the owner's running flag is set. An interrupt or an I/O failure ends the connection through
 * finish(false, true).
 */
package com.garnolix.androidsdk.helpers;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import com.garnolix.androidsdk.WorkerThread;

/**
 * Writes queued messages to the connection until it stops running.
 */
class TcpWriterThread extends WorkerThread {
    final TcpConnection owner;

    TcpWriterThread(TcpConnection owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            OutputStream out = owner.socket.getOutputStream();
            while (owner.running) {
                synchronized (owner.sendQueue) {
                    while (owner.sendQueue.isEmpty()) {
                        // wait() releases the queue's lock, so code adding buffers has to notify
                        // on sendQueue to wake this thread.
                        owner.sendQueue.wait();
                    }
                    ByteBuffer buffer = owner.sendQueue.remove();
                    out.write(buffer.array());
                    out.flush();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            owner.finish(false, true);
        } catch (IOException e) {
            e.printStackTrace();
            owner.finish(false, true);
        }
    }
}
