package com.garnolix.networkanalyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.slides.Slide;
import com.garnolix.stub.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The main screen's jobs, with the app started through its launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
	BackendStandIn backend;
	MainActivity main;

	@Before
	public void startBackend() throws Exception {
		backend = standIn();
		backend.addAccount("key-1", "ann");
		// key-2 has no username, so the registration test can set one.
		backend.addAccount("key-2", null);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** The stand-in on the app's ports, once another run has let go of them (a failed start keeps its echo ports). */
	static BackendStandIn standIn() throws Exception {
		// Up to 300 tries 200 ms apart, about a minute; if the ports never become free, startOn is
		// still tried and fails on its own.
		for (int i = 0; i < 300; i++) {
			InetAddress loopback = InetAddress.getLoopbackAddress();
			try (ServerSocket http = new ServerSocket(8765, 1, loopback); DatagramSocket udp = new DatagramSocket(8766, loopback);
					ServerSocket tcp = new ServerSocket(8767, 1, loopback)) {
				// Binding all three ports proves they are free, and try-with-resources releases
				// them before startOn binds the same ports.
				break;
			} catch (IOException busy) {
				Thread.sleep(200);
			}
		}
		return BackendStandIn.startOn(8765, 8766, 8767);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the app's clock 2.5 times as fast as the real one until the condition holds (at most 20 s). */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// 1000 passes advance the device clock 50 s while sleeping 20 s of real time, which gives
		// the 2.5 ratio.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// A timeout therefore fails here, rather than in a later, less clear check.
		assertTrue(condition.getAsBoolean());
	}

	void launch() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash screen starts MainActivity through an intent; peek leaves that intent queued
		// so that getNextStartedActivity can take it for building.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	void type(Slide slide, int input, int button, String text) {
		((EditText) slide.getView().findViewById(input)).setText(text);
		slide.getView().findViewById(button).performClick();
	}

	void acceptKey(String key) throws Exception {
		launch();
		type(main.apiKeySlide, R.id.api_key_input, R.id.api_key_check, key);
		await(() -> main.slides.size() > 1 && backend.remoteConnected());
	}

	void show(Slide slide) {
		main.pager.setCurrentItem(main.slides.indexOf(slide));
		// Idling lets the page change and its callbacks run before the slide is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Slide slide, int id) {
		return ((TextView) slide.getView().findViewById(id)).getText().toString();
	}

	void answer(DialogFragment dialog, int button) throws Exception {
		// The dialog fragment is added asynchronously, so its buttons can only be used once
		// isAdded holds.
		await(dialog::isAdded);
		((AlertDialog) dialog.getDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intro's start button, then Yes to the phone-location question. */
	void startAnalysis() throws Exception {
		show(main.analysisIntroSlide);
		main.analysisIntroSlide.getView().findViewById(R.id.analysis_start).performClick();
		// The phone-location dialog appears after the start button, and Yes lets the analysis
		// begin.
		answer(main.phoneLocationDialog, AlertDialog.BUTTON_POSITIVE);
	}

	boolean hasEvent(String event) {
		// optString returns an empty string when the field is missing, so records without an
		// "event" field never match.
		return backend.events().stream().anyMatch(e -> event.equals(e.optString("event")));
	}

	@Test
	public void keyTheStandInHoldsIsAcceptedAndAnUnknownOneChangesNothing() throws Exception {
		launch();
		type(main.apiKeySlide, R.id.api_key_input, R.id.api_key_check, "no-such-key");
		// One second of real time, with the looper running, gives a late answer to the unknown key
		// time to arrive before the checks.
		long answered = System.currentTimeMillis() + 1000;
		await(() -> System.currentTimeMillis() > answered);
		assertNull(main.settings.getApiKey());
		// Nothing was stored and only the key slide exists, so the unknown key left everything
		// unchanged.
		assertEquals(1, main.slides.size());

		type(main.apiKeySlide, R.id.api_key_input, R.id.api_key_check, "key-1");
		await(() -> backend.remoteConnected() && "ann".equals(main.username));
		assertEquals("key-1", main.settings.getApiKey());
		await(() -> !backend.logs().isEmpty());
		assertFalse(backend.logs().toString().contains("key-1"));
		for (Slide slide : Arrays.<Slide>asList(main.summarySlide, main.supportSlide, main.resultsSlide)) {
			show(slide);
			assertTrue(text(slide, R.id.username_text).contains("ann"));
		}
		await(() -> hasEvent("screen-results"));
	}

	@Test
	public void usernameIsRegisteredAndWithTheStandInDownTheFormResets() throws Exception {
		acceptKey("key-2");
		show(main.usernameSlide);
		// The current page is saved to check that registration moves exactly one page forward.
		int at = main.pager.getCurrentItem();
		type(main.usernameSlide, R.id.username_input, R.id.username_register, "bob");
		await(() -> main.pager.getCurrentItem() == at + 1);
		assertEquals("bob", main.settings.getUsername());
		String account = new String(new URL(backend.url() + "/apikey?key=key-2").openStream().readAllBytes());
		assertEquals("bob", new JSONObject(account).getString("username"));
		show(main.usernameSlide);
		type(main.usernameSlide, R.id.username_input, R.id.username_register, "bob"); // known: on without asking
		// This is checked without await, since with an unchanged username the pager moves before
		// performClick returns.
		assertEquals(at + 1, main.pager.getCurrentItem());

		show(main.usernameSlide);
		backend.stop();
		type(main.usernameSlide, R.id.username_input, R.id.username_register, "carol");
		await(() -> main.noInternetDialog.isAdded() && !main.progressDialog.isAdded());
		assertEquals("", text(main.usernameSlide, R.id.username_input));
		// The input is cleared, but the stored username stays the last registered one.
		assertEquals("bob", main.settings.getUsername());
	}

	@Test
	public void analysisGoesOnPastBatterySaverNoToTheSelfHelpSlideAndStartsOver() throws Exception {
		// With power-save mode on, the battery-saver dialog appears when the analysis starts.
		shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
		acceptKey("key-1");
		startAnalysis();
		await(() -> main.batterySaverDialogShowing);
		// The No button is part of the dialog's own layout, so it is found by its id in the latest
		// alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_battery_saver_on_no).performClick();
		await(() -> main.analysisRunning);
		assertEquals(main.slides.indexOf(main.analysisSlide), main.pager.getCurrentItem());
		await(() -> main.dataPersisted);

		assertEquals(app.getString(R.string.saving_data_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(100, ((ProgressBar) main.analysisSlide.getView().findViewById(R.id.analysis_progress)).getProgress());
		assertEquals(1, backend.analyses().size());
		assertEquals(main.slides.indexOf(main.selfHelpSlide), main.pager.getCurrentItem());
		assertEquals(backend.analyses().get(0).getString("selfHelp"), text(main.selfHelpSlide, R.id.self_help_text));

		main.selfHelpSlide.getView().findViewById(R.id.slide_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Start over leads back to the analysis intro, and the analysis slide has been reset to
		// its idle status.
		main.finishedSlide.getView().findViewById(R.id.finished_start_over).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.slides.indexOf(main.analysisIntroSlide), main.pager.getCurrentItem());
		show(main.analysisSlide);
		assertEquals(app.getString(R.string.analysis_idle), text(main.analysisSlide, R.id.analysis_status));
	}

	@Test
	public void batterySaverYesOpensItsSettingsAndClosesTheDialog() throws Exception {
		shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
		acceptKey("key-1");
		startAnalysis();
		await(() -> main.batterySaverDialogShowing);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.btn_battery_saver_on_yes).performClick();
		assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// Both the dialog and the activity's showing flag must be cleared.
		assertFalse(dialog.isShowing() || main.batterySaverDialogShowing);
	}

	@Test
	public void speedtestSlideShowsTheMbpsMeasuredAgainstTheStandIn() throws Exception {
		// With speedtestEnabled in the client config, a speed-test slide is added directly after
		// the analysis slide.
		backend.setClientConfig(new JSONObject().put("speedtestEnabled", true));
		acceptKey("key-1");
		assertEquals(main.slides.indexOf(main.analysisSlide) + 1, main.slides.indexOf(main.speedtestSlide));
		show(main.speedtestSlide);
		await(() -> main.speedtestSlide.getView().findViewById(R.id.speedtest_start).isEnabled());
		main.speedtestSlide.getView().findViewById(R.id.speedtest_start).performClick();
		// The button is enabled again when the run has ended, so this wait covers the whole speed
		// test.
		await(() -> main.speedtestSlide.getView().findViewById(R.id.speedtest_start).isEnabled());
		for (int id : new int[] {R.id.speedtest_download, R.id.speedtest_upload}) {
			// Every character except digits and dots is stripped, so a label such as "12.3 Mbps"
			// parses as 12.3.
			String mbps = text(main.speedtestSlide, id).replaceAll("[^0-9.]", "");
			assertTrue(text(main.speedtestSlide, id), Double.parseDouble(mbps) > 0);
		}
	}

	@Test
	public void allowAsksAndroidForLocationAndItsAnswerIsHandedOn() throws Exception {
		// Denying the permission first makes the app show its own location-permission dialog after
		// the key is accepted.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		acceptKey("key-1");
		answer(main.locationPermissionDialog, AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Robolectric does not deliver the permission answer on its own, so the test grants the
		// permission and calls the handler; a granted answer opens the location settings.
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// A denied answer lets the analysis go on without location.
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		await(() -> main.analysisRunning);
	}

	@Test
	public void notNowOnTheStillDisabledDialogLetsTheAnalysisGoOnWithoutLocation() throws Exception {
		// With location services off, each start goes through the location-disabled dialogs.
		shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
		acceptKey("key-1");
		startAnalysis();
		// Not now on the first dialog leads to the still-disabled dialog on later starts: Yes
		// opens the location settings, No lets the analysis go on.
		answer(main.locationDisabledDialog, AlertDialog.BUTTON_NEGATIVE);
		startAnalysis();
		answer(main.locationStillDisabledDialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		startAnalysis();
		answer(main.locationStillDisabledDialog, AlertDialog.BUTTON_NEGATIVE);

		// The intro slide is already showing, so the start button is clicked directly; No to the
		// phone-location question returns to the intro.
		main.analysisIntroSlide.getView().findViewById(R.id.analysis_start).performClick();
		answer(main.phoneLocationDialog, AlertDialog.BUTTON_NEGATIVE);
		await(() -> hasEvent("screen-analysis-intro-resume"));
		assertEquals(app.getString(R.string.analysis_intro_text), text(main.analysisIntroSlide, R.id.analysis_intro_text));
		startAnalysis();
		// Even with location still disabled, the analysis reaches the point where its data is
		// persisted.
		await(() -> main.dataPersisted);
	}

	@Test
	public void noWifiShowsTheNoWifiDialog() throws Exception {
		acceptKey("key-1");
		// A null network info means there is no active network, so the analysis start must report
		// that there is no Wi-Fi.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		startAnalysis();
		await(() -> main.noWifiDialog.isAdded() && hasEvent("no-wifi-analysis"));
	}

	@Test
	public void internetRepairReachesHealthCheckComplete() throws Exception {
		acceptKey("key-1");
		backend.stop();
		startAnalysis();
		int at = main.pager.getCurrentItem();
		answer(main.noInternetHealthCheckDialog, AlertDialog.BUTTON_POSITIVE);
		assertSame(main.internetRepairSlide, main.slides.get(main.pager.getCurrentItem()));
		// Yes moves the pager one page back, to the internet-repair slide, and starts the repair
		// activity, whose intent is kept here.
		assertEquals(at - 1, main.pager.getCurrentItem());
		Intent repair = shadowOf(app).getNextStartedActivity();

		backend = standIn();
		backend.addAccount("key-1", "ann");
		HealthCheckActivity check = Robolectric.buildActivity(HealthCheckActivity.class, repair).setup().get();
		await(check::isFinishing);
		assertEquals(1, backend.healthChecks().size());
		Intent complete = shadowOf(app).getNextStartedActivity();
		HealthCheckCompleteActivity done = Robolectric.buildActivity(HealthCheckCompleteActivity.class, complete).setup().get();
		done.findViewById(R.id.health_check_complete_done).performClick();
		assertTrue(done.isFinishing());
	}

	@Test
	public void healthCheckThatCannotStartClosesItsScreen() throws Exception {
		// An unknown key is stored directly, without going through the app's key check, so the
		// health check cannot start.
		app.component.settings().saveApiKey("no-such-key");
		HealthCheckActivity check = Robolectric.buildActivity(HealthCheckActivity.class).setup().get();
		String unable = app.getString(R.string.self_help_unable_to_start_message);
		// The latest dialog may not be the one with the unable-to-start message yet, so the wait
		// checks for that message; pressing OK on it closes the screen.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& unable.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(check.isFinishing());
	}
}
