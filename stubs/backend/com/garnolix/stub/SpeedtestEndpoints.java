/*
 * STAND-IN, not a real speed-test server: the endpoints SpeedTester uses, served by the backend
 * stand-in on this machine. /download streams zero bytes, /upload reads and drops the body,
 * /ws answers HI with a HELLO line and each PING with PONG and the current time in ms.
 */
package com.garnolix.stub;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoWSD.WebSocket;
import fi.iki.elonen.NanoWSD.WebSocketFrame;

public class SpeedtestEndpoints {

    /** The response for a speed-test path, or null for any other path. */
    public static Response serve(IHTTPSession session) {
        switch (session.getUri()) {
            case "/hello":
                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_PLAINTEXT, "hello");
            case "/download":
                long size = Long.parseLong(session.getParms().get("size"));
                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new Zeros(size), size);
            case "/upload":
                long length = Long.parseLong(session.getHeaders().get("content-length"));
                long left = length;
                byte[] buffer = new byte[64 * 1024];
                try {
                    InputStream in = session.getInputStream();
                    int n;
                    while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                        left -= n;
                    }
                } catch (IOException e) {
                    return null;
                }
                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_PLAINTEXT, (length - left) + " bytes");
            default:
                return null;
        }
    }

    public static WebSocket openWebSocket(IHTTPSession handshake) {
        return new WebSocket(handshake) {
            @Override
            protected void onMessage(WebSocketFrame message) {
                String text = message.getTextPayload();
                try {
                    if (text.equals("HI")) send("HELLO stand-in");
                    else if (text.startsWith("PING")) send("PONG " + System.currentTimeMillis());
                } catch (IOException e) {
                    // the client went away
                }
            }

            @Override
            protected void onOpen() {
            }

            @Override
            protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            }

            @Override
            protected void onPong(WebSocketFrame pong) {
            }

            @Override
            protected void onException(IOException exception) {
            }
        };
    }

    /** A number of zero bytes, produced as they are read. */
    static class Zeros extends InputStream {
        long left;

        Zeros(long size) {
            left = size;
        }

        @Override
        public int read() {
            if (left <= 0) return -1;
            left--;
            return 0;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            if (left <= 0) return -1;
            int n = (int) Math.min(len, left);
            Arrays.fill(b, off, off + n, (byte) 0);
            left -= n;
            return n;
        }
    }
}
