package com.garnolix.networkanalyzer;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;

import com.garnolix.androidsdk.GarnoLix;
import com.garnolix.iplan.R;
import com.garnolix.networkanalyzer.data.DataRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the SDK object, the component, and the remote-control state of the activities
 * it tracks (top of the stack last).
 */
public class MainApplication extends Application {
	GarnoLix garnoLix;
	public AppComponent component;
	final Object lock = new Object();
	final List<Activity> activities = new ArrayList<>();
	Activity resumedActivity;
	/**
	 * Starts true because no activity has resumed yet; activityResumed clears it.
	 */
	boolean minimized = true;
	boolean remoteControlConnected;
	boolean remoteControlActive;
	boolean analysisRunning;
	final BroadcastReceiver terminateReceiver = new TerminateReceiver(this);
	DataRepository dataRepository;
	AppSettings settings;

	@Override
	public void onCreate() {
		super.onCreate();
		garnoLix = new GarnoLix(this, getString(R.string.backend_url));
		component = new AppComponent(this);
		component.inject(this);
		garnoLix.setRemoteControlHandler(new AppRemoteControlHandler(this));
	}

	/**
	 * Locked for exactly as long as an analysis is marked running.
	 */
	boolean isLocked() {
		return analysisRunning;
	}

	Activity getTopActivity() {
		// The stack keeps the top last; with no activity tracked this gives null.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/**
	 * Ends the modem check on top as its close button does.
	 */
	void closeProxy() {
		Activity activity = getTopActivity();
		if (activity instanceof ModemCheckActivity) {
			// Passing a null view is fine only as long as that listener does not read its view.
			new ModemCheckClickListener((ModemCheckActivity) activity).onClick(null);
		}
	}

	void setRemoteControlActive(boolean active) {
		remoteControlActive = active;
	}

	void setAnalysisRunning(boolean running) {
		analysisRunning = running;
	}

	void onApiKeySet() {
		// The caller has stored the key and connected the session; nothing else depends on it.
	}

	/**
	 * Called by every activity from onResume; calling it twice changes nothing.
	 */
	public void activityResumed(Activity activity) {
		// Remove, then add, moves the activity to the top and keeps one entry per activity.
		activities.remove(activity);
		activities.add(activity);
		resumedActivity = activity;
		minimized = false;
	}

	/**
	 * Called by every activity from onPause; finishing activities leave the stack here.
	 */
	public void activityPaused(Activity activity) {
		// Only the activity that resumed last clears the mark, so minimized stays true until the
		// next activityResumed.
		if (resumedActivity == activity) resumedActivity = null;
		minimized = resumedActivity == null;
		// Walks backwards so that removing by index skips no entry.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) activities.remove(i);
		}
	}
}
