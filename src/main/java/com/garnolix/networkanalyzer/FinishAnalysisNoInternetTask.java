/*
 * Runs on the main looper after a no-internet error: marks the analysis activity finished, lets
 * the screen turn off again and closes the activity.
 */
package com.garnolix.networkanalyzer;

import android.view.WindowManager;

class FinishAnalysisNoInternetTask implements Runnable {
		final AnalysisFragmentHandler analysisHandler;
		
		FinishAnalysisNoInternetTask(AnalysisFragmentHandler analysisHandler) {
			this.analysisHandler = analysisHandler;
		}

		@Override
		public void run() {
			analysisHandler.activity.isFinished = true;
			analysisHandler.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			analysisHandler.activity.finish();
		}
}
