package com.garnolix.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;

import com.garnolix.androidsdk.logging.SdkLog;
import com.garnolix.stub.BackendStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import fi.iki.elonen.NanoHTTPD;

/** GarnoLix against the backend stand-in: the analysis run, the health check, the remote channel and the proxy client. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GarnoLixTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the recorder may be called off the test thread while await reads the
     * list.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    BackendStandIn backend;
    GarnoLix garnoLix;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.startOn(0, 0, 0);
        backend.addAccount("key-1", "ann");
        garnoLix = new GarnoLix(app, backend.url());
    }

    @After
    public void tearDown() {
        garnoLix.destroy();
        backend.stop();
    }

    /** A handler recording each call with its arguments; boolean methods answer the given value. */
    <T> T recorder(Class<T> type, boolean answer) {
        // Boolean methods get the fixed answer and all others get null, so handler types may only
        // declare void, boolean or reference-returning methods.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Entries read like "onAnalysisProgress[0.25, 4]", or just "onDataPersisted" when
            // there are no arguments, which is the form the expected lists use.
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return method.getReturnType() == boolean.class ? answer : null;
        }));
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The short sleep gives SDK threads time to post more work before the next drain.
        Thread.sleep(20);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of at least 20 ms each, about 20 s, before the final assertion
        // fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Wi-Fi, location permission, location on with a fix. */
    void deviceReady() {
        // A connected Wi-Fi network; without it the run stops at onErrorNoWifi, as the second test
        // shows.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        // Latitude 52.5 is checked again in the stored analysis's first step.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setTime(1);
        shadowOf(locationManager).simulateLocation(fix);
    }

    /**
     * Compares the whole list as it stands once at least as many calls as expected have arrived,
     * so an extra call recorded by then also fails the test.
     */
    void assertRun(GarnoLix sdk, String key, String... expected) throws InterruptedException {
        calls.clear();
        sdk.startAnalysis(key, recorder(GarnoLixAnalysisHandler.class, true));
        await(() -> calls.size() >= expected.length);
        assertEquals(Arrays.asList(expected), calls);
    }

    @Test
    public void analysisRunsToDataPersisted() throws Exception {
        deviceReady();
        SdkLog.putValue("screen", "analysis");
        garnoLix.startAnalysis("key-1", recorder(GarnoLixAnalysisHandler.class, true));
        await(() -> calls.contains("onDataPersisted"));
        // Four progress calls, each carrying the fraction done and the step count 4, then
        // completion with true.
        assertEquals(Arrays.asList("onAnalysisStarted", "onAnalysisProgress[0.25, 4]", "onAnalysisProgress[0.5, 4]",
                "onAnalysisProgress[0.75, 4]", "onAnalysisProgress[1.0, 4]", "onAnalysisComplete[true]", "onDataPersisted"), calls);
        // The saved analysis holds the location fix in step 0, the loopback address in step 1's
        // first result, the log value put before the run, and the same self-help text the SDK
        // returns.
        JSONObject stored = backend.analyses().get(0);
        JSONArray steps = stored.getJSONArray("steps");
        assertEquals(52.5, steps.getJSONObject(0).getJSONObject("result").getDouble("latitude"), 0);
        assertEquals("127.0.0.1", steps.getJSONObject(1).getJSONArray("result").getJSONObject(0).getString("address"));
        assertTrue(steps.getJSONObject(2).getBoolean("ok") && steps.getJSONObject(3).getBoolean("ok"));
        assertEquals("analysis", stored.getJSONObject("log").getJSONObject("values").getString("screen"));
        assertEquals(stored.getString("selfHelp"), garnoLix.getSelfHelpData());
        // Once data is persisted the SDK no longer holds the handler.
        assertNull(garnoLix.analysisHandler);
    }

    @Test
    public void eachErrorPathStopsAtItsHandlerCall() throws Exception {
        // Each stage clears the previous error so the next check is reached: Wi-Fi, reachable
        // backend, known key, permission, location services.
        assertRun(garnoLix, "key-1", "onErrorNoWifi"); // Robolectric's network is mobile
        deviceReady();
        // A second instance pointed at loopback port 1, used only to reach the no-connection
        // error.
        assertRun(new GarnoLix(app, "http://127.0.0.1:1"), "key-1", "onErrorNoInternetConnection");
        assertRun(garnoLix, "key-0", "onErrorInvalidApiKey");
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertRun(garnoLix, "key-1", "onMissingLocationPermission");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        assertRun(garnoLix, "key-1", "onLocationServicesDisabled");
        assertNull(garnoLix.analysisHandler);

        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        // Power save only warns and leaves the run waiting, so a second start is refused as
        // already running and continueAnalysis resumes the waiting run.
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        assertRun(garnoLix, "key-1", "onWarningBatterySaverOn");
        assertRun(garnoLix, "key-1", "onErrorAnalysisAlreadyRunning");
        calls.clear();
        garnoLix.continueAnalysis();
        await(() -> calls.contains("onAnalysisStarted"));
        garnoLix.destroy(); // ends like a finished run, with the steps done so far saved
        // destroy records onAnalysisComplete[false] before returning, so the last entry now is
        // that call and the tail from it must be exactly it and onDataPersisted.
        int stopped = calls.size() - 1;
        await(() -> calls.contains("onDataPersisted"));
        // About 25 more rounds let any stray later call appear before the tail is checked exactly.
        for (int i = 0; i < 25; i++) idle();
        assertEquals(Arrays.asList("onAnalysisComplete[false]", "onDataPersisted"), calls.subList(stopped, calls.size()));
        // Only the stopped run was saved; the runs that failed their checks stored nothing.
        assertEquals(1, backend.analyses().size());
        assertNull(garnoLix.analysisHandler);
    }

    @Test
    public void healthCheckCodesGoRunningSavingSaved() throws Exception {
        List<Integer> codes = new ArrayList<>();
        GarnoLixCallback<Integer> record = new GarnoLixCallback<Integer>() {
            @Override
            public void onResponse(Integer code) {
                // A code is kept only when it differs from the last one, so repeated polls
                // answering the same state collapse to a single entry.
                if (codes.isEmpty() || !codes.get(codes.size() - 1).equals(code)) codes.add(code);
            }
        };
        // Polls once per round until 1 is seen, then stops asking.
        for (int i = 0; i < 1000 && !codes.contains(1); i++) {
            garnoLix.requestHealthCheckState("key-1", record);
            idle();
        }
        await(() -> codes.contains(0)); // told 1, the callback gets the saving's result unasked
        assertEquals(Arrays.asList(4, 1, 0), codes);
        assertEquals(1, backend.healthChecks().size());
        for (String key : new String[]{null, "key-0"}) { // no key, refused key
            codes.clear();
            garnoLix.requestHealthCheckState(key, record);
            // Each case answers exactly one code, 2.
            await(() -> codes.size() == 1);
            assertEquals(Collections.singletonList(2), codes);
        }
    }

    void connect() throws InterruptedException {
        garnoLix.setRemoteControlHandler(recorder(GarnoLixRemoteControlHandler.class, false));
        garnoLix.remoteControlConnect("key-1", UUID.randomUUID());
        await(() -> calls.contains("onConnected") && backend.remoteConnected());
        calls.clear();
    }

    @Test
    public void agentCommandsReachTheirHandlerMethods() throws Exception {
        garnoLix.setRemoteControlHandler(recorder(GarnoLixRemoteControlHandler.class, false));
        // A refused key must end in onConnectFailed before the working connect.
        garnoLix.remoteControlConnect("key-0", null);
        await(() -> calls.contains("onConnectFailed"));
        connect();
        List<String> expected = new ArrayList<>();
        // Each plain command maps to its handler by prefixing "on" and capitalising the first
        // letter, so "endSession" becomes onEndSession.
        for (String command : new String[]{"startScan", "openCamera", "openProxy", "liveView", "sharePointerEnd", "closeImage",
                "closeLiveView", "closeProxy", "endAnalysis", "endSession", "speedTest"}) {
            backend.sendCommand(new JSONObject().put("command", command));
            expected.add("on" + Character.toUpperCase(command.charAt(0)) + command.substring(1));
        }
        // Commands with fields pass them as arguments; the analysisFragment params object arrives
        // as its JSON text.
        backend.sendCommand(new JSONObject().put("command", "features"));
        backend.sendCommand(new JSONObject().put("command", "openUrl").put("url", "http://127.0.0.1/x"));
        backend.sendCommand(new JSONObject().put("command", "photo").put("photo", "AAAA"));
        backend.sendCommand(new JSONObject().put("command", "sharePointer").put("x", 0.5).put("y", 0.25));
        backend.sendCommand(new JSONObject().put("command", "analysisFragment").put("params", new JSONObject().put("a", 1)));
        expected.addAll(Arrays.asList("onFeaturesRequested", "onOpenUrl[http://127.0.0.1/x]", "onPhotoReceived[AAAA]",
                "onSharePointer[0.5, 0.25]", "onAnalysisFragmentRequest[{\"a\":1}]"));
        // Calls must arrive in the order the commands were sent.
        await(() -> calls.size() >= expected.size());
        assertEquals(expected, calls);

        garnoLix.remoteControlSendEvent("screen-finished-resume", null);
        garnoLix.remoteControlSendFeatures(new ArrayList<>(Arrays.asList("RunScan", "RunProxy")));
        await(() -> backend.features().size() == 2);
        assertEquals("screen-finished-resume", backend.events().get(0).getString("event"));
    }

    @Test
    public void proxyRequestComesBackWithTheGatewayReply() throws Exception {
        // Answers every request with status 202 and "modem " plus the path, so the reply can be
        // traced back through the proxy.
        NanoHTTPD gateway = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.ACCEPTED, "text/plain", "modem " + session.getUri());
            }
        };
        gateway.start();
        String gatewayUrl = "http://127.0.0.1:" + gateway.getListeningPort();
        connect();
        List<Boolean> ended = new ArrayList<>();
        GarnoLixCallback<Boolean> onEnded = new GarnoLixCallback<Boolean>() {
            @Override
            public void onResponse(Boolean byAgent) {
                ended.add(byAgent);
            }
        };
        garnoLix.connectProxyClient(gatewayUrl, onEnded);
        // Run asynchronously so the test thread can keep draining the main looper while the
        // request waits for its reply.
        CompletableFuture<JSONObject> reply = CompletableFuture.supplyAsync(() -> backend.proxyRequest("GET", "/status"));
        await(reply::isDone);
        assertEquals(202, reply.get().getInt("status"));
        assertEquals("modem /status", reply.get().getString("body"));
        // The agent's endCheck ends the first proxy session with true; stopping the backend ends
        // the second with false and disconnects the remote channel.
        backend.sendCommand(new JSONObject().put("command", "endCheck"));
        await(() -> ended.size() == 1);

        garnoLix.connectProxyClient(gatewayUrl, onEnded);
        backend.stop();
        await(() -> ended.size() == 2 && calls.contains("onDisconnected"));
        assertEquals(Arrays.asList(true, false), ended);
        gateway.stop();
    }
}
