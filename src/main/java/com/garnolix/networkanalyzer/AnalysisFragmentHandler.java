/*
 * Receives analysis lifecycle events from the SDK and reflects them on the analysis activity. It
 * sets the application-wide running flag, keeps the screen on during a run and drives the progress
 * bar from 0 to 100. Completion and the no-Wi-Fi, invalid-key and no-internet errors post a
 * runnable to the activity's main looper. That runnable closes or moves on from the screen, so the
 * UI work runs on the main thread whichever thread delivered the event.
 */
package com.garnolix.networkanalyzer;

import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.garnolix.androidsdk.GarnoLixAnalysisHandler;

class AnalysisFragmentHandler implements GarnoLixAnalysisHandler {
		final AnalysisFragmentActivity activity;
		
		AnalysisFragmentHandler(AnalysisFragmentActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onAnalysisStarted() {
			((MainApplication)activity.getApplication()).setAnalysisRunning(true);

			// The screen stays awake for the whole run; the invalid-key and no-internet finish
			// tasks clear this flag again.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			activity.progressBar.setProgress(0);
		}
		
		@Override
		public void onAnalysisComplete(boolean success) {
			Log.d(AnalysisFragmentActivity.TAG,"Analysis complete");
			activity.progressBar.setProgress(100);
			((MainApplication)activity.getApplication()).setAnalysisRunning(false);

			activity.isFinished = true;
			
			// A successful run finishes at once, while a failed one waits 8000 ms before its
			// runnable runs.
			if (success) new Handler(activity.getMainLooper()).post(new CompletedFinishRunnable(this));
			else new Handler(activity.getMainLooper()).postDelayed(new FailedFinishRunnable(this),8000);
		}
		
		@Override
		public void onAnalysisProgress(float progress, int numSteps) {
			Log.d(AnalysisFragmentActivity.TAG,"Progress is: " + progress);
			// Progress arrives as a fraction, so 0.42 becomes 42 on the bar; the cast truncates,
			// so 0.999 gives 99.
			activity.progressBar.setProgress((int)(progress*100));
		}

		@Override
		public void onErrorNoWifi() {
			((MainApplication)activity.getApplication()).setAnalysisRunning(false);
			new Handler(activity.getMainLooper()).postDelayed(new NoWifiRunnable(this),0);
		}

		@Override
		public void onErrorAnalysisAlreadyRunning() {
			((MainApplication)activity.getApplication()).setAnalysisRunning(false);

		}
		
		@Override
		public boolean onLocationServicesDisabled() {
			return false;
		}
		
		@Override
		public boolean onMissingLocationPermission() {
			return false;
		}

		@Override
		public void onErrorInvalidApiKey() {
			((MainApplication)activity.getApplication()).setAnalysisRunning(false);
			new Handler(activity.getMainLooper()).postDelayed(new FinishAnalysisInvalidKeyTask(this),0);
		}

		@Override
		public void onDataPersisted() {
		}

		@Override
		public void onWarningBatterySaverOn() {
		}

		@Override
		public void onErrorNoInternetConnection() {
			((MainApplication)activity.getApplication()).setAnalysisRunning(false);
			new Handler(activity.getMainLooper()).postDelayed(new FinishAnalysisNoInternetTask(this),0);
		}
}
