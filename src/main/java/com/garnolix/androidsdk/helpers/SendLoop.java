/*
 * Sends queued UdpSession messages in order while the session is running, and waits on the queue's
 * monitor until enqueue adds a message and notifies. The queue lock is held during each send, so
 * enqueue waits for a send to finish. An interrupt or a send error finishes the session
 * unsuccessfully.
 */
package com.garnolix.androidsdk.helpers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;

import com.garnolix.androidsdk.WorkerThread;

class SendLoop extends WorkerThread {
    final UdpSession owner;

    SendLoop(UdpSession owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            while (owner.running) {
                synchronized (owner.sendQueue) {
                    while (owner.sendQueue.isEmpty()) {
                        owner.sendQueue.wait();
                    }
                    ByteBuffer buffer = owner.sendQueue.remove();
                    // Sends the buffer's whole backing array, which is the full message because
                    // enqueue wraps each byte array as it is.
                    DatagramPacket datagram = new DatagramPacket(buffer.array(), buffer.array().length, owner.address, owner.port);
                    owner.socket.send(datagram);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            owner.finish(false);
        } catch (IOException e) {
            e.printStackTrace();
            owner.finish(false);
        }
    }
}
