/*
 * Robolectric tests that drive the app with remote-control commands sent by the backend over its
 * socket, then check the screens, dialogs, window flags and recorded events that follow. startApp
 * sets up the world before launching SplashActivity: an account key-1 named ann, a connected Wi-Fi
 * network, location enabled and one camera. It then waits until MainActivity is on top and the
 * app's remote socket is open. Robolectric records activity starts without performing them, so the
 * test keeps its own stack of controllers. settle advances the main looper, builds each requested
 * activity, destroys finishing ones and resumes the new top. await repeats settle until a
 * condition holds.
 */
package com.garnolix.networkanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.liveview.LiveViewActiveActivity;
import com.garnolix.stub.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

/** The agent side of the stand-in sends its commands to the app, started as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * The controllers the test has built, oldest first; the last entry is taken as the top screen,
     * since only settle and startApp add or remove entries.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Set per test in startApp; the lost-connection test stops it itself and sets it to null.
     */
    BackendStandIn backend;

    @Before
    public void startApp() throws Exception {
        backend = MainActivityTest.standIn();
        // The username ann is what the camera test later expects on the stored photo.
        backend.addAccount("key-1", "ann");
        // Saved before the splash starts, so the startup runs with a key that the backend's
        // account map accepts.
        app.component.settings().saveApiKey("key-1");
        // A connected Wi-Fi network; the no-Wi-Fi test clears it again with null.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        // Registers camera 0 so the shadow reports one camera for CameraActivity.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // setup creates, starts and resumes the splash; it stays at index 0 until settle finds it
        // finishing and removes it.
        stack.add(Robolectric.buildActivity(SplashActivity.class).setup());
        // Both are needed: without an open socket every send would fail its assertTrue.
        await(() -> top() instanceof MainActivity && backend.remoteConnected());
    }

    @After
    public void stopBackend() {
        if (backend != null) backend.stop();
    }

    Activity top() {
        // Gives the last built activity whether or not it is resumed, e.g. the paused MainActivity
        // in the minimized test.
        return stack.get(stack.size() - 1).get();
    }

    void send(String command, Object... more) throws Exception {
        // Alternating key/value pairs follow the name, e.g. send("sharePointer", "x", 10, "y", 5)
        // gives {"command":"sharePointer","x":10,"y":5}; an odd count of extras throws.
        JSONObject json = new JSONObject().put("command", command);
        for (int i = 0; i < more.length; i += 2) json.put((String) more[i], more[i + 1]);
        // False from the backend means no app socket was connected, which fails the test here.
        assertTrue(backend.sendCommand(json));
    }

    /** The device's part: runs the main looper 50 ms on, starts what the app asked for, ends what finished. */
    @SuppressWarnings("unchecked")
    void settle() throws Exception {
        // idleFor moves the stopped app clock on, so delayed posts such as timers fire; 1000
        // rounds of await cover 50 s of app time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Real time for the backend and socket threads to deliver messages, which the looper does
        // not drive.
        Thread.sleep(20);
        // Drains every start request recorded since the last round, in order.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            String name = intent.getComponent().getClassName();
            // A SINGLE_TOP intent for the class already on top goes to that instance's
            // onNewIntent; this is how a second openUrl reaches the same OpenUrlActivity.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top().getClass().getName().equals(name)) {
                stack.get(stack.size() - 1).newIntent(intent);
                continue;
            }
            // The old top is paused before the new one is created, in the order Android uses.
            pause(stack.get(stack.size() - 1));
            stack.add(Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup());
        }
        // Walks from the top down so a removal does not shift entries still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            // A finishing activity is paused if resumed, then stopped and destroyed, and drops out
            // of the stack.
            if (stack.get(i).get().isFinishing()) pause(stack.remove(i)).stop().destroy();
        }
        // Resumes whatever ends on top, e.g. MainActivity after the photo viewer finishes, unless
        // the app already reports it as resumed.
        if (top() != app.resumedActivity) stack.get(stack.size() - 1).resume();
    }

    ActivityController<? extends Activity> pause(ActivityController<? extends Activity> controller) {
        // Only the activity the app reports as resumed is paused, so a controller that is already
        // paused is not paused twice.
        if (controller.get() == app.resumedActivity) controller.pause();
        return controller;
    }

    void await(BooleanSupplier condition) throws Exception {
        // The condition is checked before each round, so one that already holds costs no settle;
        // the limit is 1000 rounds, about 20 s of real sleep.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) settle();
        assertTrue(condition.getAsBoolean());
    }

    <T> T awaitTop(Class<T> type) throws Exception {
        await(() -> type.isInstance(top()));
        return type.cast(top());
    }

    boolean hasEvent(String event) {
        // Matches the event name whether it came over the socket or by POST /events.
        return backend.events().stream().anyMatch(e -> event.equals(e.optString("event")));
    }

    static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void startScanStartsTheAnalysisOnMainActivity() throws Exception {
        MainActivity main = (MainActivity) top();
        send("startScan");
        // Besides the flag, the app must have reported exactly these three features in this order;
        // each features message replaces the whole list.
        await(() -> main.analysisRunning && backend.features().equals(Arrays.asList("RunScan", "RunProxy", "RunLiveView")));
        // The stopped run is saved, then its saving dialog closes.
        send("endAnalysis"); // the stopped run is saved, then its saving dialog closes
        // The analysis is stored only once the app has posted it to /analyses.
        await(() -> main.dataPersisted && !app.isLocked() && backend.analyses().size() == 1);
        // The latest dialog must be the saving one, created but no longer showing.
        AlertDialog saving = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.saving_data_message), shadowOf(saving).getMessage().toString());
        assertFalse(saving.isShowing());
    }

    @Test
    public void openUrlShowsThePageInTurnsAndBackAsksToExit() throws Exception {
        String first = backend.url() + "/config";
        String second = backend.url() + "/speedtest/servers";
        send("openUrl", "url", first);
        OpenUrlActivity page = awaitTop(OpenUrlActivity.class);
        // The first page goes to the primary WebView.
        assertEquals(first, shadowOf(page.primaryWebView).getLastLoadedUrl());
        // After the title arrives, the screen records the URL and hides its progress bar.
        ready(page.primaryWebView);
        assertEquals(first, page.currentUrl);
        assertEquals(View.GONE, page.progressBar.getVisibility());
        send("openUrl", "url", second);
        // A second page loads into the other WebView of the same activity, not a new screen.
        await(() -> second.equals(shadowOf(page.secondaryWebView).getLastLoadedUrl()));
        assertSame(page, top());
        ready(page.secondaryWebView);
        assertEquals(View.VISIBLE, page.secondaryWebView.getVisibility());
        assertEquals(View.GONE, page.primaryWebView.getVisibility());
        // After the swap the hidden primary view is cleared to about:blank.
        assertEquals("about:blank", shadowOf(page.primaryWebView).getLastLoadedUrl());

        page.onBackPressed();
        // Declining the exit dialog keeps the page; the test then waits for an event whose value
        // is the second URL.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> backend.events().stream().anyMatch(e -> second.equals(e.opt("value"))));
        page.onBackPressed();
        // Accepting it leaves for MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitTop(MainActivity.class);
    }

    /** The page tells it is loaded by its title. */
    static void ready(WebView webView) {
        // Calls the app's chrome client directly, since the Robolectric WebView loads nothing; any
        // title counts.
        webView.getWebChromeClient().onReceivedTitle(webView, "ready");
    }

    @Test
    public void agentPhotoOpensTheViewerWithThePointer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x20 PNG, base64-encoded into the command's photo field.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        send("photo", "photo", Base64.getEncoder().encodeToString(png.toByteArray()));
        // Waits only until the viewer is requested, without settle, so MainActivity is still on
        // top and its loading view can be checked.
        MainActivityTest.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        View loading = top().findViewById(R.id.main_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        ViewPhotoActivity viewer = awaitTop(ViewPhotoActivity.class);
        await(() -> viewer.photoView.getDrawable() != null && hasEvent("remote-control-image-loaded")
                && loading.getVisibility() == View.GONE);
        // The pointer is given in image pixels: (10, 5) of the 40x20 photo.
        send("sharePointer", "x", 10, "y", 5);
        await(() -> viewer.pointerView.getVisibility() == View.VISIBLE);
        int width = viewer.photoView.getWidth(), height = viewer.photoView.getHeight();
        // Worked case: a 400x300 view gives scale min(10, 15) = 10, so the image is drawn 400x200
        // with a 50 px top margin and the pointer centre is expected at (100, 100).
        float scale = Math.min(width / 40f, height / 20f); // fitCenter
        int size = viewer.pointerView.getDrawable().getIntrinsicWidth();
        // The pointer view's centre is its position plus half the drawable's intrinsic width, used
        // for both axes, within half a pixel.
        assertEquals((width - 40 * scale) / 2 + 10 * scale, viewer.pointerView.getX() + size / 2f, 0.5);
        assertEquals((height - 20 * scale) / 2 + 5 * scale, viewer.pointerView.getY() + size / 2f, 0.5);
        send("sharePointerEnd");
        await(() -> viewer.pointerView.getVisibility() == View.GONE);
        // The user leaves and comes back; the wake lock must survive the round trip.
        stack.get(stack.size() - 1).pause().stop().restart().resume(); // the user leaves and comes back
        assertTrue(viewer.wakeLock.isHeld());
        viewer.backButton.performClick();
        // Closing the viewer sends image-closed.
        await(() -> top() instanceof MainActivity && hasEvent("remote-control-image-closed"));
    }

    @Test
    public void cameraPhotoIsSubmittedOnlyWithAUserName() throws Exception {
        send("openCamera");
        CameraActivity camera = awaitTop(CameraActivity.class);
        camera.findViewById(R.id.camera_capture).performClick();
        // Capture waits for autofocus; the shadow delivers a success for the activity's camera.
        shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
        awaitTop(PhotoPreviewActivity.class).findViewById(R.id.photo_preview_send).performClick();
        awaitTop(PhotoSentActivity.class).findViewById(R.id.photo_sent_close).performClick();
        // The camera screen stays beneath the preview screens and is the same instance again.
        assertSame(camera, awaitTop(CameraActivity.class));
        assertEquals("ann", backend.photos().get(0).getString("username"));
        assertTrue(hasEvent("took-photo") && hasEvent("sent-photo"));

        // put replaces key-1 with a nameless account that has a new session id.
        backend.addAccount("key-1", null);
        app.component.settings().saveUsername(null);
        // No autofocus answer: the timer takes it.
        camera.findViewById(R.id.camera_capture).performClick(); // no autofocus answer: the timer takes it
        PhotoPreviewActivity preview = awaitTop(PhotoPreviewActivity.class);
        preview.findViewById(R.id.photo_preview_send).performClick();
        // Without a username the preview shows its dialog, leaves submitting false and stores
        // nothing more.
        await(() -> preview.cannotSubmitDialog.isAdded());
        assertFalse(preview.submitting);
        assertEquals(1, backend.photos().size());
    }

    @Test
    public void openProxyRelaysToTheGatewayUntilClosed() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Counts every request that reaches it; the last check relies on the count.
        NanoHTTPD gateway = new NanoHTTPD("127.0.0.1", 8768) {
            @Override
            public Response serve(IHTTPSession session) {
                requests.incrementAndGet();
                return newFixedLengthResponse("modem ok");
            }
        };
        gateway.start();
        try {
            send("openProxy");
            ModemCheckActivity check = awaitTop(ModemCheckActivity.class);
            // proxyRequest blocks up to 10 s for the app's proxyReply, so it runs off this thread
            // while await keeps the looper going.
            CompletableFuture<JSONObject> reply = CompletableFuture.supplyAsync(() -> backend.proxyRequest("GET", "/status"));
            await(reply::isDone);
            assertEquals("modem ok", reply.get().getString("body"));
            // While the check is open, remote control is on and the screen is kept on.
            assertTrue(app.remoteControlActive && keepsScreenOn(check));
            check.findViewById(R.id.modem_check_close).performClick();
            await(() -> top() instanceof MainActivity && !app.remoteControlActive);
            // Run async because it blocks; once the check is closed it must not reach the gateway.
            CompletableFuture.runAsync(() -> backend.proxyRequest("GET", "/status"));
            // 20 rounds are 1 s of app time, after which the count must still be 1.
            for (int i = 0; i < 20; i++) settle();
            assertEquals(1, requests.get());
        } finally {
            // Stopped in finally so the next test can bind the port again.
            gateway.stop();
        }
    }

    @Test
    public void agentEndsTheModemCheck() throws Exception {
        send("openProxy");
        ModemCheckActivity check = awaitTop(ModemCheckActivity.class);
        // The check is ended by the agent, not the user, and the screen must show its cancelled
        // view.
        send("endCheck");
        await(() -> check.checkCompleted && !app.remoteControlActive && !keepsScreenOn(check));
        assertEquals(View.VISIBLE, check.cancelledView.getVisibility());
        check.findViewById(R.id.modem_check_finish).performClick();
        awaitTop(MainActivity.class);
    }

    @Test
    public void liveViewOpensAndClosesRemotely() throws Exception {
        send("liveView");
        LiveViewActiveActivity live = awaitTop(LiveViewActiveActivity.class);
        assertTrue(app.remoteControlActive);
        View pointer = live.findViewById(R.id.live_view_pointer);
        // Coordinates go as doubles here.
        send("sharePointer", "x", 0.5, "y", 0.5);
        await(() -> pointer.getVisibility() == View.VISIBLE);
        send("closeLiveView");
        await(() -> top() instanceof MainActivity && !app.remoteControlActive);
        // A remote close records no live-view-closed event.
        assertFalse(hasEvent("live-view-closed"));
    }

    @Test
    public void analysisScreenRunsToItsEndAndLocksTheAppMeanwhile() throws Exception {
        send("analysisFragment", "params", new JSONObject());
        AnalysisFragmentActivity screen = awaitTop(AnalysisFragmentActivity.class);
        // No location permission: the location step waits for its timeout.
        await(app::isLocked); // no location permission: the location step waits for its timeout
        send("openUrl", "url", backend.url());
        // While the analysis runs, an openUrl command must not displace its screen.
        for (int i = 0; i < 20; i++) settle();
        assertSame(screen, top());
        // The run then ends on its own, returns to MainActivity, unlocks the app and stores one
        // analysis.
        await(() -> top() instanceof MainActivity && !app.isLocked() && backend.analyses().size() == 1);
        assertEquals(100, screen.progressBar.getProgress());
        // The animation must have gone past its first frame.
        assertTrue(screen.animationFrame > 1);
    }

    @Test
    public void analysisScreenWithoutWifiClosesFromItsDialog() throws Exception {
        // No active network at all.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        send("analysisFragment", "params", new JSONObject());
        AnalysisFragmentActivity screen = awaitTop(AnalysisFragmentActivity.class);
        // The dialog fragment is shown and the app reports no-wifi-analysis.
        await(() -> screen.noWifiDialog.isAdded() && hasEvent("no-wifi-analysis"));
        ((AlertDialog) screen.noWifiDialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> top() instanceof MainActivity && screen.isFinished);
    }

    @Test
    public void minimizedAppIgnoresCommands() throws Exception {
        // Pausing MainActivity directly makes the app report itself minimized.
        stack.get(stack.size() - 1).pause();
        assertTrue(app.minimized);
        send("openCamera");
        send("startScan");
        // The looper runs without settle, so no activity is built here; only the start requests
        // are inspected.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Neither command caused a start request or a scan.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(((MainActivity) top()).analysisRunning);
    }

    @Test
    public void lostConnectionClosesTheAgentsScreensAndResets() throws Exception {
        send("openCamera");
        awaitTop(CameraActivity.class);
        // MainActivity is still at the bottom of the stack.
        MainActivity main = (MainActivity) stack.get(0).get();
        // An agent screen is open, so MainActivity keeps the screen on.
        assertTrue(keepsScreenOn(main));
        backend.stop();
        // Cleared so stopBackend does not stop it twice.
        backend = null;
        // With the socket gone, the app closes the agent screens and drops the flag.
        await(() -> top() == main && !keepsScreenOn(main));
    }
}
