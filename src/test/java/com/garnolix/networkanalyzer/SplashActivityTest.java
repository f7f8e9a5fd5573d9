/*
 * Robolectric tests of the startup through the manifest's launcher, SplashActivity, against a
 * backend on port 8765. They check that it stores the client config the backend serves and opens
 * MainActivity exactly once, even with no backend or one slower than the splash delay. They also
 * check that a remote session connects and its events reach the agent. handOver launches the
 * splash and returns the first start request. await only idles the looper without moving the app
 * clock, and gives up silently after 500 rounds, so callers assert afterwards. retry lets a test
 * wait for ports a previous run may still hold.
 */
package com.garnolix.networkanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garnolix.networkanalyzer.services.RemoteSession;
import com.garnolix.stub.BackendStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The start through the manifest's launcher, against a backend on R.string.backend_url's port.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	final Application app = RuntimeEnvironment.getApplication();

	/** Launches the manifest's launcher and waits (app clock stopped) for the screen it opens. */
	Intent handOver() throws Exception {
		launch();
		// peek leaves the request in place; the next line consumes it, so later checks see only
		// further starts.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			// idle runs only tasks already due, so the splash delay never passes unless a test
			// moves the clock.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	void launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails unless the manifest's launcher resolves to SplashActivity.
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
	}

	/** Opens a port another run may hold for a moment. */
	static <T> T retry(Callable<T> opener) throws Exception {
		// Up to 101 attempts 200 ms apart, about 20 s; only IOException is retried, and the last
		// one is thrown.
		for (int i = 0; ; i++) {
			try {
				return opener.call();
			} catch (IOException e) {
				if (i == 100) throw e;
				Thread.sleep(200);
			}
		}
	}

	@Test
	public void storesTheServedConfigAndOpensMainOnce() throws Exception {
		// HTTP on 8765, UDP echo on 8766, TCP echo on 8767.
		BackendStandIn backend = retry(() -> BackendStandIn.startOn(8765, 8766, 8767));
		try {
			JSONObject served = new JSONObject().put("selfHelpEnabled", false).put("speedtestEnabled", true);
			backend.setClientConfig(served);
			assertEquals(MainActivity.class.getName(), handOver().getComponent().getClassName());
			// The stored config must be the served JSON text unchanged.
			assertEquals(served.toString(), new AppSettings(app).getClientConfig().toString());
			// After a full splash delay no second start may follow, so MainActivity is opened
			// once.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY));
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			backend.stop();
		}
	}

	@Test
	public void remoteSessionConnectsAndItsEventsReachTheAgent() throws Exception {
		BackendStandIn backend = retry(() -> BackendStandIn.startOn(8765, 8766, 8767));
		try {
			// An account with no username; the key is what the remote socket's handshake must
			// present.
			backend.addAccount("K1", null);
			RemoteSession session = ((MainApplication) app).component.remoteSession();
			session.connect("K1");
			await(backend::remoteConnected);
			// The event travels over the socket, and the backend records its name and value.
			session.sendEvent("screen-web-view", "http://127.0.0.1/");
			await(() -> !backend.events().isEmpty());
			assertEquals("screen-web-view", backend.events().get(0).getString("event"));
			assertEquals("http://127.0.0.1/", backend.events().get(0).getString("value"));
		} finally {
			backend.stop();
		}
	}

	@Test
	public void opensMainWithoutConfigWhenTheBackendIsDown() throws Exception {
		// No backend is started here, so the request fails and MainActivity still opens.
		assertEquals(MainActivity.class.getName(), handOver().getComponent().getClassName());
		assertNull(new AppSettings(app).getClientConfig());
	}

	@Test
	public void opensMainAfterTheDelayWhenTheBackendIsSlowAndStoresTheLateConfigOnce() throws Exception {
		// Holds back the slow server's body until the test releases it.
		CountDownLatch answer = new CountDownLatch(1);
		try (ServerSocket slow = retry(() -> new ServerSocket(8765))) {
			new Thread(() -> {
				try (Socket request = slow.accept(); OutputStream out = request.getOutputStream()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
					// Reads header lines up to the blank line that ends the request.
					while (!in.readLine().isEmpty()) { }
					// HTTP/1.0 without a length: the body ends when the socket closes.
					out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
					while (!answer.await(500, TimeUnit.MILLISECONDS)) out.write(' ');
					// Leading spaces are whitespace before "{}", so the body still parses as an
					// empty object; closing the socket then ends it.
					out.write("{}".getBytes());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			launch();
			// Moving the clock by the splash delay opens MainActivity without any answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY));
			assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			answer.countDown();
			// await asserts nothing; the next line fails if the late config never arrived.
			await(() -> new AppSettings(app).getClientConfig() != null);
			assertEquals("{}", new AppSettings(app).getClientConfig().toString());
			// The late answer is stored but opens no second MainActivity.
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}
}
