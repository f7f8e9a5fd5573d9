package com.garnolix.androidsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.garnolix.androidsdk.helpers.LocationCollector;
import com.garnolix.androidsdk.helpers.TcpConnection;
import com.garnolix.androidsdk.helpers.Traceroute;
import com.garnolix.androidsdk.helpers.UdpSession;
import com.garnolix.androidsdk.logging.RemoteLog;
import com.garnolix.androidsdk.logging.SdkLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The SDK: backend requests, the network analysis, the health check, the remote-control channel
 * and the proxy client. Created once by the app with the backend URL. Every callback and handler
 * call arrives on the main looper, where the SDK's own state is kept.
 */
public class GarnoLix {

    /**
     * Steps run in this order, one at a time, and results and progress follow it. The health check
     * runs only the two echo steps.
     */
    static final String[] ANALYSIS_STEPS = {"location", "traceroute", "udp", "tcp"};
    static final String[] HEALTH_CHECK_STEPS = {"udp", "tcp"};
    /**
     * A step that has not reported within this time is recorded as failed, and its late result is
     * dropped.
     */
    static final long STEP_TIMEOUT_MS = 10000;

    final Context context;
    final String backendUrl;
    /**
     * The SDK's state is kept on this looper; results from other threads are posted here before
     * they touch it.
     */
    final Handler main = GarnoLixCallback.getHandler();
    final RequestQueue queue;
    final OkHttpClient client = new OkHttpClient();

    /** Set while an analysis runs (from its start until its data is persisted or it stops). */
    GarnoLixAnalysisHandler analysisHandler;
    /**
     * Kept after the run ends, because continueAnalysis and destroy read it. A null onStep means
     * the run has not passed the device checks yet.
     */
    Run analysisRun;
    /**
     * Only ever set to true, so once confirmed, the battery saver warning is not shown again by
     * this instance.
     */
    boolean batterySaverConfirmed;
    String selfHelpData;

    /** -1 no health check, else the code the next request answers. */
    int healthCheckState = -1;
    /** The callback last told 1 (saving); it gets the saving's result. */
    GarnoLixCallback<Integer> healthCheckSaving;

    GarnoLixRemoteControlHandler remoteHandler;
    WebSocket socket;
    /**
     * Null while no proxy client is connected; proxyRequest messages are then dropped.
     */
    String proxyGatewayUrl;
    GarnoLixCallback<Boolean> proxyEnded;

    public GarnoLix(Context context, String backendUrl) {
        // The application context, so that the SDK does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.backendUrl = backendUrl;
        queue = Volley.newRequestQueue(this.context);
        // The latest instance replaces any earlier one here.
        RemoteLog.garnoLix = this;
    }

    /** GET backendUrl + path; the JSON reply (an array comes as {"items": [...]}) or null, on the main looper. */
    public void get(String path, GarnoLixCallback<JSONObject> callback) {
        request(Request.Method.GET, path, null, callback);
    }

    /** POST body as JSON to backendUrl + path; the JSON reply or null, on the main looper. */
    public void post(String path, JSONObject body, GarnoLixCallback<JSONObject> callback) {
        request(Request.Method.POST, path, body, callback);
    }

    private void request(int method, String path, JSONObject body, final GarnoLixCallback<JSONObject> callback) {
        // Any failure reaches the callback as null, whether it is an HTTP error, a network error
        // or an unparseable reply. A null callback is allowed.
        Request<JSONObject> request = new JsonObjectRequest(method, backendUrl + path, body,
                reply -> { if (callback != null) callback.onResponse(reply); },
                error -> { if (callback != null) callback.onResponse(null); }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Trimmed so that leading whitespace does not hide an array.
                    String text = new String(response.data, StandardCharsets.UTF_8).trim();
                    // For example, the reply "[1,2]" becomes {"items":[1,2]}.
                    JSONObject json = text.startsWith("[") ? json("items", new JSONArray(text)) : new JSONObject(text);
                    return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Caching is off, so every key check and GET reaches the backend.
        queue.add(request.setShouldCache(false));
    }

    /** Runs the analysis, driving the handler on the main looper. */
    public void startAnalysis(final String apiKey, final GarnoLixAnalysisHandler handler) {
        // Posted so that the checks run on the main looper, even when the app calls from another
        // thread.
        main.post(() -> {
            if (analysisHandler != null) {
                handler.onErrorAnalysisAlreadyRunning();
                return;
            }
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // Only a connected Wi-Fi network passes; mobile data or no network gives
            // onErrorNoWifi.
            if (network == null || !network.isConnected() || network.getType() != ConnectivityManager.TYPE_WIFI) {
                handler.onErrorNoWifi();
                return;
            }
            // Set before the key check, so that a second start during it gets
            // onErrorAnalysisAlreadyRunning.
            analysisHandler = handler;
            checkKey(apiKey, new GarnoLixCallback<JSONObject>() {
                @Override
                public void onResponse(JSONObject reply) {
                    // destroy or a newer run has taken over while the key was checked, so this
                    // reply is ignored.
                    if (analysisHandler != handler) return;
                    if (reply == null || !reply.optBoolean("accepted")) {
                        analysisHandler = null;
                        if (reply == null) handler.onErrorNoInternetConnection();
                        else handler.onErrorInvalidApiKey();
                        return;
                    }
                    // The reply carries udpPort and tcpPort for the echo steps.
                    analysisRun = new Run(ANALYSIS_STEPS, apiKey, reply);
                    checkDevice();
                }
            });
        });
    }

    /** Asks the backend whether it holds the key; its reply names the echo ports. */
    private void checkKey(String apiKey, GarnoLixCallback<JSONObject> callback) {
        get("/analysis/start?key=" + Uri.encode(apiKey), callback);
    }

    /** The device checks of the run, up to the battery saver warning, then the steps. */
    void checkDevice() {
        GarnoLixAnalysisHandler handler = analysisHandler;
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The handler is asked only when permission is missing or location is off. If it returns
        // true, the run ends with no onAnalysisComplete and no persist.
        if ((context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && handler.onMissingLocationPermission())
                || (!location.isLocationEnabled() && handler.onLocationServicesDisabled())) {
            analysisHandler = null;
            return;
        }
        // Returning here leaves onStep null and the handler set, so continueAnalysis can resume
        // and startAnalysis still reports a running analysis.
        if (power.isPowerSaveMode() && !batterySaverConfirmed) {
            handler.onWarningBatterySaverOn();
            return;
        }
        handler.onAnalysisStarted();
        final Run run = analysisRun;
        run.onStep = new GarnoLixCallback<Integer>() {
            @Override
            public void onResponse(Integer done) {
                // For example, 2 of 4 steps done gives 0.5 and 4.
                handler.onAnalysisProgress(done / (float) run.steps.length, run.steps.length);
                if (done < run.steps.length) return;
                // Marked stopped before completion, so that a late step result is dropped and
                // destroy does not complete the run again.
                run.stopped = true;
                handler.onAnalysisComplete(true);
                persist(run, handler);
            }
        };
        runStep(run, 0);
    }

    /** Saves the run's steps so far; the handler then gets onDataPersisted, or onErrorNoInternetConnection. */
    void persist(Run run, final GarnoLixAnalysisHandler handler) {
        // The results may be partial when destroy stopped the run. A null value is left out of the
        // JSON.
        post("/analyses", json("key", run.key, "steps", run.results, "log", SdkLog.values()),
                new GarnoLixCallback<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject reply) {
                        // The handler stays set until this reply, so a start during the upload
                        // reports an analysis already running. A newer handler is left alone.
                        if (analysisHandler == handler) analysisHandler = null;
                        if (reply == null) {
                            handler.onErrorNoInternetConnection();
                            return;
                        }
                        selfHelpData = reply.optString("selfHelp", null);
                        handler.onDataPersisted();
                    }
                });
    }

    /** Goes on with a run that stopped at onWarningBatterySaverOn. */
    public void continueAnalysis() {
        main.post(() -> {
            batterySaverConfirmed = true;
            // Only a run that is waiting at the battery saver warning resumes. Otherwise just the
            // flag is set, for later runs.
            if (analysisHandler != null && analysisRun != null && analysisRun.onStep == null) checkDevice();
        });
    }

    /** The self-help text of the last persist reply, or null. */
    public String getSelfHelpData() {
        return selfHelpData;
    }

    /** Starts the health check on the first call; answers the state code: 4 running, 1 saving, 0 saved, 2 cannot start. */
    public void requestHealthCheckState(final String apiKey, final GarnoLixCallback<Integer> callback) {
        // Without a key the answer is 2, and the state is left untouched.
        if (apiKey == null) {
            callback.postResponse(main, 2);
        } else if (healthCheckState >= 0) {
            callback.postResponse(main, healthCheckState);
            // This caller gets the result of the saving once the upload ends.
            if (healthCheckState == 1) healthCheckSaving = callback;
            // a finished check is over once told; the next request starts a new one
            if (healthCheckState == 0 || healthCheckState == 2) healthCheckState = -1;
        } else {
            // Set before the key check, so that requests during the check answer 4 instead of
            // starting another health check.
            healthCheckState = 4;
            checkKey(apiKey, new GarnoLixCallback<JSONObject>() {
                @Override
                public void onResponse(JSONObject reply) {
                    if (reply == null || !reply.optBoolean("accepted")) {
                        healthCheckState = -1;
                        callback.onResponse(2);
                        return;
                    }
                    callback.onResponse(4);
                    final Run run = new Run(HEALTH_CHECK_STEPS, apiKey, reply);
                    run.onStep = new GarnoLixCallback<Integer>() {
                        @Override
                        public void onResponse(Integer done) {
                            // Only the last step triggers the upload.
                            if (done < run.steps.length) return;
                            healthCheckState = 1;
                            post("/healthchecks", json("key", run.key, "steps", run.results), new GarnoLixCallback<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject saved) {
                                    // 0 when saved, 2 when the upload failed. If nobody waits, the
                                    // next request reads the state and then resets it.
                                    healthCheckState = saved != null ? 0 : 2;
                                    if (healthCheckSaving != null) {
                                        healthCheckSaving.postResponse(main, healthCheckState);
                                        healthCheckSaving = null;
                                        healthCheckState = -1; // told: over
                                    }
                                }
                            });
                        }
                    };
                    runStep(run, 0);
                }
            });
        }
    }

    /** One analysis or health check: its steps, key, the backend's host and echo ports, the results so far. */
    class Run {
        final String[] steps;
        final String key;
        /**
         * Every step probes the backend's own host.
         */
        final String host = Uri.parse(backendUrl).getHost();
        final int udpPort;
        final int tcpPort;
        final JSONArray results = new JSONArray();
        /** Told the number of steps done after each step. */
        GarnoLixCallback<Integer> onStep;
        /**
         * Once set, step results and timeouts of this run are dropped.
         */
        boolean stopped;

        Run(String[] steps, String key, JSONObject ports) {
            this.steps = steps;
            this.key = key;
            // optInt gives 0 when the reply lacks the port.
            this.udpPort = ports.optInt("udpPort");
            this.tcpPort = ports.optInt("tcpPort");
        }
    }

    /** Starts step index; its result (null when it failed or timed out) is recorded on the main looper. */
    void runStep(final Run run, final int index) {
        // Uptime is used, so that changes to the wall clock do not skew the step's ms.
        final long start = SystemClock.uptimeMillis();
        final GarnoLixCallback<Object> done = new GarnoLixCallback<Object>() {
            // Both the timeout and the real result call this. The first one wins; for example, a
            // result arriving at 12 s loses to the 10 s timeout.
            boolean finished;

            @Override
            public void onResponse(Object result) {
                if (finished || run.stopped) return;
                finished = true;
                // A null result gives ok false and no result key. A timed-out step shows about
                // 10000 ms.
                run.results.put(json("step", run.steps[index], "ok", result != null,
                        "ms", SystemClock.uptimeMillis() - start, "result", result));
                run.onStep.onResponse(index + 1);
                // The next step starts only after this one is recorded, so steps never overlap.
                if (index + 1 < run.steps.length) runStep(run, index + 1);
            }
        };
        // The timeout is armed before the step starts, so a step that never reports still ends.
        main.postDelayed(() -> done.onResponse(null), STEP_TIMEOUT_MS);
        switch (run.steps[index]) {
            case "location":
                new LocationCollector(context, new GarnoLixCallback<Map<String, Double>>() {
                    @Override
                    public void onResponse(Map<String, Double> location) {
                        done.postResponse(main, new JSONObject(location));
                    }
                }).start();
                break;
            case "traceroute":
                new Traceroute(run.host, 15, 5000, new GarnoLixCallback<Traceroute.TracerouteResult>() {
                    @Override
                    public void onResponse(Traceroute.TracerouteResult result) {
                        JSONArray hops = new JSONArray();
                        for (Traceroute.Hop hop : result.hops) {
                            // Hops without an answer are left out.
                            if (hop != null) hops.put(json("ttl", hop.ttl, "address", hop.address, "latency", hop.latency));
                        }
                        done.onResponse(hops);
                    }
                }, null).start();
                break;
            case "udp":
                // A failure maps to null, so that the step counts as failed.
                new UdpSession(run.host, run.udpPort, 0, success -> done.postResponse(main, success ? true : null));
                break;
            // Any other step name runs the TCP echo.
            default:
                new TcpConnection(run.host, run.tcpPort, 5000, false,
                        (success, tcpSuccess) -> done.postResponse(main, success ? true : null));
        }
    }

    /** Uploads a JPEG photo for the account; true once the backend stored it. */
    public void uploadPhoto(String apiKey, String username, byte[] jpeg, final GarnoLixCallback<Boolean> callback) {
        // NO_WRAP keeps the Base64 text free of line breaks.
        post("/photos", json("key", apiKey, "username", username, "photo", Base64.encodeToString(jpeg, Base64.NO_WRAP)),
                new GarnoLixCallback<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject reply) {
                        // A network failure also gives false.
                        callback.onResponse(reply != null && reply.optBoolean("stored"));
                    }
                });
    }

    /** The handler that the remote agent's commands and the channel's life reach. */
    public void setRemoteControlHandler(GarnoLixRemoteControlHandler handler) {
        remoteHandler = handler;
    }

    /** Opens the remote-control channel; clientId may be null. */
    public void remoteControlConnect(String apiKey, UUID clientId) {
        // The new socket is set before the old one is closed, so that the old socket's events fail
        // the current-socket check and report nothing.
        WebSocket old = socket;
        String url = backendUrl.replaceFirst("^http", "ws") + "/remote?key=" + Uri.encode(apiKey)
                + "&clientId=" + (clientId != null ? clientId : UUID.randomUUID());
        socket = client.newWebSocket(new okhttp3.Request.Builder().url(url).build(), new RemoteListener());
        if (old != null) old.close(1000, null);
    }

    /** Turns the channel's life and the agent's messages into handler calls on the main looper. */
    class RemoteListener extends WebSocketListener {
        /**
         * Per socket; it tells a dropped channel apart from one that never opened.
         */
        boolean opened;

        @Override
        public void onOpen(final WebSocket webSocket, okhttp3.Response response) {
            main.post(() -> {
                opened = true;
                if (webSocket == socket) remoteHandler.onConnected();
            });
        }

        @Override
        public void onMessage(final WebSocket webSocket, final String text) {
            main.post(() -> {
                if (webSocket != socket) return;
                try {
                    onCommand(webSocket, new JSONObject(text));
                } catch (JSONException e) {
                    SdkLog.logException(e);
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the peer's close; the end is reported now, not at onClosed.
            webSocket.close(1000, null);
            ended(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
            ended(webSocket);
        }

        void ended(final WebSocket webSocket) {
            main.post(() -> {
                // A socket can end twice (closing, then failure); the second call finds socket
                // already null and returns.
                if (webSocket != socket) return;
                socket = null;
                // The proxy user learns of the drop before the proxy state is cleared.
                if (proxyEnded != null) proxyEnded.onResponse(false);
                disconnectProxyClient();
                if (opened) remoteHandler.onDisconnected();
                else remoteHandler.onConnectFailed();
            });
        }
    }

    /** One message of the agent: a command for the handler, or a request for the proxy client. */
    void onCommand(WebSocket webSocket, JSONObject message) {
        GarnoLixRemoteControlHandler handler = remoteHandler;
        // optString gives "" for a missing command, and unknown commands are ignored.
        switch (message.optString("command")) {
            case "startScan": handler.onStartScan(); break;
            case "openCamera": handler.onOpenCamera(); break;
            case "openProxy": handler.onOpenProxy(); break;
            case "liveView": handler.onLiveView(); break;
            case "openUrl": handler.onOpenUrl(message.optString("url")); break;
            case "photo": handler.onPhotoReceived(message.optString("photo")); break;
            // A missing coordinate becomes NaN.
            case "sharePointer": handler.onSharePointer((float) message.optDouble("x"), (float) message.optDouble("y")); break;
            case "sharePointerEnd": handler.onSharePointerEnd(); break;
            case "closeImage": handler.onCloseImage(); break;
            case "closeLiveView": handler.onCloseLiveView(); break;
            case "closeProxy": handler.onCloseProxy(); break;
            case "endAnalysis": handler.onEndAnalysis(); break;
            case "endSession": handler.onEndSession(); break;
            case "speedTest": handler.onSpeedTest(); break;
            case "features": handler.onFeaturesRequested(); break;
            case "analysisFragment": handler.onAnalysisFragmentRequest(message.optJSONObject("params")); break;
            case "endCheck":
                if (proxyEnded != null) proxyEnded.onResponse(true);
                disconnectProxyClient();
                break;
            case "proxyRequest":
                if (proxyGatewayUrl != null) relay(webSocket, message, proxyGatewayUrl);
                break;
        }
    }

    /** Makes the agent's request to the gateway and sends the gateway's reply back through the channel. */
    void relay(final WebSocket webSocket, final JSONObject message, String gatewayUrl) {
        String method = message.optString("method", "GET");
        // GET and HEAD take no body. OkHttp requires a non-null body for the other methods, so an
        // empty one is sent.
        RequestBody body = method.equals("GET") || method.equals("HEAD") ? null : RequestBody.create(null, new byte[0]);
        client.newCall(new okhttp3.Request.Builder().url(gatewayUrl + message.optString("path")).method(method, body).build())
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        reply(response.code(), response.body().string());
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure is reported to the agent as status 502, with the
                        // exception's text as the body.
                        reply(502, String.valueOf(e));
                    }

                    void reply(int status, String text) {
                        // The id is echoed so that the agent can match the reply. Without an id,
                        // the key is left out.
                        webSocket.send(json("type", "proxyReply", "id", message.opt("id"), "status", status, "body", text).toString());
                    }
                });
    }

    /** Sends an app event (value may be null) to the agent, and the backend stores it. */
    public void remoteControlSendEvent(String event, String value) {
        send(json("type", "event", "event", event, "value", value));
    }

    public void remoteControlSendFeatures(ArrayList<String> features) {
        send(json("type", "features", "features", new JSONArray(features)));
    }

    private void send(JSONObject message) {
        // Messages are dropped while no channel is open.
        if (socket != null) socket.send(message.toString());
    }

    /** Relays the agent's HTTP requests to gatewayUrl; onEnded gets true when the agent ends the check, false when the channel drops. */
    public void connectProxyClient(String gatewayUrl, GarnoLixCallback<Boolean> onEnded) {
        proxyGatewayUrl = gatewayUrl;
        proxyEnded = onEnded;
    }

    /**
     * onEnded is not called here.
     */
    public void disconnectProxyClient() {
        proxyGatewayUrl = null;
        proxyEnded = null;
    }

    /** Stops a running analysis and closes the channels. */
    public void destroy() {
        GarnoLixAnalysisHandler handler = analysisHandler;
        analysisHandler = null;
        // A run that has already completed is not completed a second time.
        if (analysisRun != null && !analysisRun.stopped) {
            analysisRun.stopped = true;
            // a started run that is stopped ends without success, and its steps so far are saved
            if (handler != null && analysisRun.onStep != null) {
                handler.onAnalysisComplete(false);
                persist(analysisRun, handler);
            }
        }
        disconnectProxyClient();
        if (socket != null) socket.close(1000, null);
    }

    /** A JSON object of the given keys and values (a null value leaves its key out). */
    static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Keys sit at even indexes and values at odd ones; an odd count throws. For example,
            // json("a", 1, "b", null) gives {"a":1}.
            for (int i = 0; i < keysAndValues.length; i += 2) json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
        return json;
    }
}
