package com.garnolix.networkanalyzer.base;

import androidx.fragment.app.FragmentActivity;

import com.garnolix.networkanalyzer.AppComponent;
import com.garnolix.networkanalyzer.MainApplication;

/**
 * Base of the app's activities: reaches the component and reports resume and pause to the
 * application.
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Assumes the application object is MainApplication; any other application class fails this
	 * cast.
	 */
	protected AppComponent getAppComponent() {
		return ((MainApplication) getApplication()).component;
	}

	@Override
	protected void onResume() {
		// The application hears of resume and pause only after the framework's own handling has
		// run.
		super.onResume();
		((MainApplication) getApplication()).activityResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((MainApplication) getApplication()).activityPaused(this);
	}
}
