/*
 * STAND-IN, not the product's backend: a small server on this machine that answers the app and
 * the SDK from what it holds, and plays the remote agent's side for an operator or a test.
 * HTTP (JSON) and WebSocket on one port (NanoHTTPD), a UDP and a TCP echo port beside it.
 * Run: java ... com.garnolix.stub.BackendStandIn [httpPort udpPort tcpPort] (README).
 */
package com.garnolix.stub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoWSD;

/**
 * The backend: accounts (none built in), the client config, stored events, logs, analyses, health
 * checks and photos, and the one connected app socket of the remote channel.
 */
public class BackendStandIn extends NanoWSD {
    final EchoServers echo;
    /** key -> {"key", "username", "sessionId"} */
    final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    volatile JSONObject clientConfig;
    final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    final List<JSONObject> analyses = Collections.synchronizedList(new ArrayList<>());
    final List<JSONObject> healthChecks = Collections.synchronizedList(new ArrayList<>());
    final List<JSONObject> photos = Collections.synchronizedList(new ArrayList<>());
    volatile List<String> features = new ArrayList<>();
    volatile RemoteSocket remote;
    final Map<Integer, CompletableFuture<JSONObject>> proxyReplies = new ConcurrentHashMap<>();
    final AtomicInteger proxyIds = new AtomicInteger();

    /** A port of 0 takes any free port. */
    public BackendStandIn(int httpPort, int udpPort, int tcpPort) throws IOException {
        super("127.0.0.1", httpPort);
        echo = new EchoServers(udpPort, tcpPort);
        try {
            clientConfig = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/client-config.json")), "UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static BackendStandIn startOn(int httpPort, int udpPort, int tcpPort) throws IOException {
        BackendStandIn backend = new BackendStandIn(httpPort, udpPort, tcpPort);
        try {
            backend.start(0, true);
        } catch (IOException e) {
            backend.echo.close();
            throw e;
        }
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    public int udpPort() {
        return echo.udpPort();
    }

    public int tcpPort() {
        return echo.tcpPort();
    }

    @Override
    public void stop() {
        super.stop();
        echo.close();
    }

    // ---- agent / test side ----

    public void addAccount(String key, String username) {
        accounts.put(key, obj("key", key, "username", username, "sessionId", UUID.randomUUID().toString()));
    }

    public void setClientConfig(JSONObject config) {
        clientConfig = config;
    }

    /** Sends {"command": NAME, ...} to the connected app; false when none is connected. */
    public boolean sendCommand(JSONObject command) {
        RemoteSocket socket = remote;
        try {
            if (socket == null) return false;
            socket.send(command.toString());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public List<String> logs() {
        return new ArrayList<>(logs);
    }

    public List<String> features() {
        return features;
    }

    public List<JSONObject> analyses() {
        return new ArrayList<>(analyses);
    }

    public List<JSONObject> healthChecks() {
        return new ArrayList<>(healthChecks);
    }

    public List<JSONObject> photos() {
        return new ArrayList<>(photos);
    }

    public boolean remoteConnected() {
        return remote != null;
    }

    /** Sends an HTTP request through the app's proxy client; the gateway's {"status", "body"}, or null after 10 s. */
    public JSONObject proxyRequest(String method, String path) {
        int id = proxyIds.incrementAndGet();
        CompletableFuture<JSONObject> reply = new CompletableFuture<>();
        proxyReplies.put(id, reply);
        try {
            if (sendCommand(obj("command", "proxyRequest", "id", id, "method", method, "path", path))) {
                return reply.get(10, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            // no reply in time
        } finally {
            proxyReplies.remove(id);
        }
        return null;
    }

    // ---- the app's side ----

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getUri().equals("/remote") && !accounts.containsKey(String.valueOf(session.getParms().get("key")))) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, "application/json", "{}");
        }
        return super.serve(session);
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        if (handshake.getUri().equals("/ws")) return SpeedtestEndpoints.openWebSocket(handshake);
        if (handshake.getUri().equals("/remote")) return new RemoteSocket(handshake);
        return null;
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        Response speedtest = SpeedtestEndpoints.serve(session);
        if (speedtest != null) return speedtest;
        try {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            JSONObject body = files.containsKey("postData") ? new JSONObject(files.get("postData")) : new JSONObject();
            Object reply = route(session.getMethod() + " " + session.getUri(), session.getParms(), body);
            return newFixedLengthResponse(reply == null ? Response.Status.NOT_FOUND : Response.Status.OK,
                    "application/json", reply == null ? "{}" : reply.toString());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", obj("error", String.valueOf(e)).toString());
        }
    }

    /** The answer to one request, or null for 404 (an unknown key or route). */
    Object route(String request, Map<String, String> query, JSONObject body) throws JSONException {
        String key = query.containsKey("key") ? query.get("key") : body.optString("key");
        JSONObject account = accounts.get(key);
        switch (request) {
            case "GET /config":
                return clientConfig;
            case "GET /apikey":
                return account == null ? null : obj("key", key, "username", account.opt("username"));
            case "POST /username":
                if (account == null) return null;
                account.put("username", body.optString("username"));
                return obj("username", account.opt("username"));
            case "GET /session":
                if (account == null) return null;
                int count = 0;
                for (JSONObject analysis : analyses()) if (key.equals(analysis.optString("key"))) count++;
                return obj("key", key, "username", account.opt("username"), "analyses", count, "sessionId", account.opt("sessionId"));
            case "GET /speedtest/servers":
                return new JSONArray().put(obj("name", "stand-in", "host", "127.0.0.1:" + getListeningPort()));
            case "POST /events":
                events.add(obj("event", body.optString("event"), "value", body.opt("value")));
                return new JSONObject();
            case "POST /logs":
                logs.add(body.optString("line"));
                return new JSONObject();
            case "POST /photos":
                if (account == null) return null;
                photos.add(body);
                return obj("stored", true);
            case "GET /analysis/start":
                return obj("accepted", account != null, "udpPort", udpPort(), "tcpPort", tcpPort());
            case "POST /analyses":
                if (account == null) return null;
                body.put("selfHelp", selfHelp(body.optJSONArray("steps")));
                analyses.add(body);
                return obj("selfHelp", body.opt("selfHelp"));
            case "POST /healthchecks":
                if (account == null) return null;
                healthChecks.add(body);
                return obj("stored", true);
            // thin agent routes for an operator
            case "POST /agent/accounts":
                addAccount(body.optString("key"), body.optString("username", null));
                return new JSONObject();
            case "POST /agent/config":
                setClientConfig(body);
                return body;
            case "POST /agent/command":
                return obj("sent", sendCommand(body));
            case "POST /agent/proxy":
                return proxyRequest(body.optString("method", "GET"), body.optString("path"));
            case "GET /agent/events":
                return new JSONArray(events());
            case "GET /agent/features":
                return new JSONArray(features());
            case "GET /agent/analyses":
                return new JSONArray(analyses());
            case "GET /agent/photos":
                return new JSONArray(photos());
            case "GET /agent/remote":
                return obj("connected", remoteConnected());
            default:
                return null;
        }
    }

    /** The self-help text for an analysis's steps: the failed ones, else the slowest. */
    static String selfHelp(JSONArray steps) {
        List<String> failed = new ArrayList<>();
        JSONObject slowest = null;
        for (int i = 0; steps != null && i < steps.length(); i++) {
            JSONObject step = steps.optJSONObject(i);
            if (!step.optBoolean("ok")) failed.add(step.optString("step"));
            else if (slowest == null || step.optLong("ms") > slowest.optLong("ms")) slowest = step;
        }
        if (!failed.isEmpty()) return "These checks failed: " + String.join(", ", failed) + ". Restart your router and run the analysis again.";
        if (slowest == null) return "No measurements arrived.";
        return "All checks passed. The slowest was " + slowest.optString("step") + " (" + slowest.optLong("ms") + " ms).";
    }

    /** The app's end of the remote channel: its events, its features and its proxy replies. */
    class RemoteSocket extends WebSocket {
        RemoteSocket(IHTTPSession handshake) {
            super(handshake);
        }

        @Override
        protected void onOpen() {
            remote = this;
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            if (remote == this) remote = null;
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            try {
                JSONObject message = new JSONObject(frame.getTextPayload());
                switch (message.optString("type")) {
                    case "event":
                        events.add(obj("event", message.optString("event"), "value", message.opt("value")));
                        break;
                    case "features":
                        List<String> list = new ArrayList<>();
                        JSONArray array = message.getJSONArray("features");
                        for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
                        features = list;
                        break;
                    case "proxyReply":
                        CompletableFuture<JSONObject> reply = proxyReplies.get(message.optInt("id"));
                        if (reply != null) reply.complete(obj("status", message.optInt("status"), "body", message.optString("body")));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException e) {
            if (remote == this) remote = null;
        }
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    public static void main(String[] args) throws Exception {
        int http = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        int udp = args.length > 1 ? Integer.parseInt(args[1]) : http + 1;
        int tcp = args.length > 2 ? Integer.parseInt(args[2]) : http + 2;
        BackendStandIn backend = startOn(http, udp, tcp);
        System.out.println("backend stand-in on " + backend.url() + ", udp " + backend.udpPort() + ", tcp " + backend.tcpPort());
        Thread.currentThread().join();
    }
}
