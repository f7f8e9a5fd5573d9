/*
 * Drives the main flow: a ViewPager of slides, rebuilt by refreshSlides from the API key and the
 * two config objects, plus the message dialogs used along the way. onCreate injects the services
 * and builds the dialogs and slides with small callback objects that hold this activity. It then
 * wires the pager, with the adapter also acting as the page listener. A stored key is looked up
 * again, and readiness is posted to the main looper. The boolean fields carry dialog and
 * permission state between those callbacks and the lifecycle methods, and the remote agent's
 * requests arrive as methods that open the analysis, live view, camera or modem-check screens.
 */
package com.garnolix.networkanalyzer;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.base.BaseActivity;
import com.garnolix.networkanalyzer.components.Analytics;
import com.garnolix.networkanalyzer.dialog.MessageDialog;
import com.garnolix.networkanalyzer.dialog.SavingDataDialog;
import com.garnolix.networkanalyzer.liveview.LiveViewActiveActivity;
import com.garnolix.networkanalyzer.services.AppConfig;
import com.garnolix.networkanalyzer.services.Config;
import com.garnolix.networkanalyzer.services.RemoteSession;
import com.garnolix.networkanalyzer.services.Tracker;
import com.garnolix.networkanalyzer.slides.AnalysisIntroSlide;
import com.garnolix.networkanalyzer.slides.AnalysisSlide;
import com.garnolix.networkanalyzer.slides.ApiKeySlide;
import com.garnolix.networkanalyzer.slides.FinishedSlide;
import com.garnolix.networkanalyzer.slides.InternetRepairSlide;
import com.garnolix.networkanalyzer.slides.ResultsSlide;
import com.garnolix.networkanalyzer.slides.SelfHelpSlide;
import com.garnolix.networkanalyzer.slides.Slide;
import com.garnolix.networkanalyzer.slides.SpeedtestSlide;
import com.garnolix.networkanalyzer.slides.SummarySlide;
import com.garnolix.networkanalyzer.slides.SupportSlide;
import com.garnolix.networkanalyzer.slides.UsernameSlide;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The main screen: a pager of slides leading from the API key through the analysis to its
 * results, and the dialogs of that flow.
 */
public class MainActivity extends BaseActivity {
	boolean isReady;
	boolean isActive;
	boolean analysisRunning;
	boolean awaitingPersist;
	boolean persistedWhileAwaiting;
	boolean dataPersisted;
	boolean locationDisabledPrompted;
	boolean showingLocationDisabledDialog;
	boolean ignoreLocationDisabled;
	boolean showingLocationStillDisabledDialog;
	boolean batterySaverDialogShowing;
	boolean awaitingLocationPermission;
	boolean locationPermissionRequested;
	boolean locationPermissionPromptPending;
	boolean locationSettingsPromptPending;
	boolean openedLocationSettings;
	boolean locationPermissionDeclined;
	String apiKey;
	String username;
	JSONObject sessionInfo;
	ResultCallback<JSONObject> sessionInfoCallback;
	UsernameLookupCallback usernameLookupCallback;
	ImageOpenedReceiver imageOpenedReceiver;

	AppSettings settings;
	RemoteSession remoteSession;
	Tracker tracker;
	Config config;
	AppConfig appConfig;
	Analytics analytics;
	InputMethodManager inputMethodManager;

	ViewPager pager;
	FragmentPagerAdapter mPagerAdapter;
	/**
	 * The list is final and is cleared and refilled in place, so every holder of it sees the
	 * current slides.
	 */
	final List<Slide> slides = new ArrayList<>();
	AnalysisSlide analysisSlide;
	AnalysisIntroSlide analysisIntroSlide;
	SpeedtestSlide speedtestSlide;
	SelfHelpSlide selfHelpSlide;
	FinishedSlide finishedSlide;
	SummarySlide summarySlide;
	SupportSlide supportSlide;
	ResultsSlide resultsSlide;
	ApiKeySlide apiKeySlide;
	UsernameSlide usernameSlide;
	InternetRepairSlide internetRepairSlide;

	DialogFragment savingDataDialog;
	DialogFragment noInternetHealthCheckDialog;
	DialogFragment noInternetDialog;
	DialogFragment noWifiDialog;
	DialogFragment locationDisabledDialog;
	DialogFragment locationStillDisabledDialog;
	DialogFragment phoneLocationDialog;
	DialogFragment locationPermissionDialog;
	DialogFragment progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection comes before any use of settings, remoteSession, config or appConfig below.
		getAppComponent().inject(this);
		setContentView(R.layout.activity_main);
		usernameLookupCallback = new UsernameLookupCallback(this);
		sessionInfoCallback = new SessionInfoCallback(this);
		imageOpenedReceiver = new ImageOpenedReceiver(this);

		savingDataDialog = new SavingDataDialog();
		// Judging by the calls below, each MessageDialog takes a message, two button labels and
		// two callbacks, in that order.
		noInternetHealthCheckDialog = new MessageDialog(R.string.no_internet_health_check_message, R.string.main_repair,
				R.string.main_not_now, new NoInternetHealthCheckCallback(this), null);
		noInternetDialog = new MessageDialog(R.string.no_internet_message, android.R.string.ok, 0, null, null);
		noWifiDialog = new MessageDialog(R.string.no_wifi_message, android.R.string.ok, 0, null, null);
		locationDisabledDialog = new MessageDialog(R.string.location_disabled_message, R.string.main_open_settings,
				R.string.main_not_now, new LocationSettingsCallback(this), null);
		// "Not now" on the still-disabled dialog lets the next start go on without location
		locationStillDisabledDialog = new MessageDialog(R.string.location_still_disabled_message,
				R.string.main_open_settings, R.string.main_not_now, new LocationSettingsCallback(this),
				new ResultCallback<Boolean>() {
					@Override
					public void onResult(Boolean result) {
						ignoreLocationDisabled = true;
					}
				});
		phoneLocationDialog = new MessageDialog(R.string.phone_location_message, R.string.main_yes, R.string.main_no,
				null, new ScreenAnalysisResumeCallback(this));
		// Allow asks Android, whose answer onRequestPermissionsResult hands on; Deny answers false
		locationPermissionDialog = new MessageDialog(R.string.location_permission_message, R.string.main_allow,
				R.string.main_deny, new ResultCallback<Void>() {
					@Override
					public void onResult(Void result) {
						requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0);
					}
				}, new LocationPermissionCallback(this));
		// The progress message is built with no labels and no callbacks.
		progressDialog = new MessageDialog(R.string.registering_username, 0, 0, null, null);

		// One next-slide callback and one analysis-start callback are shared by several slides,
		// and both the intro slide and the analysis slide start the analysis.
		NextSlideCallback next = new NextSlideCallback(this);
		AnalysisStartCallback start = new AnalysisStartCallback(this);
		ApiKeyCallback apiKeyFound = new ApiKeyCallback(this);
		apiKeySlide = new ApiKeySlide(remoteSession, apiKeyFound, next);
		usernameSlide = new UsernameSlide(settings, remoteSession, progressDialog, new UsernameDialogCallback(this),
				new KnownUsernameCallback(this));
		internetRepairSlide = new InternetRepairSlide(next);
		analysisIntroSlide = new AnalysisIntroSlide(start);
		analysisSlide = new AnalysisSlide(start);
		selfHelpSlide = new SelfHelpSlide(next);
		speedtestSlide = new SpeedtestSlide(next);
		resultsSlide = new ResultsSlide(next);
		finishedSlide = new FinishedSlide(new StartOverCallback(this), new PreviousSlideCallback(this), next);
		summarySlide = new SummarySlide(next);
		supportSlide = new SupportSlide();

		// The adapter serves both as the pager's adapter and as its page-change listener.
		SlidePagerAdapter adapter = new SlidePagerAdapter(this);
		mPagerAdapter = adapter;
		pager = findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(adapter);
		// refreshSlides must run after mPagerAdapter and pager are set, because it notifies the
		// adapter and reads the current item.
		refreshSlides();
		// a key stored by an earlier start is looked up again as if it were typed
		if (settings.getApiKey() != null) remoteSession.lookupApiKey(settings.getApiKey(), apiKeyFound);
		// Posting to the main looper makes the ready callback run after onCreate has returned.
		new ActivityReadyCallback(this).postResult(new Handler(getMainLooper()), null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isActive is true between onResume and onPause.
		isActive = true;
		if (openedLocationSettings) {
			// The flag is cleared before the intro step reruns, so a later resume does not repeat
			// it.
			openedLocationSettings = false;
			new IntroResumeCallback(this).onResult(null);
		}
		// Every resume reports the current slide again.
		new CurrentSlideCallback(this).onResult(null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as Android gives when the request is interrupted, counts as not
		// granted.
		new LocationPermissionCallback(this).onResult(
				grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	List<Slide> getSlides() {
		return slides;
	}

	/**
	 * Builds the slides for the key, Config and AppConfig: the analysis (after its intro, if any)
	 * is followed by the slide onDataPersisted moves +1 to, then the finished slide it moves +2 to;
	 * the internet repair comes right before the slide the analysis starts from, since
	 * NoInternetHealthCheckCallback moves back one to it.
	 */
	void refreshSlides() {
		// For example, with a key set, internet repair on, the intro allowed, self-help off and
		// speedtest on, the list is: key, username, repair, intro, analysis, speedtest, finished,
		// results, summary and support, which makes ten slides.
		slides.clear();
		slides.add(apiKeySlide);
		// Without a key, only the key slide exists.
		if (apiKey != null) {
			slides.add(usernameSlide);
			if (appConfig.isInternetRepairEnabled()) slides.add(internetRepairSlide);
			// The intro is left out when the speed test or the intro is disabled, or when the
			// analysis starts by itself.
			if (!(config.isSpeedTestDisabled() || config.isIntroDisabled() || config.isAutoStart())) {
				slides.add(analysisIntroSlide);
			}
			slides.add(analysisSlide);
			slides.add(appConfig.isSelfHelpEnabled() ? selfHelpSlide
					: appConfig.isSpeedtestEnabled() ? speedtestSlide : resultsSlide);
			slides.add(finishedSlide);
			// Results is appended only when it was not already chosen as the slide after the
			// analysis, so it never appears twice.
			if (!slides.contains(resultsSlide)) slides.add(resultsSlide);
			slides.add(summarySlide);
			slides.add(supportSlide);
		}
		// Notifying the adapter lets the pager pick up the new count before the navigation text
		// reads it.
		mPagerAdapter.notifyDataSetChanged();
		updateNavigation();
	}

	void updateNavigation() {
		((TextView) findViewById(R.id.main_navigation))
				.setText(getString(R.string.main_navigation, pager.getCurrentItem() + 1, slides.size()));
	}

	/**
	 * Sends the screen's event, e.g. "screen-self-help" for the SelfHelpSlide.
	 */
	void onSlideSelected(Fragment slide) {
		// For AnalysisIntroSlide, "Slide" is removed, giving AnalysisIntro; a hyphen goes between
		// lower and upper case, giving Analysis-Intro; the event is then "screen-analysis-intro".
		remoteSession.sendEvent("screen-" + slide.getClass().getSimpleName().replace("Slide", "")
				.replaceAll("([a-z])([A-Z])", "$1-$2").toLowerCase(Locale.ROOT));
		updateNavigation();
	}

	/**
	 * Shows the loading bar until the photo viewer reports it has opened the agent's image.
	 */
	void showLoading(boolean loading) {
		findViewById(R.id.main_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
		// The receiver is registered only when loading is shown, and RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps away from it.
		if (loading) registerReceiver(imageOpenedReceiver, new IntentFilter("REMOTE_CONTROL_LOAD_IMAGE"), RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Asks for the account's user name; UsernameLookupCallback asks again until one is registered.
	 */
	void startSignUp() {
		tracker.requestUsername(usernameLookupCallback);
	}

	void applyUsername(String username) {
		summarySlide.setUsername(username);
		supportSlide.setUsername(username);
		resultsSlide.setUsername(username);
	}

	void restartWithUsername(String username) {
		// This only sets the name on the three slides that show it, the same as applyUsername.
		applyUsername(username);
	}

	void startAnalysis() {
		// The analysis uses the key held in this activity's apiKey field and reports through
		// AnalysisHandler.
		getAppComponent().garnoLix().startAnalysis(apiKey, new AnalysisHandler(this));
	}

	void continueAnalysis() {
		getAppComponent().garnoLix().continueAnalysis();
	}

	/**
	 * While the agent works on the phone the screen stays on; the reset after a lost connection ends it.
	 */
	void setRemoteControlled(boolean remoteControlled) {
		if (remoteControlled) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * The agent's analysis screen; it runs the analysis with the stored key.
	 */
	void showAnalysisFragment(JSONObject json) {
		startActivity(new Intent(this, AnalysisFragmentActivity.class));
	}

	void openLiveView() {
		startActivity(new Intent(this, LiveViewActiveActivity.class));
	}

	void openCamera() {
		startActivity(new Intent(this, CameraActivity.class));
	}

	void openProxy() {
		// The extra marks the modem check as opened by the remote agent.
		startActivity(new Intent(this, ModemCheckActivity.class).putExtra("OPENED_BY_REMOTE", true));
	}

	void startScan() {
		// A scan is the same as starting the analysis with this activity's key.
		startAnalysis();
	}
}
