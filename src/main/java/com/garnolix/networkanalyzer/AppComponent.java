/*
 * Builds the application's shared services once from MainApplication and fills each screen's
 * dependency fields through its inject overloads. Settings is created first because RemoteSession,
 * AppConfig and the health-check repository all take it. One RemoteSession is handed out both as
 * itself and as Tracker or remoteControl, so every screen acts on the same session. Some overloads
 * set fields directly and others go through members-injector helpers. Dialogs and the health-check
 * repository are created anew for each injected screen, while the singletons are shared.
 */
package com.garnolix.networkanalyzer;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.garnolix.androidsdk.GarnoLix;
import com.garnolix.networkanalyzer.components.Analytics;
import com.garnolix.networkanalyzer.components.CannotSubmitDialog;
import com.garnolix.networkanalyzer.data.DataRepository;
import com.garnolix.networkanalyzer.data.HealthCheckRepository;
import com.garnolix.networkanalyzer.dialog.HealthCheckDialog;
import com.garnolix.networkanalyzer.dialog.SavingDataDialog;
import com.garnolix.networkanalyzer.services.AppConfig;
import com.garnolix.networkanalyzer.services.Config;
import com.garnolix.networkanalyzer.services.Navigator;
import com.garnolix.networkanalyzer.services.Preferences;
import com.garnolix.networkanalyzer.services.RemoteSession;

/**
 * The hand-written component: one per application, holding its singletons and filling each
 * screen's fields.
 */
public class AppComponent {
	final MainApplication application;
	final AppSettings settings;
	final RemoteSession remoteSession;
	final Config config;
	final AppConfig appConfig;
	/**
	 * These four are built by field initialisation, which runs before the constructor body, and
	 * they need nothing from the application.
	 */
	final Preferences preferences = new Preferences();
	final Navigator navigator = new Navigator();
	final Analytics analytics = new Analytics();
	final DataRepository dataRepository = new DataRepository();

	AppComponent(MainApplication application) {
		this.application = application;
		// Settings must be assigned before the session and AppConfig below, since both are
		// constructed with it.
		settings = AppSettingsFactory.create(() -> application).get();
		// The session receives whatever SDK object the application holds at this moment, so that
		// field should already be set.
		remoteSession = new RemoteSession(application.garnoLix, settings);
		config = new Config(application);
		appConfig = new AppConfig(settings);
	}

	public AppSettings settings() { return settings; }
	public RemoteSession remoteSession() { return remoteSession; }
	public Config config() { return config; }
	public AppConfig appConfig() { return appConfig; }
	public Preferences preferences() { return preferences; }
	public Navigator navigator() { return navigator; }
	public Analytics analytics() { return analytics; }
	public DataRepository dataRepository() { return dataRepository; }
	/**
	 * This is read from the application on each call rather than stored, so it follows the
	 * application's current field.
	 */
	public GarnoLix garnoLix() { return application.garnoLix; }

	public void inject(MainApplication instance) {
		MainApplicationMembersInjector.injectDataRepository(instance, dataRepository);
		MainApplicationMembersInjector.injectSettings(instance, settings);
	}

	public void inject(SplashActivity instance) {
		SplashMembersInjector.injectContext(instance, application);
		SplashMembersInjector.injectInputMethodManager(instance,
				(InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE));
		// The shared RemoteSession serves as the Tracker of every screen that takes one.
		SplashMembersInjector.injectTracker(instance, remoteSession);
		SplashMembersInjector.injectNavigator(instance, navigator);
		SplashMembersInjector.injectSettings(instance, settings);
	}

	public void inject(MainActivity instance) {
		instance.remoteSession = remoteSession;
		// The same object fills both fields, so tracker calls and remoteSession calls act on one
		// session.
		instance.tracker = remoteSession;
		instance.config = config;
		instance.appConfig = appConfig;
		instance.analytics = analytics;
		instance.settings = settings;
		// The input method manager is fetched from the application context on each injection.
		instance.inputMethodManager = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void inject(AnalysisFragmentActivity instance) {
		AnalysisFragmentMembersInjector.injectAnalytics(instance, analytics);
		AnalysisFragmentMembersInjector.injectTracker(instance, remoteSession);
		AnalysisFragmentMembersInjector.injectConfig(instance, appConfig);
		AnalysisFragmentMembersInjector.injectSettings(instance, settings);
		// remoteSession is also set directly here, alongside the tracker the injector already
		// filled with the same object.
		instance.remoteSession = remoteSession;
	}

	public void inject(OpenUrlActivity instance) {
		OpenUrlActivityMembersInjector.injectTracker(instance, remoteSession);
		OpenUrlActivityMembersInjector.injectPreferences(instance, preferences);
		OpenUrlActivityMembersInjector.injectConfig(instance, config);
		OpenUrlActivityMembersInjector.injectSettings(instance, settings);
	}

	public void inject(PhotoPreviewActivity instance) {
		// Each preview screen gets its own new dialog.
		PhotoPreviewMembersInjector.injectDialog(instance, new CannotSubmitDialog());
		PhotoPreviewMembersInjector.injectTracker(instance, remoteSession);
		PhotoPreviewMembersInjector.injectConfig(instance, appConfig);
		PhotoPreviewMembersInjector.injectSettings(instance, settings);
	}

	public void inject(PhotoSentActivity instance) {
		PhotoSentMembersInjector.injectTracker(instance, remoteSession);
		PhotoSentMembersInjector.injectNavigator(instance, navigator);
		PhotoSentMembersInjector.injectConfig(instance, appConfig);
		PhotoSentMembersInjector.injectSettings(instance, settings);
	}

	public void inject(HealthCheckActivity instance) {
		// Both dialogs and the repository are new for each health-check screen, and only settings
		// is shared.
		HealthCheckActivityMembersInjector.injectSavingDataDialog(instance, new SavingDataDialog());
		HealthCheckActivityMembersInjector.injectHealthCheckDialog(instance, new HealthCheckDialog());
		HealthCheckActivityMembersInjector.injectHealthCheckRepository(instance,
				new HealthCheckRepository(application.garnoLix, settings));
		HealthCheckActivityMembersInjector.injectSettings(instance, settings);
	}

	public void inject(ViewPhotoActivity instance) {
		instance.preferences = preferences;
		// Here the session fills a field named remoteControl.
		instance.remoteControl = remoteSession;
		instance.analysisSettings = settings;
	}

	public void inject(CameraActivity instance) {
		instance.tracker = remoteSession;
		instance.settings = settings;
	}

	public void inject(ModemCheckActivity instance) {
		// The modem-check screen receives only the SDK object.
		instance.garnoLix = application.garnoLix;
	}
}
