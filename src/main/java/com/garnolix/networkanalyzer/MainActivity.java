package com.garnolix.networkanalyzer;

import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnolix.networkanalyzer.base.BaseActivity;
import com.garnolix.networkanalyzer.components.Analytics;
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
	boolean locationSettingsDeclined;
	String apiKey;
	String username;
	JSONObject sessionInfo;
	ResultCallback<JSONObject> sessionInfoCallback;
	ApiKeyCallback2 apiKeyCallback;
	AnalysisIntentReceiver analysisReceiver;

	AppSettings settings;
	RemoteSession remoteSession;
	Tracker tracker;
	Config config;
	AppConfig appConfig;
	Analytics analytics;
	InputMethodManager inputMethodManager;

	ViewPager pager;
	FragmentPagerAdapter mPagerAdapter;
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
	UsernameSlide usernameForm;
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
		getAppComponent().inject(this);
	}

	List<Slide> getSlides() {
		return slides;
	}

	void refreshSlides() {
	}

	void updateNavigation() {
	}

	void onSlideSelected(Fragment slide) {
	}

	void showLoading(boolean loading) {
	}

	void startSignUp() {
	}

	void applyUsername(String username) {
	}

	void restartWithUsername(String username) {
	}

	void startAnalysis() {
	}

	void continueAnalysis() {
	}

	void setRemoteControlled(boolean remoteControlled) {
	}

	void showAnalysisFragment(JSONObject json) {
	}

	void openLiveView() {
	}

	void openCamera() {
	}

	void openProxy() {
	}

	void startScan() {
	}
}
